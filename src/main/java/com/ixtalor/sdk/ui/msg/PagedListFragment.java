/*
 * Shared paged list for notices and rebates: subclasses supply the URL, parser, row layout, row
 * binding, click handling and empty text, and this class owns the views, adapter and request
 * cycle. initData checks for a token, then reload posts the token and a page number. The
 * pull-to-refresh and load-more callbacks call reload with their own state. That state is kept in
 * viewRefreshState, which the response callbacks read to decide whether to replace or append rows
 * and whether to show the empty view. A subclass that overrides initView must call super first,
 * since super binds the list and the refresh layout that reload uses.
 */
package com.ixtalor.sdk.ui.msg;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.base.BaseListAdapter;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PagingHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewRefreshState;
import com.ixtalor.sdk.core.widget.refresh.RefreshViewLayout;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshLayout;
import com.ixtalor.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;
import com.ixtalor.sdk.ui.auth.TokenExceedAlertDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分页列表（消息、返利共用）：下拉刷新、上拉加载，post token + page，data.list 为一页。
 * 首次加载为空时显示 xt_layout_no_data_root。
 */
public abstract class PagedListFragment<T> extends BaseFragment implements OnRefreshLoadMoreListener {

    private RefreshViewLayout refreshViewLayout;
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;
    /**
     * Consulted on every request through getCurrentPage with the current state.
     */
    private final PagingHelper paging = PagingHelper.create();
    /** 行布局名在构造时取得（子类返回常量） */
    private final BaseListAdapter<T, View> adapter = new BaseListAdapter<T, View>(getItemLayoutName()) {
        @Override
        protected View createHolder(View row) {
            // The row serves as its own holder, so bindItem receives the whole row view.
            return row;
        }

        @Override
        protected void bindView(View row, T item) {
            bindItem(row, item);
        }
    };
    /**
     * Set by reload and read later by the asynchronous callbacks to know which kind of load they
     * are completing.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;

    /** 列表接口地址（HostConstants 字段） */
    protected abstract String getUrl();

    protected abstract ResultBody<List<T>> parse(String rawResult) throws Throwable;

    protected abstract String getItemLayoutName();

    protected abstract void bindItem(View row, T item);

    protected abstract void onItemClick(T item);

    protected abstract String getEmptyText();

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_msg_list";
    }

    @Override
    protected void initView(View view) {
        refreshViewLayout = findViewById(view, "xt_msg_refresh");
        refreshViewLayout.setOnRefreshLoadMoreListener(this);
        layoutNoDataRoot = findViewById(view, "xt_layout_no_data_root");
        tvNoData = findViewById(view, "xt_tv_no_data");
        ListView listView = findViewById(view, "xt_msg_list");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                PagedListFragment.this.onItemClick(adapter.getItem(position));
                // 详情页会把该条标为已读，行的未读标记随之刷新
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initData() {
        // With no stored token no request is made: the dialog is shown instead, and neither the
        // list nor the empty view is updated.
        if (TextHelper.isEmpty(AccountManager.with().getToken())) {
            TokenExceedAlertDialog.show(getActivity());
        } else {
            reload(ViewRefreshState.Default);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        reload(ViewRefreshState.Refresh);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        reload(ViewRefreshState.LoadMore);
    }

    /**
     * 按给定方式重新请求；除 LoadMore 外都从第 1 页开始并替换列表
     */
    protected void reload(ViewRefreshState state) {
        // Recorded before posting so the callbacks, which read this field, finish the matching
        // refresh or load-more.
        viewRefreshState = state;
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        params.put("page", String.valueOf(paging.getCurrentPage(state)));
        ClientRequest.with().post(getUrl(), params, new Callback.PrepareCallback<String, ResultBody<List<T>>>() {
            @Override
            public ResultBody<List<T>> prepare(String rawResult) throws Throwable {
                return parse(rawResult);
            }

            @Override
            public void onSuccess(ResultBody<List<T>> result) {
                // Code 1 is success, 1001 opens TokenExceedAlertDialog, and any other code shows
                // the server message as a toast.
                if (result.getCode() == 1) {
                    List<T> list = result.getData();
                    // The refresh layout is finished before the rows change, and is told whether
                    // this page came back empty.
                    refreshViewLayout.finish(viewRefreshState, list.isEmpty());
                    // Only LoadMore appends. Default and Refresh replace the rows with this page,
                    // so a refresh that returns nothing leaves a visible but empty list.
                    adapter.setDataChanged(list, viewRefreshState != ViewRefreshState.LoadMore);
                    // 与礼包列表相同：只有首次加载为空时显示空视图，刷新或加载更多为空时保留列表（仍可下拉）
                    boolean empty = viewRefreshState == ViewRefreshState.Default && list.isEmpty();
                    refreshViewLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
                    layoutNoDataRoot.setVisibility(empty ? View.VISIBLE : View.GONE);
                    tvNoData.setText(getEmptyText());
                } else {
                    // Failures still finish the refresh layout so the pending refresh or load-more
                    // ends.
                    refreshViewLayout.finish(viewRefreshState);
                    if (result.getCode() == 1001) {
                        TokenExceedAlertDialog.show(getActivity());
                    } else {
                        ToastHelper.show(result.getMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure leaves the current rows and the view visibility untouched;
                // only the refresh layout is finished and a toast shown.
                refreshViewLayout.finish(viewRefreshState);
                ToastHelper.show("网络异常");
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                refreshViewLayout.finish(viewRefreshState);
            }
        });
    }
}
