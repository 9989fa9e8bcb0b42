package com.ixtalor.sdk.core.widget.wheelview.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter Simple Array wheel adapter
 *
 */
public class ArrayWheelAdapter<T> implements WheelAdapter<T> {

    /**
     * 当前的数据
     */
    private final List<T> currentList;

    public ArrayWheelAdapter(List<T> list) {
        // A null list is replaced by an empty one, so later calls never need a null check; a
        // non-null list is used as given, not copied.
        this.currentList = null == list ? new ArrayList<T>() : list;
    }

    public void setDataChanged(List<T> dataChanged) {
        // Copied first: the new items may be the very list this adapter holds. A null argument
        // throws here, before the old items are gone.
        List<T> items = new ArrayList<>(dataChanged);
        if (!this.currentList.isEmpty()) {
            this.currentList.clear();
        }
        // Clearing before adding means the adapter holds exactly the new items.
        this.currentList.addAll(items);
    }

    @Override
    public int getItemsCount() {
        return currentList.size();
    }

    @Override
    public T getItem(int index) {
        return currentList.get(index);
    }

    @Override
    public int indexOf(T o) {
        return currentList.indexOf(o);
    }
}
