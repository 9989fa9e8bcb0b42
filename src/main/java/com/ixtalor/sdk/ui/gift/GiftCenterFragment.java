/*
 * Builds a two-tab gift center screen: a toolbar, two tab labels each paired with a count label,
 * and a pager whose two pages are the usable-gift and expired-gift list fragments. The pager and
 * the tab labels are kept in step by setTabSelected. Tab clicks call it and move the pager. Page
 * swipes call it only to restyle the labels. initData relies on the views that initView looked up.
 * It builds the pager and also posts one token-bearing request whose two totals fill the count
 * labels when the server answers with code 1.
 */
package com.ixtalor.sdk.ui.gift;

import android.app.Fragment;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.core.widget.viewpager.FragmentPageAdapter;
import com.ixtalor.sdk.core.widget.viewpager.OnFragmentResult;
import com.ixtalor.sdk.core.widget.viewpager.ViewPager;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GiftCenterFragment extends BaseFragment {

    // title
    private Runnable onBackCallback;

    // body
    private TextView tvUsedTab;
    /**
     * Shows the not_total figure from getGiftCount as "(n)", or an empty string when that figure
     * is not positive.
     */
    private TextView tvUsedCount;
    private TextView tvExpiredTab;
    /**
     * Shows the use_total figure from getGiftCount, formatted the same way as tvUsedCount.
     */
    private TextView tvExpiredCount;
    private ViewPager viewPager;

    /**
     * The click listener reads the field at click time, so this can be called before or after
     * initView.
     */
    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_gift_center";
    }

    @Override
    protected void initView(View view) {
        MaterialToolBar toolBar = findViewById(view, "gift_center_toolbar");
        toolBar.setTitleSize(16F);
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null check so a fragment with no callback set ignores the back click instead of
                // throwing.
                if (onBackCallback != null)
                    onBackCallback.run();
            }
        });
        tvUsedTab = findViewById(view, "gift_center_used");
        tvUsedCount = findViewById(view, "gift_center_used_count");
        tvUsedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // True selects the first tab and, because isSwitchViewPager is true, also moves
                // the pager to index 0.
                setTabSelected(true, true);
            }
        });

        tvExpiredTab = findViewById(view, "gift_center_expired");
        tvExpiredCount = findViewById(view, "gift_center_expired_count");
        tvExpiredTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // False selects the second tab and moves the pager to index 1.
                setTabSelected(false, true);
            }
        });

        viewPager = findViewById(view, "gift_center_view_pager");
    }

    @Override
    protected void initData() {

        // Sent apart from the pager setup; with no token it only shows a toast and the count
        // labels keep their layout text.
        getGiftCount();

        // 设置适配器
        FragmentPageAdapter adapter = createAdapter();
        viewPager.setAdapter(adapter);
        // The limit equals the page count, 2 here, so both child lists stay alive and do not
        // reload on every tab switch.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position 0 means the usable page and any other position means the expired page;
                // false restyles the tabs without setting the pager's item again from inside its
                // own listener.
                setTabSelected(position == 0, false);
            }
        });
    }

    /**
     * 实例化适配器对象
     *
     * @return 适配器
     */
    private FragmentPageAdapter createAdapter() {
        // The order of the two OnFragmentResult entries fixes the page indexes: 0 is
        // MyGiftBeUsedFragment and 1 is MyGiftExpiredFragment, which setTabSelected and
        // onPageSelected both assume. The child fragment manager makes these pages belong to this
        // fragment.
        return new FragmentPageAdapter(getChildFragmentManager())
                .setDataChanged(new OnFragmentResult() {
                            @Override
                            public String createTitle() {
                                return "可使用";
                            }

                            @Override
                            public Fragment createFragment() {
                                return new MyGiftBeUsedFragment();
                            }
                        },
                        new OnFragmentResult() {
                            @Override
                            public String createTitle() {
                                return "已过期";
                            }

                            @Override
                            public Fragment createFragment() {
                                return new MyGiftExpiredFragment();
                            }
                        }
                );
    }

    /**
     * 设置标题切换
     *
     * @param type              true 代表可使用
     * @param isSwitchViewPager 切换状态
     */
    private void setTabSelected(boolean type, boolean isSwitchViewPager) {
        // The two tabs always get opposite states. For example, type false leaves the first tab
        // unselected at 12dip and the second selected at 16dip, and the pager goes to index 1 if
        // asked.
        tvUsedTab.setSelected(type);
        tvExpiredTab.setSelected(!type);
        tvUsedTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, type ? 16F : 12F);
        tvExpiredTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, !type ? 16F : 12F);
        if (isSwitchViewPager) {
            viewPager.setCurrentItem(type ? 0 : 1, false);
        }
    }

    /**
     * 查询个人礼包
     */
    private void getGiftCount() {
        // The count request needs a login token; without one, nothing is sent.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        ClientRequest.with()
                .post(HostConstants.getMyGiftTotal, map,
                        new Callback.PrepareCallback<String, ResultBody<Pair<Integer, Integer>>>() {
                            @Override
                            public ResultBody<Pair<Integer, Integer>> prepare(String rawResult) throws Throwable {
                                // A body that is not JSON makes this constructor throw, and
                                // prepare passes that on through its throws clause. optInt and
                                // optString give 0 and "" for a missing code or msg.
                                final JSONObject jsonObject = new JSONObject(rawResult);
                                final int code = jsonObject.optInt("code");
                                final String msg = jsonObject.optString("msg");
                                final ResultBody<Pair<Integer, Integer>> body;
                                // Data is read only when "data" holds a JSON object; otherwise the
                                // body carries only code and msg. Inside it, a missing not_total
                                // or use_total becomes 0.
                                if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                                    final JSONObject data = jsonObject.optJSONObject("data");
                                    int notTotal = data != null ? data.optInt("not_total") : 0;
                                    int useTotal = data != null ? data.optInt("use_total") : 0;
                                    body = ResultBody.create(Pair.create(notTotal, useTotal), code, msg);
                                } else {
                                    body = ResultBody.create(code, msg);
                                }
                                return body;
                            }

                            @Override
                            public void onSuccess(ResultBody<Pair<Integer, Integer>> result) {
                                // Only code 1 updates the labels; any other code leaves them as
                                // they were.
                                if (result.getCode() == 1) {
                                    final int notTotal = result.getData().first;
                                    final int useTotal = result.getData().second;
                                    // Example: not_total 3 gives "(3)", while 0 gives "", so no
                                    // count is shown next to the tab.
                                    tvUsedCount.setText(notTotal > 0 ? "(" + notTotal + ")" : "");
                                    tvExpiredCount.setText(useTotal > 0 ? "(" + useTotal + ")" : "");
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                // Errors and cancellations are only logged, and the count labels
                                // keep their current text.
                                LogHelper.e(ex.getMessage());
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {
                                LogHelper.e(cex.getMessage());
                            }
                        });
    }

}
