package com.ixtalor.sdk.ui.menu;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.account.AccountFragment;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.menu.callback.OnMenuRefreshCallback;
import com.ixtalor.sdk.ui.msg.MsgCenterFragment;
import com.ixtalor.sdk.ui.rebate.RebateListFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * SDK 菜单：左侧为入口（个人中心、消息、返利），右侧容器显示所选页面。由 XTSDKApi 以 xian_tu_menu_content 标签显示在 Activity 上。
 */
public class MenuFragment extends BaseDialogFragment implements OnMenuRefreshCallback {

    private FrameLayout contentView;
    private View tabAccount;
    private View tabMsg;
    private View tabRebate;
    private View msgBadge;
    private final Fragment[] pages = new Fragment[3];

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_menu";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.FullScreen.AlertDialog";
    }

    @Override
    protected void initView(View view) {
        contentView = findViewById(view, "menu_content");
        msgBadge = findViewById(view, "menu_tab_msg_badge");
        tabAccount = findViewById(view, "menu_tab_account");
        tabMsg = findViewById(view, "menu_tab_msg");
        tabRebate = findViewById(view, "menu_tab_rebate");
        View.OnClickListener tabListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(v);
            }
        };
        tabAccount.setOnClickListener(tabListener);
        tabMsg.setOnClickListener(tabListener);
        tabRebate.setOnClickListener(tabListener);
        findViewById(view, "menu_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected void initData() {
        // 个人中心为默认页，充值页“去绑定手机/设置密码”打开菜单后可直接看到对应入口
        showPage(tabAccount);
        onMenuRefreshBadge();
    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 页面只隐藏不替换：切换标签后才返回的请求仍能找到所在的 Activity。
     */
    private void showPage(View tab) {
        tabAccount.setSelected(tab == tabAccount);
        tabMsg.setSelected(tab == tabMsg);
        tabRebate.setSelected(tab == tabRebate);
        int index = tab == tabMsg ? 1 : tab == tabRebate ? 2 : 0;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (Fragment page : pages) {
            if (page != null) {
                transaction.hide(page);
            }
        }
        if (pages[index] == null) {
            if (index == 1) {
                pages[index] = new MsgCenterFragment().setOnMenuRefreshCallback(this);
            } else if (index == 2) {
                pages[index] = new RebateListFragment();
            } else {
                pages[index] = new AccountFragment();
            }
            transaction.add(contentView.getId(), pages[index]);
        } else {
            transaction.show(pages[index]);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * 重新统计公告、活动、回复的未读数（total - readTotal），任一大于 0 时显示消息入口的角标。
     */
    @Override
    public void onMenuRefreshBadge() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            return;
        }
        // 每轮统计各用一组计数：[已返回的请求数, 未读总数]，三个请求都返回后才更新角标
        final int[] round = {0, 0};
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("token", token);
        String[] urls = {HostConstants.getMessageList, HostConstants.getSysActivity, HostConstants.getFeedBack};
        for (String url : urls) {
            ClientRequest.with().post(url, params, new Callback.PrepareCallback<String, Integer>() {
                @Override
                public Integer prepare(String rawData) throws Throwable {
                    JSONObject data = new JSONObject(rawData).optJSONObject("data");
                    return data != null ? data.optInt("total") - data.optInt("readTotal") : 0;
                }

                @Override
                public void onSuccess(Integer unread) {
                    countBadge(round, unread);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogHelper.e(ex.getMessage());
                    countBadge(round, 0);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    countBadge(round, 0);
                }
            });
        }
    }

    private void countBadge(int[] round, int unread) {
        round[0]++;
        round[1] += Math.max(unread, 0);
        if (round[0] == 3 && msgBadge != null) {
            msgBadge.setVisibility(round[1] > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
