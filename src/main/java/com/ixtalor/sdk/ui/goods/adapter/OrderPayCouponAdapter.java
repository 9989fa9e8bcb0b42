/*
 * Backs a list of coupons in which at most one can be selected. The selection is stored on each
 * coupon object through setSelected, and getView and getSelected read it back from the items.
 * setData replaces the items, addData appends, and clear empties the list. Each of these calls
 * notifyDataSetChanged so the list redraws. Taps are meant to go through setCouponSelectStatus,
 * which toggles the tapped coupon and deselects all the others.
 */
package com.ixtalor.sdk.ui.goods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.GameRechargeUseCoupon;

import java.util.ArrayList;
import java.util.List;

public class OrderPayCouponAdapter extends BaseAdapter {
    private final List<GameRechargeUseCoupon> currentList = new ArrayList<>();

    /**
     * Copies the references, so the selection flags later set here also change the caller's coupon
     * objects. A null list makes addAll throw.
     */
    public void setData(List<GameRechargeUseCoupon> list) {
        this.currentList.clear();
        this.currentList.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * Appends without changing the existing selection. Duplicates are kept.
     */
    public void addData(List<GameRechargeUseCoupon> list) {
        this.currentList.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public GameRechargeUseCoupon getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not stable once setData or addData changes the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        GameRechargeUseCoupon coupon = currentList.get(position);
        OrderPayCouponAdapter.ViewHolder holder;
        // A new row is inflated only when there is no recycled view. The holder is stored in the
        // view's tag so later passes skip the lookups.
        if (convertView == null) {
            holder = new OrderPayCouponAdapter.ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final int layout = ResHelper.getLayout(context, "xt_item_order_coupon");
            convertView = inflater.inflate(layout, null);
            holder.xt_root_layout = ResHelper.findViewById(convertView, "xt_root_layout");
            holder.xt_tv_coupon_name = ResHelper.findViewById(convertView, "xt_tv_coupon_name");
            holder.xt_iv_check_tag = ResHelper.findViewById(convertView, "xt_iv_check_tag");
            convertView.setTag(holder);
        } else {
            holder = (OrderPayCouponAdapter.ViewHolder) convertView.getTag();
        }

        // Both branches set the color and the icon, because a recycled row still carries the
        // previous item's look.
        if (coupon.isSelected()) {
            holder.xt_tv_coupon_name.setTextColor(ResHelper.getColor(context, "xt_color_forget_password"));
            holder.xt_iv_check_tag.setImageResource(ResHelper.getDrawable(context, "xt_wallet_pay_type_check"));
        } else {
            holder.xt_tv_coupon_name.setTextColor(ResHelper.getColor(context, "xt_color_login_normal"));
            holder.xt_iv_check_tag.setImageResource(ResHelper.getDrawable(context, "xt_wallet_pay_type_normal"));
        }
        holder.xt_tv_coupon_name.setText(coupon.getName());
        return convertView;
    }

    public void setCouponSelectStatus(int position) {
        setCouponSelectStatus(position, null);
    }

    public void setCouponSelectStatus(int position, Runnable runnable) {
        LogHelper.e("选择优惠券" + position);
        // An empty list does nothing, with no redraw and no runnable. A position at or past the
        // size leaves the selection unchanged but still redraws and runs the runnable. A negative
        // position throws from get.
        if (!currentList.isEmpty()) {
            if (currentList.size() > position) {
                for (int i = 0; i < currentList.size(); i++) {
                    //选中状态再点击是未选择
                    if (currentList.get(position).isSelected()) {
                        currentList.get(i).setSelected(false);
                    } else {
                        currentList.get(i).setSelected(i == position);
                    }
                }
            }
            this.notifyDataSetChanged();
            if (runnable != null)
                runnable.run();
        }
    }

    /**
     * Returns the first selected coupon, or null if there is none or the list is empty.
     */
    public GameRechargeUseCoupon getSelected() {
        if (!currentList.isEmpty()) {
            for (GameRechargeUseCoupon coupon : currentList) {
                if (coupon.isSelected()) {
                    return coupon;
                }
            }
        }
        return null;
    }

    public void clear() {
        if (!currentList.isEmpty()) {
            currentList.clear();
        }
        // Notifies even when the list was already empty.
        this.notifyDataSetChanged();
    }

    public static class ViewHolder {
        public RelativeLayout xt_root_layout;
        public TextView xt_tv_coupon_name;
        public ImageView xt_iv_check_tag;
    }
}
