package com.ixtalor.sdk.ui.msg;

import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;

/**
 * 消息列表行 xt_item_msg：标题、时间、未读圆点
 */
final class MsgItemBinder {

    static void bind(View row, String title, String time, boolean isRead) {
        ((TextView) ResHelper.findViewById(row, "xt_item_msg_title")).setText(title);
        ((TextView) ResHelper.findViewById(row, "xt_item_msg_time")).setText(time);
        ResHelper.findViewById(row, "xt_item_msg_unread").setVisibility(isRead ? View.INVISIBLE : View.VISIBLE);
    }

    private MsgItemBinder() {
    }
}
