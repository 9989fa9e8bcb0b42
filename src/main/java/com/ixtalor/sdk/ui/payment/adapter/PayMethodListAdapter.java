/*
 * Backs a list of payment methods, each row showing an icon, a title and a checked or unchecked
 * drawable. setDataChanged replaces the rows and addData appends one. setItemCheck leaves exactly
 * the given position checked. Each of these redraws the list through notifyDataSetChanged.
 * getSelected returns the checked method, or the first one when none is checked.
 */
package com.ixtalor.sdk.ui.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.PayMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PayMethodListAdapter extends BaseAdapter {
    private final List<PayMethod> currentList = new ArrayList<>();

    public void setDataChanged(PayMethod... dataChanged) {
        setDataChanged(Arrays.asList(dataChanged));
    }

    /**
     * Replaces the whole contents rather than merging. For example, with 3 rows, passing 2 methods
     * leaves exactly those 2.
     */
    public void setDataChanged(List<PayMethod> dataChanged) {
        if (!currentList.isEmpty()) {
            currentList.clear();
        }
        currentList.addAll(dataChanged);
        notifyDataSetChanged();
    }

    public void addData(PayMethod payMethod) {
        currentList.add(payMethod);
        notifyDataSetChanged();
    }

    /**
     * A position outside 0..size-1 clears every check, and getSelected then falls back to the
     * first row.
     */
    public void setItemCheck(int position) {
        for (int i = 0; i < currentList.size(); i++) {
            final PayMethod item = currentList.get(i);
            item.setChecked(i == position);
        }
        notifyDataSetChanged();
    }

    public PayMethod getSelected() {
        for (PayMethod payMethod : currentList) {
            if (payMethod.isChecked()) {
                return payMethod;
            }
        }
        // Returns null only when the list is empty.
        return currentList.size() > 0 ? currentList.get(0) : null;
    }

    public List<PayMethod> getCurrentList() {
        // Returns the live list, so changes made through it show only after a later
        // notifyDataSetChanged.
        return currentList;
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public PayMethod getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        final PayMethod item = getItem(position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            // Inflates without a parent, and the view holder caches the three child views so
            // reused rows skip the lookups.
            convertView = inflater.inflate(ResHelper.getLayout(context, "xt_item_pay_method"), null);
            viewHolder = new ViewHolder();
            viewHolder.payMethodLogo = ResHelper.findViewById(convertView, "pay_method_logo");
            viewHolder.payMethodTitle = ResHelper.findViewById(convertView, "pay_method_title");
            viewHolder.payMethodCheck = ResHelper.findViewById(convertView, "pay_method_check");
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.payMethodLogo.setImageResource(item.getIcon());
        viewHolder.payMethodTitle.setText(item.getTitle());
        // Picks the drawable by name from the item's checked flag on every bind, because reused
        // rows may still show another item's state.
        final int checkedStatusResId = ResHelper.getDrawable(context, item.isChecked() ? "xt_pay_sel" : "xt_wallet_pay_type_normal");
        viewHolder.payMethodCheck.setImageResource(checkedStatusResId);
        return convertView;
    }

    public static class ViewHolder {
        private ImageView payMethodLogo;
        private TextView payMethodTitle;
        private ImageView payMethodCheck;
    }
}
