/*
 * Binds CouponList rows through a ViewHolder of five text views, styling them by the adapter-wide
 * type rather than by any field of the coupon.
 */
package com.ixtalor.sdk.ui.ticket.adapter;

import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseListAdapter;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.CouponList;
import com.ixtalor.sdk.ui.data.model.TicketType;

/**
 * 优惠券列表。类型在加载数据前设置：未使用为正常样式，已使用/已过期为灰色并标注状态。
 */
public class CouponListAdapter extends BaseListAdapter<CouponList, CouponListAdapter.ViewHolder> {

    /**
     * Applies to every row; setType does not refresh, so rows already shown keep the old style
     * until they are bound again.
     */
    private TicketType type = TicketType.UNUSED;

    public CouponListAdapter() {
        super("xt_item_coupon");
    }

    public void setType(TicketType type) {
        this.type = type;
    }

    @Override
    protected ViewHolder createHolder(View row) {
        return new ViewHolder(row);
    }

    @Override
    protected void bindView(ViewHolder holder, CouponList coupon) {
        holder.amount.setText(coupon.getAmount());
        holder.name.setText(coupon.getName());
        holder.condition.setText(coupon.getCondition());
        holder.time.setText(String.format("%s 至 %s", date(coupon.getStartTime(), "yyyy-MM-dd"), date(coupon.getEndTime(), "yyyy-MM-dd")));
        // 不可用的券整行置灰（enabled=false 由布局中的颜色选择器显示为灰色）
        boolean usable = type == TicketType.UNUSED;
        holder.amount.setEnabled(usable);
        holder.name.setEnabled(usable);
        // Visibility and enabled state are set on every bind because a reused row may carry the
        // previous style.
        holder.state.setVisibility(usable ? View.GONE : View.VISIBLE);
        holder.state.setText(type == TicketType.USED ? "已使用" : "已过期");
    }

    static class ViewHolder {
        final TextView amount;
        final TextView name;
        final TextView condition;
        final TextView time;
        final TextView state;

        ViewHolder(View row) {
            amount = ResHelper.findViewById(row, "xt_tv_coupon_amount");
            name = ResHelper.findViewById(row, "xt_tv_coupon_name");
            condition = ResHelper.findViewById(row, "xt_tv_coupon_condition");
            time = ResHelper.findViewById(row, "xt_tv_coupon_time");
            state = ResHelper.findViewById(row, "xt_tv_coupon_state");
        }
    }
}
