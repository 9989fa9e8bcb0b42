/*
 * Fixed filter list of three label and code pairs, bound into single-TextView rows.
 */
package com.ixtalor.sdk.ui.wallet.adapter;

import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseListAdapter;
import com.ixtalor.sdk.core.util.ResHelper;

import java.util.Arrays;

/**
 * 钱包明细筛选条件：first 为显示文字，second 为请求参数 code。
 */
public class WalletRecordTypeAdapter extends BaseListAdapter<Pair<String, String>, TextView> {

    public WalletRecordTypeAdapter() {
        super("xt_item_wallet_type");
        // Loaded once in the constructor with replace set to true; callers read second (all,
        // recharge or spend) as the request code.
        setDataChanged(Arrays.asList(Pair.create("全部", "all"), Pair.create("充值", "recharge"), Pair.create("消费", "spend")), true);
    }

    @Override
    protected TextView createHolder(View row) {
        // The label TextView itself is the holder.
        return ResHelper.findViewById(row, "xt_tv_wallet_type");
    }

    @Override
    protected void bindView(TextView label, Pair<String, String> item) {
        label.setText(item.first);
    }
}
