package com.ixtalor.sdk.ui.msg;

import android.app.Fragment;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.viewpager.FragmentPageAdapter;
import com.ixtalor.sdk.core.widget.viewpager.OnFragmentResult;
import com.ixtalor.sdk.core.widget.viewpager.ViewPager;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.ActiveList;
import com.ixtalor.sdk.ui.data.model.FeedBackList;
import com.ixtalor.sdk.ui.data.model.NoticeList;
import com.ixtalor.sdk.ui.menu.callback.OnMenuRefreshCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MsgCenterFragment extends BaseFragment implements View.OnClickListener {
    private OnMenuRefreshCallback onMenuRefreshCallback;

    public MsgCenterFragment setOnMenuRefreshCallback(OnMenuRefreshCallback onMenuRefreshCallback) {
        this.onMenuRefreshCallback = onMenuRefreshCallback;
        return this;
    }

    private RelativeLayout tabNotice;
    private View tabNoticeTips;
    private View tabNoticeIndicator;
    private RelativeLayout tabActive;
    private View tabActiveTips;
    private View tabActiveIndicator;
    private RelativeLayout tabFeedback;
    private View tabFeedbackTips;
    private View tabFeedbackIndicator;
    private ViewPager viewPager;

    private FrameLayout containerView;

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_msg_center";
    }

    @Override
    protected void initView(View view) {
        tabNotice = findViewById(view, "msg_center_tab_notice");
        tabNotice.setOnClickListener(this);
        tabNoticeTips = findViewById(view, "msg_center_tab_notice_tips");
        tabNoticeIndicator = findViewById(view, "msg_center_tab_notice_indicator");
        tabActive = findViewById(view, "msg_center_tab_active");
        tabActive.setOnClickListener(this);
        tabActiveTips = findViewById(view, "msg_center_tab_active_tips");
        tabActiveIndicator = findViewById(view, "msg_center_tab_active_indicator");
        tabFeedback = findViewById(view, "msg_center_tab_feedback");
        tabFeedback.setOnClickListener(this);
        tabFeedbackTips = findViewById(view, "msg_center_tab_feedback_tips");
        tabFeedbackIndicator = findViewById(view, "msg_center_tab_feedback_indicator");
        viewPager = findViewById(view, "msg_center_view_pager");
        FragmentPageAdapter adapter = createAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTabSelected(position, false);
            }
        });
        containerView = findViewById(view, "msg_center_container");
        setTabSelected(0, true);
    }

    private FragmentPageAdapter createAdapter() {
        FragmentPageAdapter adapter = new FragmentPageAdapter(getChildFragmentManager());
        adapter.setDataChanged(new OnFragmentResult() {
            @Override
            public String createTitle() {
                return "公告";
            }

            @Override
            public Fragment createFragment() {
                return NoticeListFragment.getDefault(new Callback.Callable<NoticeList>() {
                    @Override
                    public void call(NoticeList result) {
                        showNoticeDetail(result);
                    }
                });
            }
        }, new OnFragmentResult() {
            @Override
            public String createTitle() {
                return "活动";
            }

            @Override
            public Fragment createFragment() {
                return ActiveListFragment.getDefault(new Callback.Callable<ActiveList>() {
                    @Override
                    public void call(ActiveList result) {
                        showActiveDetail(result);
                    }
                });
            }
        }, new OnFragmentResult() {
            @Override
            public String createTitle() {
                return "回复";
            }

            @Override
            public Fragment createFragment() {
                return FeedBackListFragment.getDefault(new Callback.Callable<FeedBackList>() {
                    @Override
                    public void call(FeedBackList result) {
                        showFeedBackDetail(result);
                    }
                });
            }
        });
        return adapter;
    }

    private void showNoticeDetail(NoticeList result) {
        containerView.removeAllViews();

        containerView.setVisibility(View.VISIBLE);

        NoticeDetailFragment fragment = new NoticeDetailFragment();
        fragment.setArguments(NoticeDetailFragment.toBundle(result));
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                containerView.removeAllViews();
                containerView.setVisibility(View.GONE);
                if (onMenuRefreshCallback != null) {
                    onMenuRefreshCallback.onMenuRefreshBadge();
                }
                getNoticeMessageBadgeCount();
            }
        });

        getChildFragmentManager()
                .beginTransaction()
                .replace(containerView.getId(), fragment)
                .commitAllowingStateLoss();
    }

    private void showActiveDetail(ActiveList result) {
        containerView.removeAllViews();

        containerView.setVisibility(View.VISIBLE);

        ActiveDetailFragment fragment = new ActiveDetailFragment();
        fragment.setArguments(ActiveDetailFragment.toBundle(result));
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                containerView.removeAllViews();
                containerView.setVisibility(View.GONE);
                if (onMenuRefreshCallback != null) {
                    onMenuRefreshCallback.onMenuRefreshBadge();
                }
                getActiveMessageBadgeCount();
            }
        });

        getChildFragmentManager()
                .beginTransaction()
                .replace(containerView.getId(), fragment)
                .commitAllowingStateLoss();
    }

    private void showFeedBackDetail(FeedBackList result) {
        containerView.removeAllViews();

        containerView.setVisibility(View.VISIBLE);

        FeedBackDetailFragment fragment = new FeedBackDetailFragment();
        fragment.setArguments(FeedBackDetailFragment.toBundle(result));
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                containerView.removeAllViews();
                containerView.setVisibility(View.GONE);
                if (onMenuRefreshCallback != null) {
                    onMenuRefreshCallback.onMenuRefreshBadge();
                }
                getFeedBackMessageBadgeCount();
            }
        });

        getChildFragmentManager()
                .beginTransaction()
                .replace(containerView.getId(), fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == tabNotice.getId()) {
            setTabSelected(0, true);
        } else if (v.getId() == tabActive.getId()) {
            setTabSelected(1, true);
        } else if (v.getId() == tabFeedback.getId()) {
            setTabSelected(2, true);
        }
    }

    /**
     * 点击切换 TAB
     *
     * @param position      需要切换的位置
     * @param isSwitchPager 是否需要切换 ViewPager
     */
    private void setTabSelected(int position, boolean isSwitchPager) {
        switch (position) {
            case 0:
                tabNoticeIndicator.setVisibility(View.VISIBLE);
                tabActiveIndicator.setVisibility(View.GONE);
                tabFeedbackIndicator.setVisibility(View.GONE);
                break;
            case 1:
                tabNoticeIndicator.setVisibility(View.GONE);
                tabActiveIndicator.setVisibility(View.VISIBLE);
                tabFeedbackIndicator.setVisibility(View.GONE);
                break;
            case 2:
                tabNoticeIndicator.setVisibility(View.GONE);
                tabActiveIndicator.setVisibility(View.GONE);
                tabFeedbackIndicator.setVisibility(View.VISIBLE);
                break;
        }
        if (isSwitchPager) {
            viewPager.setCurrentItem(position, false);
        }
    }

    @Override
    protected void initData() {
        getNoticeMessageBadgeCount();
        getActiveMessageBadgeCount();
        getFeedBackMessageBadgeCount();
    }

    /**
     * 公告消息数量
     */
    private void getNoticeMessageBadgeCount() {
        final String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
        } else {
            ClientRequest.with()
                    .post(HostConstants.getMessageList, getMessageBadgeCountParams(token),
                            new MsgReadStatusCallback(new Callback.Callable<ResultBody<Pair<Integer, Integer>>>() {
                                @Override
                                public void call(ResultBody<Pair<Integer, Integer>> result) {
                                    tabNoticeTips.setVisibility(result.getData().first - result.getData().second > 0 ? View.VISIBLE : View.GONE);
                                }
                            }));
        }
    }

    /**
     * 活动消息数量
     */
    private void getActiveMessageBadgeCount() {
        final String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
        } else {
            ClientRequest.with()
                    .post(HostConstants.getSysActivity, getMessageBadgeCountParams(token),
                            new MsgReadStatusCallback(new Callback.Callable<ResultBody<Pair<Integer, Integer>>>() {
                                @Override
                                public void call(ResultBody<Pair<Integer, Integer>> result) {
                                    tabActiveTips.setVisibility(result.getData().first - result.getData().second > 0 ? View.VISIBLE : View.GONE);
                                }
                            }));
        }
    }

    /**
     * 回复消息数量
     */
    private void getFeedBackMessageBadgeCount() {
        final String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
        } else {
            ClientRequest.with()
                    .post(HostConstants.getFeedBack, getMessageBadgeCountParams(token),
                            new MsgReadStatusCallback(new Callback.Callable<ResultBody<Pair<Integer, Integer>>>() {
                                @Override
                                public void call(ResultBody<Pair<Integer, Integer>> result) {
                                    tabFeedbackTips.setVisibility(result.getData().first - result.getData().second > 0 ? View.VISIBLE : View.GONE);
                                }
                            }));
        }
    }

    private Map<String, String> getMessageBadgeCountParams(String token) {
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("token", token);
        return params;
    }

    private static class MsgReadStatusCallback implements Callback.PrepareCallback<String, ResultBody<Pair<Integer, Integer>>> {
        private final Callback.Callable<ResultBody<Pair<Integer, Integer>>> onCallback;

        public MsgReadStatusCallback(Callback.Callable<ResultBody<Pair<Integer, Integer>>> onCallback) {
            this.onCallback = onCallback;
        }

        @Override
        public ResultBody<Pair<Integer, Integer>> prepare(String result) throws Throwable {
            ResultBody<Pair<Integer, Integer>> resultBody;
            JSONObject obj = new JSONObject(result);
            int resultCode = obj.optInt("code");
            String resultMsg = obj.optString("msg");
            if (obj.has("data") && obj.optJSONObject("data") != null) {
                JSONObject jsonObject = obj.optJSONObject("data");
                int total = jsonObject != null ? jsonObject.optInt("total") : 0;
                int readTotal = jsonObject != null ? jsonObject.optInt("readTotal") : 0;
                resultBody = ResultBody.create(Pair.create(total, readTotal), resultCode, resultMsg);
            } else {
                resultBody = ResultBody.create(resultCode, resultMsg);
            }
            return resultBody;
        }

        @Override
        public void onSuccess(ResultBody<Pair<Integer, Integer>> result) {
            // A reply without data (an expired token, say) leaves the badge as it is.
            if (onCallback != null && result.getData() != null) {
                onCallback.call(result);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }
    }
}
