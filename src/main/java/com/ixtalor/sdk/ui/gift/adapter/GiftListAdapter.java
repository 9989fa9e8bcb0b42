package com.ixtalor.sdk.ui.gift.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseListAdapter;
import com.ixtalor.sdk.core.image.ImageManagerImpl;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.model.GiftBean;

/**
 * 我的礼包列表的共用行（xt_item_my_gift）：图标、礼包名、游戏名、礼包码、有效期。可使用的礼包可复制礼包码。
 */
abstract class GiftListAdapter extends BaseListAdapter<GiftBean, GiftListAdapter.ViewHolder> {

    private final boolean usable;

    GiftListAdapter(boolean usable) {
        super("xt_item_my_gift");
        this.usable = usable;
    }

    @Override
    protected ViewHolder createHolder(View row) {
        return new ViewHolder(row);
    }

    @Override
    protected void bindView(ViewHolder holder, final GiftBean gift) {
        if (TextHelper.isNotEmpty(gift.getGame_icon())) {
            ImageManagerImpl.with().bind(holder.icon, gift.getGame_icon(), ApplicationWrapper.getImageDefaultOption());
        } else {
            holder.icon.setImageResource(ResHelper.getDrawable(holder.icon.getContext(), "xt_icon_sdk_logo"));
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
    }

    static class ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView gameName;
        final TextView key;
        final TextView time;
        final View copy;

        ViewHolder(View row) {
            icon = ResHelper.findViewById(row, "xt_iv_gift_icon");
            name = ResHelper.findViewById(row, "xt_tv_gift_name");
            gameName = ResHelper.findViewById(row, "xt_tv_game_name");
            key = ResHelper.findViewById(row, "xt_tv_gift_key");
            time = ResHelper.findViewById(row, "xt_tv_gift_time");
            copy = ResHelper.findViewById(row, "xt_tv_gift_copy");
        }
    }
}
