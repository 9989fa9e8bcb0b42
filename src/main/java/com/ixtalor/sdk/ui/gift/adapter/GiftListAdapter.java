package com.ixtalor.sdk.ui.gift.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.image.ImageManagerImpl;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.DateHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.model.GiftBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的礼包列表的共用行（xt_item_my_gift）：图标、礼包名、游戏名、礼包码、有效期。可使用的礼包可复制礼包码。
 */
abstract class GiftListAdapter extends BaseAdapter {

    private final List<GiftBean> currentList = new ArrayList<>();
    private final boolean usable;

    GiftListAdapter(boolean usable) {
        this.usable = usable;
    }

    /**
     * @param isReplace true 替换（首次加载、刷新），false 追加（加载更多）
     */
    public void setDataChanged(List<GiftBean> list, boolean isReplace) {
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
    public GiftBean getItem(int position) {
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
                    .inflate(ResHelper.getLayout(parent.getContext(), "xt_item_my_gift"), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GiftBean gift = getItem(position);
        if (TextHelper.isNotEmpty(gift.getGame_icon())) {
            ImageManagerImpl.with().bind(holder.icon, gift.getGame_icon(), ApplicationWrapper.getImageDefaultOption());
        } else {
            holder.icon.setImageResource(ResHelper.getDrawable(parent.getContext(), "xt_icon_sdk_logo"));
        }
        holder.name.setText(gift.getName());
        holder.gameName.setText(gift.getGame_name());
        holder.key.setText(String.format("礼包码：%s", gift.getKey()));
        holder.time.setText(String.format("有效期：%s 至 %s", date(gift.getStarttime(), "yyyy-MM-dd"), date(gift.getEndtime(), "yyyy-MM-dd")));
        holder.name.setEnabled(usable);
        holder.copy.setVisibility(usable ? View.VISIBLE : View.GONE);
        holder.copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextHelper.plainText(gift.getKey(), new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("复制成功");
                    }
                });
            }
        });
        return convertView;
    }

    /** 时间戳（秒或毫秒）按格式显示，非时间戳原样显示 */
    private static String date(String timestamp, String pattern) {
        Date date = DateHelper.findDateByTimestamp(timestamp);
        return date != null ? DateHelper.formatDate(date, pattern) : timestamp;
    }

    private static class ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView gameName;
        final TextView key;
        final TextView time;
        final View copy;

        ViewHolder(View row) {
            icon = (ImageView) ResHelper.findViewById(row, "xt_iv_gift_icon");
            name = (TextView) ResHelper.findViewById(row, "xt_tv_gift_name");
            gameName = (TextView) ResHelper.findViewById(row, "xt_tv_game_name");
            key = (TextView) ResHelper.findViewById(row, "xt_tv_gift_key");
            time = (TextView) ResHelper.findViewById(row, "xt_tv_gift_time");
            copy = ResHelper.findViewById(row, "xt_tv_gift_copy");
        }
    }
}
