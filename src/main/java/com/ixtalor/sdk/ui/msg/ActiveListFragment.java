package com.ixtalor.sdk.ui.msg;

import android.view.View;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.model.ActiveList;

import java.util.List;

/**
 * 活动列表（消息中心第 2 页），点击一行交给 MsgCenterFragment 打开活动详情
 */
public class ActiveListFragment extends PagedListFragment<ActiveList> {

    private Callback.Callable<ActiveList> onItemClick;

    public static ActiveListFragment getDefault(Callback.Callable<ActiveList> onItemClick) {
        ActiveListFragment fragment = new ActiveListFragment();
        fragment.onItemClick = onItemClick;
        return fragment;
    }

    @Override
    protected String getUrl() {
        return HostConstants.getSysActivity;
    }

    @Override
    protected ResultBody<List<ActiveList>> parse(String rawResult) throws Throwable {
        return ActiveList.format(rawResult);
    }

    @Override
    protected String getItemLayoutName() {
        return "xt_item_msg";
    }

    @Override
    protected void bindItem(View row, ActiveList item) {
        MsgItemBinder.bind(row, item.getTitle(), item.getCreateTime(), item.isRead());
    }

    @Override
    protected void onItemClick(ActiveList item) {
        item.setRead(true);
        // 回调只保存在字段里，Fragment 被系统重建后为 null
        if (onItemClick != null) {
            onItemClick.call(item);
        }
    }

    @Override
    protected String getEmptyText() {
        return "暂无活动";
    }
}
