/*
 * Notice list built on PagedListFragment, which does the paging and requests; this class supplies
 * the message-list URL, the NoticeList parser, the row layout, the row binding and the empty text.
 * A click marks the notice read and passes it to the callback given to getDefault.
 */
package com.ixtalor.sdk.ui.msg;

import android.view.View;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.model.NoticeList;

import java.util.List;

/**
 * 公告列表（消息中心第 1 页），点击一行交给 MsgCenterFragment 打开公告详情
 */
public class NoticeListFragment extends PagedListFragment<NoticeList> {

    private Callback.Callable<NoticeList> onItemClick;

    /**
     * Create instances through this factory so the click callback is set; a plain constructor
     * leaves it null, and clicks then only mark the item read.
     */
    public static NoticeListFragment getDefault(Callback.Callable<NoticeList> onItemClick) {
        NoticeListFragment fragment = new NoticeListFragment();
        fragment.onItemClick = onItemClick;
        return fragment;
    }

    @Override
    protected String getUrl() {
        return HostConstants.getMessageList;
    }

    @Override
    protected ResultBody<List<NoticeList>> parse(String rawResult) throws Throwable {
        return NoticeList.format(rawResult);
    }

    @Override
    protected String getItemLayoutName() {
        return "xt_item_msg";
    }

    @Override
    protected void bindItem(View row, NoticeList item) {
        MsgItemBinder.bind(row, item.getTitle(), item.getCreateTime(), item.isRead());
    }

    @Override
    protected void onItemClick(NoticeList item) {
        // Marked read before the callback runs, so the base class's notifyDataSetChanged after
        // this method redraws the row as read even when no callback is set.
        item.setRead(true);
        // 回调只保存在字段里，Fragment 被系统重建后为 null
        if (onItemClick != null) {
            onItemClick.call(item);
        }
    }

    @Override
    protected String getEmptyText() {
        return "暂无公告";
    }
}
