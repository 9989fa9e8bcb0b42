package com.ixtalor.sdk.ui.wallet.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.DateHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.WalletRecordList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 跨区币明细：名称、时间、带符号的金额（收入与支出颜色不同）。
 */
public class WalletDetailsAdapter extends BaseAdapter {

    private final List<WalletRecordList> currentList = new ArrayList<>();

    /**
     * @param isReplace true 替换，false 追加（加载更多）
     */
    public void setDataChanged(List<WalletRecordList> list, boolean isReplace) {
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
    public WalletRecordList getItem(int position) {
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
                    .inflate(ResHelper.getLayout(parent.getContext(), "xt_item_wallet_record"), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WalletRecordList record = getItem(position);
        holder.title.setText(record.getTitle());
        holder.time.setText(date(record.getCreateTime(), "yyyy-MM-dd HH:mm"));
        holder.amount.setText(record.getAmount());
        // 支出（负数）用普通文字色，收入用强调色
        holder.amount.setTextColor(ResHelper.getColor(parent.getContext(),
                record.getAmount().startsWith("-") ? "xt_color_text" : "xt_color_primary"));
        return convertView;
    }

    /** 时间戳（秒或毫秒）按格式显示，非时间戳原样显示 */
    private static String date(String timestamp, String pattern) {
        Date date = DateHelper.findDateByTimestamp(timestamp);
        return date != null ? DateHelper.formatDate(date, pattern) : timestamp;
    }

    private static class ViewHolder {
        final TextView title;
        final TextView time;
        final TextView amount;

        ViewHolder(View row) {
            title = (TextView) ResHelper.findViewById(row, "xt_tv_record_title");
            time = (TextView) ResHelper.findViewById(row, "xt_tv_record_time");
            amount = (TextView) ResHelper.findViewById(row, "xt_tv_record_amount");
        }
    }
}
