/*
 * Panel with a back toolbar that hosts a CouponListFragment in ticket_list_container.
 */
package com.ixtalor.sdk.ui.ticket;

import android.view.View;

import com.ixtalor.sdk.core.base.BasePanelFragment;
import com.ixtalor.sdk.core.util.ResHelper;

/**
 * 卡券面板：带返回的标题栏，内容为优惠券列表（CouponListFragment 的未使用/已使用/已过期三个标签）。
 */
public class TicketListFragment extends BasePanelFragment {

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_ticket_list";
    }

    @Override
    protected void initView(View view) {
        // Only the toolbar is set up here; the content comes from the child fragment that initData
        // adds.
        initToolBar(view, "ticket_list_toolbar");
    }

    @Override
    protected void initData() {
        // 事务异步执行，届时本页视图已创建，容器可以找到
        getChildFragmentManager().beginTransaction()
                .replace(ResHelper.getId(getActivity(), "ticket_list_container"), new CouponListFragment())
                .commitAllowingStateLoss();
    }
}
