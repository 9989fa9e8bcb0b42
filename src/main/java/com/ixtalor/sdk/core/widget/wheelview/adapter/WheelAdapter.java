package com.ixtalor.sdk.core.widget.wheelview.adapter;

/**
 * 滚轮选择器数据源
 */
public interface WheelAdapter<T> {

    /**
     * 数据个数
     */
    int getItemsCount();

    /**
     * 指定位置的数据
     */
    T getItem(int index);

    /**
     * 数据所在位置
     */
    int indexOf(T o);
}
