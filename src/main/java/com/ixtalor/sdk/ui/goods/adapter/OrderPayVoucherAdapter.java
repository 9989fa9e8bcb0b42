/*
 * Backs a list of vouchers with the same single-select toggle used for coupons. The selection
 * lives on each voucher object, and each row's text and icon are drawn from it. setData, addData,
 * clear and resetSelectStatus change the items or their flags and then notify the list to redraw.
 * Each row is labelled from the voucher's surplus balance.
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

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.GameRechargeUseVoucher;

import java.util.ArrayList;
import java.util.List;

public class OrderPayVoucherAdapter extends BaseAdapter {
    private final List<GameRechargeUseVoucher> currentList = new ArrayList<>();

    /**
     * The isEmpty check does not change the result, because clearing an empty list is a no-op.
     * Only references are copied, so selection flags are set on the caller's voucher objects.
     */
    public void setData(List<GameRechargeUseVoucher> list) {
        if (!currentList.isEmpty()) {
            currentList.clear();
        }
        currentList.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * Appends and keeps any current selection and any duplicates.
     */
    public void addData(List<GameRechargeUseVoucher> list) {
        this.currentList.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public GameRechargeUseVoucher getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position-based ids change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        GameRechargeUseVoucher voucher = currentList.get(position);
        ViewHolder holder;
        // Inflates and caches the four views only for a fresh row, and reuses the tagged holder
        // otherwise.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            final int layout = ResHelper.getLayout(context, "xt_item_order_voucher");
            convertView = inflater.inflate(layout, null);
            holder.xt_root_layout = ResHelper.findViewById(convertView, "xt_root_layout");
            holder.xt_text_view = ResHelper.findViewById(convertView, "xt_text_view");
            holder.xt_tv_voucher_name = ResHelper.findViewById(convertView, "xt_tv_voucher_name");
            holder.xt_iv_check_tag = ResHelper.findViewById(convertView, "xt_iv_check_tag");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both text views and the icon are set in each branch, so recycled rows do not keep
        // another voucher's state.
        if (voucher.isSelected()) {
            holder.xt_text_view.setTextColor(ResHelper.getColor(context, "xt_color_forget_password"));
            holder.xt_tv_voucher_name.setTextColor(ResHelper.getColor(context, "xt_color_forget_password"));
            holder.xt_iv_check_tag.setImageResource(ResHelper.getDrawable(context, "xt_wallet_pay_type_check"));
        } else {
            holder.xt_text_view.setTextColor(ResHelper.getColor(context, "xt_color_login_normal"));
            holder.xt_tv_voucher_name.setTextColor(ResHelper.getColor(context, "xt_color_login_normal"));
            holder.xt_iv_check_tag.setImageResource(ResHelper.getDrawable(context, "xt_wallet_pay_type_normal"));
        }
        // The balance fills the %s placeholder, so a balance of 5 gives "5元代金券".
        holder.xt_tv_voucher_name.setText(String.format("%s元代金券", voucher.getSurplusBalance()));
        return convertView;
    }

    public void setVoucherSelectStatus(int position, Runnable callback) {
        // An empty list is a no-op. A position at or past the size redraws and runs the callback
        // without changing any flag. A negative position throws.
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
            if (callback != null)
                callback.run();
        }
    }

    /**
     * Returns the first selected voucher, or null.
     */
    public GameRechargeUseVoucher getSelected() {
        if (!currentList.isEmpty()) {
            for (GameRechargeUseVoucher voucher : currentList) {
                if (voucher.isSelected()) {
                    return voucher;
                }
            }
        }
        return null;
    }

    public void clear() {
        if (!currentList.isEmpty()) {
            currentList.clear();
        }
        // Notifies even when nothing was removed.
        this.notifyDataSetChanged();
    }

    /**
     * Deselects every voucher without running any callback. An empty list just redraws.
     */
    public void resetSelectStatus() {
        for (int i = 0; i < currentList.size(); i++) {
            currentList.get(i).setSelected(false);
        }
        this.notifyDataSetChanged();
    }

    public static class ViewHolder {
        public RelativeLayout xt_root_layout;
        public TextView xt_tv_voucher_name;
        public ImageView xt_iv_check_tag;
        public TextView xt_text_view;
    }
}
