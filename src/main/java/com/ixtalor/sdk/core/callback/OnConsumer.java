package com.ixtalor.sdk.core.callback;

/**
 * 单参数消费者（java.util.function.Consumer 需要 API 24）
 */
public interface OnConsumer<T> {
    /**
     * Same shape as Consumer.accept, so the two can be swapped once API 24 is the minimum.
     */
    void accept(T t);
}
