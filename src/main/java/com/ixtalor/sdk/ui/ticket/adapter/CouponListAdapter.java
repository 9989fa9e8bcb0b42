package com.ixtalor.sdk.ui.ticket.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.DateHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.CouponList;
import com.ixtalor.sdk.ui.data.model.TicketType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 优惠券列表。类型在加载数据前设置：未使用为正常样式，已使用/已过期为灰色并标注状态。
 */
public class CouponListAdapter extends BaseAdapter {

    private final List<CouponList> currentList = new ArrayList<>();
    private TicketType type = TicketType.UNUSED;

    public void setType(TicketType type) {
        this.type = type;
    }

    /**
     * @param isReplace true 替换（首次加载、刷新），false 追加（加载更多）
     */
    public void setDataChanged(List<CouponList> list, boolean isReplace) {
        if (isReplace) {
            currentList.clear();
        }
        if (list != null) {
            currentList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public CouponList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(ResHelper.getLayout(parent.getContext(), "xt_item_coupon"), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CouponList coupon = getItem(position);
        holder.amount.setText(coupon.getAmount());
        holder.name.setText(coupon.getName());
        holder.condition.setText(coupon.getCondition());
        holder.time.setText(String.format("%s 至 %s", date(coupon.getStartTime(), "yyyy-MM-dd"), date(coupon.getEndTime(), "yyyy-MM-dd")));
        // 不可用的券整行置灰（enabled=false 由布局中的颜色选择器显示为灰色）
        boolean usable = type == TicketType.UNUSED;
        holder.amount.setEnabled(usable);
        holder.name.setEnabled(usable);
        holder.state.setVisibility(usable ? View.GONE : View.VISIBLE);
        holder.state.setText(type == TicketType.USED ? "已使用" : "已过期");
        return convertView;
    }

    /** 时间戳（秒或毫秒）按格式显示，非时间戳原样显示 */
    private static String date(String timestamp, String pattern) {
        Date date = DateHelper.findDateByTimestamp(timestamp);
        return date != null ? DateHelper.formatDate(date, pattern) : timestamp;
    }

    private static class ViewHolder {
        final TextView amount;
        final TextView name;
        final TextView condition;
        final TextView time;
        final TextView state;

        ViewHolder(View row) {
            amount = (TextView) ResHelper.findViewById(row, "xt_tv_coupon_amount");
            name = (TextView) ResHelper.findViewById(row, "xt_tv_coupon_name");
            condition = (TextView) ResHelper.findViewById(row, "xt_tv_coupon_condition");
            time = (TextView) ResHelper.findViewById(row, "xt_tv_coupon_time");
            state = (TextView) ResHelper.findViewById(row, "xt_tv_coupon_state");
        }
    }
}
