/*
 * Turns a notice-list response into NoticeList rows that can pass through a Parcel. It adds no
 * fields, so MsgItem defines both the JSON keys and the parcel layout.
 */
package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 公告列表的一行（getMessageList 的 data.list[]）：{id, title, content, create_time, is_read}
 */
public class NoticeList extends MsgItem {

    /**
     * Rows exist only when code is 1. A missing list gives an empty list, and non-object elements
     * are skipped.
     */
    public static ResultBody<List<NoticeList>> format(String json) throws JSONException {
        return DataBody.list(json, new DataBody.Item<NoticeList>() {
            @Override
            public NoticeList parse(JSONObject o) {
                return new NoticeList(o);
            }
        });
    }

    private NoticeList(JSONObject o) {
        super(o);
    }

    protected NoticeList(Parcel in) {
        super(in);
    }

    /**
     * Rebuilds rows through the Parcel constructor, matching MsgItem's write order.
     */
    public static final Creator<NoticeList> CREATOR = new Creator<NoticeList>() {
        @Override
        public NoticeList createFromParcel(Parcel in) {
            return new NoticeList(in);
        }

        @Override
        public NoticeList[] newArray(int size) {
            return new NoticeList[size];
        }
    };
}
