/*
 * Groups callback types: a four-method request callback, a single-value Callable, and the
 * exception delivered through onCancelled.
 */
package com.ixtalor.sdk.core.callback;

/**
 * 回调类型的集合（形同 xUtils3 的 Callback，但没有 onFinished）。
 */
public interface Callback {

    /**
     * 网络请求回调：prepare 在子线程把原始响应转成结果，其余三个在主线程调用，每次请求只调用其中一个。
     */
    interface PrepareCallback<PrepareType, ResultType> {

        ResultType prepare(PrepareType rawData) throws Throwable;

        void onSuccess(ResultType result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);
    }

    /**
     * 单值回调
     */
    interface Callable<ResultType> {
        void call(ResultType result);
    }

    /**
     * 请求被取消
     */
    class CancelledException extends RuntimeException {
        /**
         * Unchecked, so it can pass through code that does not declare it.
         */
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
