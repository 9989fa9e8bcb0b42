package com.ixtalor.sdk.ui.ticket;

import android.view.View;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;

/**
 * 卡券面板：带返回的标题栏，内容为优惠券列表（CouponListFragment 的未使用/已使用/已过期三个标签）。
 */
public class TicketListFragment extends BaseFragment {

    private Runnable onBackCallback;

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_ticket_list";
    }

    @Override
    protected void initView(View view) {
        MaterialToolBar toolBar = findViewById(view, "ticket_list_toolbar");
        toolBar.setTitleSize(16f);
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // 事务异步执行，届时本页视图已创建，容器可以找到
        getChildFragmentManager().beginTransaction()
                .replace(ResHelper.getId(getActivity(), "ticket_list_container"), new CouponListFragment())
                .commitAllowingStateLoss();
    }
}
