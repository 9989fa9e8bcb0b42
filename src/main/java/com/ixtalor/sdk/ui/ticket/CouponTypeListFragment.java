/*
 * One page of the coupon screen: a pull-to-refresh list of coupons of a single type, loaded page
 * by page from the server. getDefault stores the type name in the arguments, and initData restores
 * it and makes the first request. Refresh and load-more gestures set viewRefreshState and then
 * call the same getCouponList. That shared state picks the page number from PagingHelper, sets the
 * flag passed to the adapter, and decides whether the empty or error panel may replace the list.
 */
package com.ixtalor.sdk.ui.ticket;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PagingHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewRefreshState;
import com.ixtalor.sdk.core.widget.spring.SimpleFooter;
import com.ixtalor.sdk.core.widget.spring.SimpleHeader;
import com.ixtalor.sdk.core.widget.spring.SpringView;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.CouponList;
import com.ixtalor.sdk.ui.data.model.TicketType;
import com.ixtalor.sdk.ui.ticket.adapter.CouponListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <b>创建描述：</b>代金券类型列表<br>
 **/
public class CouponTypeListFragment extends BaseFragment implements SpringView.OnFreshListener {
    /**
     * Panel shown instead of the list when a first load or refresh returns nothing or fails;
     * tvNoData holds its message.
     */
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;

    private SpringView xt_voucher_spring;
    private final PagingHelper paging = PagingHelper.create();
    private final CouponListAdapter adapter = new CouponListAdapter();

    /**
     * Stays Default until the first gesture and then keeps the last gesture's value, because
     * nothing resets it after a request ends.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;

    private static final String EXTRA_COUPON_TYPE = "coupon_type";

    public static CouponTypeListFragment getDefault(TicketType mode) {
        Bundle bundle = new Bundle();
        // The enum's name is stored rather than the enum itself, and initData reads it back with
        // valueOf.
        bundle.putString(EXTRA_COUPON_TYPE, mode.name());
        CouponTypeListFragment fragment = new CouponTypeListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private TicketType type;

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_coupon_type_list";
    }

    @Override
    protected void initView(View container) {
        layoutNoDataRoot = findViewById(container, "xt_layout_no_data_root");
        tvNoData = findViewById(container, "xt_tv_no_data");

        xt_voucher_spring = findViewById(container, "xt_voucher_spring");
        // This fragment receives onRefresh and onLoadmore from the spring view.
        xt_voucher_spring.setListener(this);
        xt_voucher_spring.setType(SpringView.Type.FOLLOW);
        xt_voucher_spring.setHeader(new SimpleHeader(getActivity()));
        xt_voucher_spring.setFooter(new SimpleFooter(getActivity()));

        ListView lvCoupon = findViewById(container, "xt_voucher_list");
        lvCoupon.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // Without arguments the type falls back to UNUSED; a stored name that is not a TicketType
        // constant makes valueOf throw.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        String typeString = bundle.getString(EXTRA_COUPON_TYPE, TicketType.UNUSED.name());
        type = TicketType.valueOf(typeString);
        adapter.setType(type);
        // 获取优惠券列表
        getCouponList();
    }

    @Override
    public void onRefresh() {
        viewRefreshState = ViewRefreshState.Refresh;
        getCouponList();
    }

    @Override
    public void onLoadmore() {
        viewRefreshState = ViewRefreshState.LoadMore;
        getCouponList();
    }

    private void getCouponList() {

        String token = AccountManager.with().getToken();
        // The pending refresh or load indicator is still ended before the login prompt, and no
        // request is sent.
        if (TextHelper.isEmpty(token)) {
            // 刷新状态结束标记
            xt_voucher_spring.onFinishFreshAndLoad();
            ToastHelper.show("请先登录");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("type", String.valueOf(type.mode));
            // The page number comes from PagingHelper for the current refresh state, so refresh
            // and load-more ask for their pages through this one method.
            params.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));

            ClientRequest.with()
                    .post(HostConstants.getMyCoupon, params, new Callback.PrepareCallback<String, ResultBody<List<CouponList>>>() {
                        @Override
                        public ResultBody<List<CouponList>> prepare(String json) throws Throwable {
                            return CouponList.format(json);
                        }

                        @Override
                        public void onSuccess(ResultBody<List<CouponList>> result) {
                            // 刷新状态结束标记
                            xt_voucher_spring.onFinishFreshAndLoad();
                            // A code other than 1 ends the indicator but leaves the list and both
                            // panels as they were.
                            if (result.getCode() == 1) {
                                List<CouponList> dataList = result.getData();
                                // The flag is true for the first load and for refresh, and false
                                // only for load-more.
                                adapter.setDataChanged(dataList, viewRefreshState != ViewRefreshState.LoadMore);
                                // Only a first load or a refresh toggles the empty panel; an empty
                                // load-more page leaves the current list visible.
                                if (viewRefreshState != ViewRefreshState.LoadMore) {
                                    if (!dataList.isEmpty()) {
                                        xt_voucher_spring.setVisibility(View.VISIBLE);
                                        layoutNoDataRoot.setVisibility(View.GONE);
                                    } else {
                                        xt_voucher_spring.setVisibility(View.GONE);
                                        layoutNoDataRoot.setVisibility(View.VISIBLE);
                                        tvNoData.setText("暂无可用优惠券");
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // 刷新状态结束标记
                            xt_voucher_spring.onFinishFreshAndLoad();
                            LogHelper.e(ex.getMessage());
                            // A failed load-more keeps the current list; a failed first load or
                            // refresh hides the list and shows a network message.
                            if (viewRefreshState != ViewRefreshState.LoadMore) {
                                xt_voucher_spring.setVisibility(View.GONE);
                                layoutNoDataRoot.setVisibility(View.VISIBLE);
                                tvNoData.setText("网络异常");
                            }
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                            // 刷新状态结束标记
                            xt_voucher_spring.onFinishFreshAndLoad();
                            LogHelper.e(cex.getMessage());
                            if (viewRefreshState != ViewRefreshState.LoadMore) {
                                xt_voucher_spring.setVisibility(View.GONE);
                                layoutNoDataRoot.setVisibility(View.VISIBLE);
                                tvNoData.setText("网络异常");
                            }
                        }
                    });
        }

    }
}
