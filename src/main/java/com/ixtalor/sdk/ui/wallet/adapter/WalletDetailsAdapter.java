/*
 * Binds wallet records into holder views, showing the title, the formatted time and the amount
 * string as received.
 */
package com.ixtalor.sdk.ui.wallet.adapter;

import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseListAdapter;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.WalletRecordList;

/**
 * 跨区币明细：名称、时间、带符号的金额（收入与支出颜色不同）。
 */
public class WalletDetailsAdapter extends BaseListAdapter<WalletRecordList, WalletDetailsAdapter.ViewHolder> {

    public WalletDetailsAdapter() {
        super("xt_item_wallet_record");
    }

    @Override
    protected ViewHolder createHolder(View row) {
        return new ViewHolder(row);
    }

    @Override
    protected void bindView(ViewHolder holder, WalletRecordList record) {
        holder.title.setText(record.getTitle());
        // Pattern yyyy-MM-dd HH:mm, passed with the raw time to the inherited date helper.
        holder.time.setText(date(record.getCreateTime(), "yyyy-MM-dd HH:mm"));
        // The color comes from the string itself: "-20" uses xt_color_text, while "20" or "+20"
        // uses xt_color_primary. Both branches set a color, so a reused row never keeps the other
        // one.
        holder.amount.setText(record.getAmount());
        // 支出（负数）用普通文字色，收入用强调色
        holder.amount.setTextColor(ResHelper.getColor(holder.amount.getContext(),
                record.getAmount().startsWith("-") ? "xt_color_text" : "xt_color_primary"));
    }

    static class ViewHolder {
        final TextView title;
        final TextView time;
        final TextView amount;

        ViewHolder(View row) {
            title = ResHelper.findViewById(row, "xt_tv_record_title");
            time = ResHelper.findViewById(row, "xt_tv_record_time");
            amount = ResHelper.findViewById(row, "xt_tv_record_amount");
        }
    }
}
