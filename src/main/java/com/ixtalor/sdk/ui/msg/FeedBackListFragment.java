package com.ixtalor.sdk.ui.msg;

import android.view.View;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.model.FeedBackList;

import java.util.List;

/**
 * 回复列表（消息中心第 3 页）：玩家的反馈及客服回复，点击一行交给 MsgCenterFragment 打开回复详情
 */
public class FeedBackListFragment extends PagedListFragment<FeedBackList> {

    private Callback.Callable<FeedBackList> onItemClick;

    public static FeedBackListFragment getDefault(Callback.Callable<FeedBackList> onItemClick) {
        FeedBackListFragment fragment = new FeedBackListFragment();
        fragment.onItemClick = onItemClick;
        return fragment;
    }

    @Override
    protected String getUrl() {
        return HostConstants.getFeedBack;
    }

    @Override
    protected ResultBody<List<FeedBackList>> parse(String rawResult) throws Throwable {
        return FeedBackList.format(rawResult);
    }

    @Override
    protected String getItemLayoutName() {
        return "xt_item_msg";
    }

    @Override
    protected void bindItem(View row, FeedBackList item) {
        MsgItemBinder.bind(row, item.getTitle(), item.getCreateTime(), item.isRead());
    }

    @Override
    protected void onItemClick(FeedBackList item) {
        item.setRead(true);
        // 回调只保存在字段里，Fragment 被系统重建后为 null
        if (onItemClick != null) {
            onItemClick.call(item);
        }
    }

    @Override
    protected String getEmptyText() {
        return "暂无回复";
    }
}
