package com.ixtalor.sdk.ui.wallet.adapter;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 钱包明细筛选条件：first 为显示文字，second 为请求参数 code。
 */
public class WalletRecordTypeAdapter extends BaseAdapter {

    private final List<Pair<String, String>> currentList = new ArrayList<>();

    public WalletRecordTypeAdapter() {
        currentList.add(Pair.create("全部", "all"));
        currentList.add(Pair.create("充值", "recharge"));
        currentList.add(Pair.create("消费", "spend"));
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public Pair<String, String> getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(ResHelper.getLayout(parent.getContext(), "xt_item_wallet_type"), parent, false);
        }
        TextView label = (TextView) ResHelper.findViewById(convertView, "xt_tv_wallet_type");
        label.setText(getItem(position).first);
        return convertView;
    }
}
