/*
 * Coupon screen with three tabs (unused, used, expired) kept in step with a ViewPager of per-type
 * list fragments, plus a count of unused coupons that is fetched once. initView binds the tab
 * views and their click handlers. initData then requests the count and builds the pager, so
 * initView must run first because both the listeners and the pager use the views it stores. Tab
 * clicks and page swipes both go through setTabSelected, which restyles the tabs and moves the
 * pager only when the change came from a tab click.
 */
package com.ixtalor.sdk.ui.ticket;

import android.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.viewpager.FragmentPageAdapter;
import com.ixtalor.sdk.core.widget.viewpager.OnFragmentResult;
import com.ixtalor.sdk.core.widget.viewpager.ViewPager;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.TicketType;
import com.ixtalor.sdk.ui.data.model.TripleBody;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <b>创建描述：</b>代金券列表<br>
 **/
public class CouponListFragment extends BaseFragment {
    /**
     * Tab labels for positions 0, 1 and 2, and the label that shows the unused total.
     */
    private TextView //
            unusedTab, usedTab, expiredTab, unusedCount;
    private ViewPager viewPager;

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_coupon_list";
    }

    @Override
    protected void initView(View container) {
        unusedTab = findViewById(container, "xt_tv_unused");
        // The unused tab starts selected, matching position 0 in setTabSelected.
        unusedTab.setSelected(true);
        usedTab = findViewById(container, "xt_tv_used");
        expiredTab = findViewById(container, "xt_tv_expired");
        unusedCount = findViewById(container, "xt_tv_unused_count");
        // 未使用
        unusedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true also moves the pager; positions 0, 1 and 2 must match the order of pages in
                // createAdapter.
                setTabSelected(0, true);
            }
        });
        // 已使用
        usedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelected(1, true);
            }
        });
        // 已过期
        expiredTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelected(2, true);
            }
        });

        viewPager = findViewById(container, "coupon_list_view_pager");
    }

    @Override
    protected void initData() {
        // 请求优惠券数量信息
        getCouponCount();
        FragmentPageAdapter fragmentAdapter = createAdapter();
        viewPager.setAdapter(fragmentAdapter);
        // The limit equals the page count, 3 here, so all three list fragments are kept offscreen
        // instead of being rebuilt when the user swipes between tabs.
        viewPager.setOffscreenPageLimit(fragmentAdapter.getCount());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // false avoids calling setCurrentItem again for a page the pager has already moved
                // to.
                setTabSelected(position, false);
            }
        });
    }

    private FragmentPageAdapter createAdapter() {
        // Uses the child fragment manager so the pages belong to this fragment.
        FragmentPageAdapter adapter = new FragmentPageAdapter(getChildFragmentManager());
        // The order of these factories defines page positions 0, 1 and 2, which must match the tab
        // indices used in setTabSelected.
        adapter.setDataChanged(new OnFragmentResult() {
            @Override
            public String createTitle() {
                return "未使用";
            }

            @Override
            public Fragment createFragment() {
                return CouponTypeListFragment.getDefault(TicketType.UNUSED);
            }
        }, new OnFragmentResult() {
            @Override
            public String createTitle() {
                return "已使用";
            }

            @Override
            public Fragment createFragment() {
                return CouponTypeListFragment.getDefault(TicketType.USED);
            }
        }, new OnFragmentResult() {
            @Override
            public String createTitle() {
                return "已过期";
            }

            @Override
            public Fragment createFragment() {
                return CouponTypeListFragment.getDefault(TicketType.EXPIRED);
            }
        });
        return adapter;
    }

    private void setTabSelected(int position, boolean isSwitchPager) {
        // The chosen tab is marked selected and drawn at 14 dip, while the other two are
        // unselected at 12 dip; a position outside 0 to 2 leaves every tab style unchanged.
        switch (position) {
            case 0://未使用
                unusedTab.setSelected(true);
                unusedTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

                usedTab.setSelected(false);
                usedTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

                expiredTab.setSelected(false);
                expiredTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                break;
            case 1://已使用
                unusedTab.setSelected(false);
                unusedTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

                usedTab.setSelected(true);
                usedTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

                expiredTab.setSelected(false);
                expiredTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                break;
            case 2://已过期
                unusedTab.setSelected(false);
                unusedTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

                usedTab.setSelected(false);
                usedTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

                expiredTab.setSelected(true);
                expiredTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                break;
        }
        if (isSwitchPager) {
            // The second argument false switches pages without a scroll animation.
            viewPager.setCurrentItem(position, false);
        }
    }

    private void getCouponCount() {
        // Without a stored token the user gets a login prompt, no count request is made, and the
        // count label keeps its current text.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            ClientRequest.with().post(HostConstants.getMyCouponNumber, params, new Callback.PrepareCallback<String, ResultBody<TripleBody<Integer, Integer, Integer>>>() {
                @Override
                public ResultBody<TripleBody<Integer, Integer, Integer>> prepare(String json) throws Throwable {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    ResultBody<TripleBody<Integer, Integer, Integer>> response;
                    // Counts are filled only when data is a JSON object; otherwise the body holds
                    // just the code and message. Missing fields default to 0 through optInt.
                    if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        int notTotal = data != null ? data.optInt("not_total") : 0;
                        int useTotal = data != null ? data.optInt("use_total") : 0;
                        int expireTotal = data != null ? data.optInt("expire_total") : 0;
                        // TripleBody holds not_total, use_total and expire_total in that order;
                        // onSuccess reads first as the unused count.
                        response = ResultBody.create(
                                TripleBody.create(notTotal, useTotal, expireTotal)
                                , code, msg);
                    } else {
                        response = ResultBody.create(code, msg);
                    }
                    return response;
                }

                @Override
                public void onSuccess(ResultBody<TripleBody<Integer, Integer, Integer>> result) {
                    // Only the unused count is shown.
                    if (result.getCode() == 1) {
                        int notTotal = result.getData().first;
                        // A count of 5 shows as "(5)"; zero or a negative count clears the label.
                        unusedCount.setText(notTotal > 0 ? String.format("(%s)", notTotal) : "");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Failures are only logged, and the count label keeps its previous text.
                    LogHelper.e(ex.getMessage());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    LogHelper.e(cex.getMessage());
                }
            });
        }
    }
}
