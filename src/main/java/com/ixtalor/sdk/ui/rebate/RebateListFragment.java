/*
 * Rebate list built on PagedListFragment, adding status labels and an in-page application form.
 * Rows with status 0 or 3 open RebateApplyFragment inside containerView; other statuses only show
 * a toast. The fragment is registered with RebateApplyDispatcher while its view exists, and each
 * notification reloads the list in Default state.
 */
package com.ixtalor.sdk.ui.rebate;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewRefreshState;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.model.RebateApplyList;
import com.ixtalor.sdk.ui.msg.PagedListFragment;

import java.util.List;

/**
 * 返利列表（菜单的“返利”页）：status 0 可申请、3 被驳回可重新申请，点击打开 RebateApplyFragment；
 * 申请提交后经 RebateApplyDispatcher 通知，列表重新加载。
 */
public class RebateListFragment extends PagedListFragment<RebateApplyList> {
    /**
     * Indexed by status: 0 申请, 1 审核中, 2 已通过, 3 重新申请; other values get no label.
     */
    private static final String[] STATUS_TEXT = {"申请", "审核中", "已通过", "重新申请"};

    private FrameLayout containerView;

    /**
     * Kept as one field so unregister removes the same instance that was registered.
     */
    private final Runnable onApplyResult = new Runnable() {
        @Override
        public void run() {
            // Default state replaces the rows and, if the reply is empty, shows the empty view.
            reload(ViewRefreshState.Default);
        }
    };

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_rebate_list";
    }

    @Override
    protected void initView(View view) {
        // super comes first because it binds the list and refresh views that reload relies on.
        super.initView(view);
        containerView = findViewById(view, "rebate_list_container");
        // Paired with the unregister in onDestroyView, so only a fragment with a live view reacts
        // to submissions.
        RebateApplyDispatcher.with().register(onApplyResult);
    }

    @Override
    public void onDestroyView() {
        RebateApplyDispatcher.with().unregister(onApplyResult);
        super.onDestroyView();
    }

    @Override
    protected String getUrl() {
        return HostConstants.getRebateList;
    }

    @Override
    protected ResultBody<List<RebateApplyList>> parse(String rawResult) throws Throwable {
        return RebateApplyList.format(rawResult);
    }

    @Override
    protected String getItemLayoutName() {
        return "xt_item_rebate";
    }

    @Override
    protected void bindItem(View row, RebateApplyList item) {
        ((TextView) ResHelper.findViewById(row, "xt_item_rebate_game")).setText(item.getGameName());
        ((TextView) ResHelper.findViewById(row, "xt_item_rebate_info"))
                .setText(String.format("小号：%s  区服：%s", item.getNickname(), item.getGameServer()));
        ((TextView) ResHelper.findViewById(row, "xt_item_rebate_money"))
                .setText(String.format("充值金额：%s元", item.getRechargeMoney()));
        TextView action = ResHelper.findViewById(row, "xt_item_rebate_action");
        int status = item.getStatus();
        // Example: status 3 gives 重新申请 with the action enabled, status 2 gives 已通过 disabled, and 7
        // or -1 gives an empty, disabled label.
        action.setText(status >= 0 && status < STATUS_TEXT.length ? STATUS_TEXT[status] : "");
        action.setEnabled(isApplicable(status));
    }

    @Override
    protected void onItemClick(RebateApplyList item) {
        if (isApplicable(item.getStatus())) {
            // reapply is true only for status 3.
            showRebateApply(item, item.getStatus() == 3);
        } else {
            // Status 1 shows that review is pending; 2 and any other non-applicable value show
            // that the rebate was issued.
            ToastHelper.show(item.getStatus() == 1 ? "申请审核中，请耐心等待" : "该返利已发放");
        }
    }

    @Override
    protected String getEmptyText() {
        return "暂无可申请的返利";
    }

    private static boolean isApplicable(int status) {
        return status == 0 || status == 3;
    }

    /**
     * 在本页容器中打开返利申请表单，被驳回的记录按重新申请提交（发送 bt_id）
     */
    private void showRebateApply(RebateApplyList item, boolean reapply) {
        // Clears any form left from an earlier click before showing the new one.
        containerView.removeAllViews();
        containerView.setVisibility(View.VISIBLE);

        RebateApplyFragment fragment = new RebateApplyFragment();
        fragment.setArguments(RebateApplyFragment.toBundle(item, reapply));
        // Back empties and hides the container, revealing the list underneath again.
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                containerView.removeAllViews();
                containerView.setVisibility(View.GONE);
            }
        });

        // commitAllowingStateLoss lets the click commit even after the state has been saved, where
        // commit would throw.
        getChildFragmentManager()
                .beginTransaction()
                .replace(containerView.getId(), fragment)
                .commitAllowingStateLoss();
    }
}
