/*
 * Turns an activity-list response into ActiveList rows and lets each row travel through a Parcel.
 * Every field and its parcel order come from MsgItem, so this class only supplies the constructors
 * and the Creator.
 */
package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 活动列表的一行（getSysActivity 的 data.list[]）：{id, title, image, content, create_time, is_read}，content 为活动正文
 */
public class ActiveList extends MsgItem {

    /**
     * Delegates to DataBody.list. A code other than 1 yields a result with no data. Code 1 yields
     * a list, which is empty when data or data.list is absent.
     */
    public static ResultBody<List<ActiveList>> format(String json) throws JSONException {
        return DataBody.list(json, new DataBody.Item<ActiveList>() {
            @Override
            public ActiveList parse(JSONObject o) {
                return new ActiveList(o);
            }
        });
    }

    private ActiveList(JSONObject o) {
        super(o);
    }

    protected ActiveList(Parcel in) {
        super(in);
    }

    /**
     * Rebuilds a row through the Parcel constructor, which reads the fields in the order
     * MsgItem.writeToParcel wrote them.
     */
    public static final Creator<ActiveList> CREATOR = new Creator<ActiveList>() {
        @Override
        public ActiveList createFromParcel(Parcel in) {
            return new ActiveList(in);
        }

        @Override
        public ActiveList[] newArray(int size) {
            return new ActiveList[size];
        }
    };
}
