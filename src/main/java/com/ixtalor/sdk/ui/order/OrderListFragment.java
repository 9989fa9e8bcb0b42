/*
 * Paged order history on a SpringView. initData, pull-down and pull-up each set viewRefreshState
 * and call getOrderList, which posts the token and page and parses the reply with
 * OrderListAdapter.format. The callbacks read viewRefreshState to choose between replacing and
 * appending rows. showEmpty swaps the spring view for the no-data layout. Every path through
 * getOrderList, including the missing-token exit, finishes the spring view's refresh and load.
 */
package com.ixtalor.sdk.ui.order;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BasePanelFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PagingHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewRefreshState;
import com.ixtalor.sdk.core.widget.spring.SimpleFooter;
import com.ixtalor.sdk.core.widget.spring.SimpleHeader;
import com.ixtalor.sdk.core.widget.spring.SpringView;
import com.ixtalor.sdk.ui.auth.TokenExceedAlertDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.order.adapter.OrderListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的订单：分页列表，下拉刷新、上拉加载更多。
 */
public class OrderListFragment extends BasePanelFragment implements SpringView.OnFreshListener {

    private final PagingHelper paging = PagingHelper.create();
    private final OrderListAdapter adapter = new OrderListAdapter();
    /**
     * Each entry point assigns this before calling getOrderList, because the page number and the
     * callbacks both read it.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    private SpringView springView;
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_order_list";
    }

    @Override
    protected void initView(View view) {
        initToolBar(view, "order_list_toolbar");
        springView = findViewById(view, "xt_order_spring");
        springView.setListener(this);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new SimpleHeader(getActivity()));
        springView.setFooter(new SimpleFooter(getActivity()));
        ListView listView = findViewById(view, "xt_order_list");
        listView.setAdapter(adapter);
        layoutNoDataRoot = findViewById(view, "xt_layout_no_data_root");
        tvNoData = findViewById(view, "xt_tv_no_data");
    }

    @Override
    protected void initData() {
        viewRefreshState = ViewRefreshState.Default;
        getOrderList();
    }

    @Override
    public void onRefresh() {
        viewRefreshState = ViewRefreshState.Refresh;
        getOrderList();
    }

    @Override
    public void onLoadmore() {
        viewRefreshState = ViewRefreshState.LoadMore;
        getOrderList();
    }

    private void getOrderList() {
        String token = AccountManager.with().getToken();
        // Checked on every request, not only the first, so a token cleared between pulls stops
        // paging with a toast instead of posting an empty token.
        if (TextHelper.isEmpty(token)) {
            // Ends any refresh or load-more the gesture already started, since no request will
            // finish it.
            springView.onFinishFreshAndLoad();
            ToastHelper.show("请先登录");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));
        ClientRequest.with().post(HostConstants.getOrderList, params, new Callback.PrepareCallback<String, ResultBody<List<OrderListAdapter.Order>>>() {
            @Override
            public ResultBody<List<OrderListAdapter.Order>> prepare(String rawData) throws Throwable {
                return OrderListAdapter.format(rawData);
            }

            @Override
            public void onSuccess(ResultBody<List<OrderListAdapter.Order>> result) {
                // Finished before the code is checked, so every response, successful or not, ends
                // the gesture.
                springView.onFinishFreshAndLoad();
                if (result.getCode() == 1) {
                    List<OrderListAdapter.Order> list = result.getData();
                    // Default and Refresh replace the rows and LoadMore appends; for example, a
                    // refresh returning 0 orders clears the list and shows 暂无订单.
                    boolean isReplace = viewRefreshState != ViewRefreshState.LoadMore;
                    adapter.setDataChanged(list, isReplace);
                    // 空视图只在替换列表时判断；加载更多为空时保留已显示的订单
                    if (isReplace) {
                        showEmpty(list.isEmpty(), "暂无订单");
                    } else if (list.isEmpty()) {
                        ToastHelper.show("没有更多了~");
                    }
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity());
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e(ex.getMessage());
                springView.onFinishFreshAndLoad();
                // After a failed first load or refresh, the list is hidden behind 网络异常; a failed
                // load-more keeps the orders already shown.
                if (viewRefreshState != ViewRefreshState.LoadMore) {
                    showEmpty(true, "网络异常");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                springView.onFinishFreshAndLoad();
            }
        });
    }

    /**
     * With empty true, the list is hidden and the no-data layout shows text; with false, the list
     * is shown again and the no-data layout hidden.
     */
    private void showEmpty(boolean empty, String text) {
        springView.setVisibility(empty ? View.GONE : View.VISIBLE);
        layoutNoDataRoot.setVisibility(empty ? View.VISIBLE : View.GONE);
        tvNoData.setText(text);
    }
}
