/*
 * Adapter holding its own ArrayList of rows. setDataChanged replaces or appends and then notifies
 * the list view. getView inflates a row by layout name only when no recycled view is given, and
 * stores the holder from createHolder in the row's tag. On every call it passes that holder and
 * the item to bindView.
 */
package com.ixtalor.sdk.core.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixtalor.sdk.core.util.DateHelper;
import com.ixtalor.sdk.core.util.ResHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 列表适配器基类：数据整体替换或追加；行布局按名称加载，新行创建一次 holder（存于 tag），复用的行直接绑定。
 *
 * @param <T> 一行的数据
 * @param <H> 行的 ViewHolder（不需要时用 View，即行本身）
 */
public abstract class BaseListAdapter<T, H> extends BaseAdapter {

    /**
     * Elements are copied in by addAll, so later changes to the caller's list do not show up here.
     */
    protected final List<T> currentList = new ArrayList<>();
    private final String itemLayoutName;

    protected BaseListAdapter(String itemLayoutName) {
        this.itemLayoutName = itemLayoutName;
    }

    protected abstract H createHolder(View row);

    protected abstract void bindView(H holder, T item);

    /**
     * @param isReplace true 替换（首次加载、刷新），false 追加（加载更多）
     */
    public void setDataChanged(List<T> list, boolean isReplace) {
        if (isReplace) {
            currentList.clear();
        }
        // A null list adds nothing: with isReplace the list ends up empty, otherwise it only
        // renotifies.
        if (list != null) {
            currentList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public T getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when rows are replaced or inserted.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(ResHelper.getLayout(parent.getContext(), itemLayoutName), parent, false);
            // The holder lives in the tag for the row's lifetime. A recycled convertView reuses
            // it, so createHolder runs once per inflated row.
            convertView.setTag(createHolder(convertView));
        }
        bindView((H) convertView.getTag(), getItem(position));
        return convertView;
    }

    /** 时间戳（秒或毫秒）按格式显示，非时间戳原样显示 */
    protected static String date(String timestamp, String pattern) {
        Date date = DateHelper.findDateByTimestamp(timestamp);
        return date != null ? DateHelper.formatDate(date, pattern) : timestamp;
    }
}
