/*
 * Models one feedback row: the shared MsgItem fields plus the reply text and an ordered list of
 * image addresses. Rows are built from JSON by format and rebuilt from a Parcel by CREATOR.
 * writeToParcel and the Parcel constructor must keep the same order: common fields first, then
 * reply, then images.
 */
package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 回复列表的一行（getFeedBack 的 data.list[]）：
 * {id, title, content（玩家反馈）, reply（客服回复）, images（图片地址数组）, create_time, is_read}
 */
public class FeedBackList extends MsgItem {
    private final String reply;
    /**
     * Created empty at construction and filled in place by both constructors, so it is never null.
     */
    private final ArrayList<String> images = new ArrayList<>();

    public static ResultBody<List<FeedBackList>> format(String json) throws JSONException {
        return DataBody.list(json, new DataBody.Item<FeedBackList>() {
            @Override
            public FeedBackList parse(JSONObject o) {
                return new FeedBackList(o);
            }
        });
    }

    private FeedBackList(JSONObject o) {
        super(o);
        reply = o.optString("reply");
        // A missing images key leaves the list empty. Each element is read with optString, so a
        // non-string element is stored as its string form.
        JSONArray array = o.optJSONArray("images");
        for (int i = 0; array != null && i < array.length(); i++) {
            images.add(array.optString(i));
        }
    }

    public String getReply() {
        return reply;
    }

    /** 回复附带的图片地址，没有时为空列表 */
    public ArrayList<String> getImages() {
        // Returns the stored list itself rather than a copy, so changes made through it show up in
        // this row.
        return images;
    }

    protected FeedBackList(Parcel in) {
        super(in);
        reply = in.readString();
        // readStringList fills the list passed in, which is why images is created at field
        // initialization instead of being assigned here.
        in.readStringList(images);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(reply);
        dest.writeStringList(images);
    }

    public static final Creator<FeedBackList> CREATOR = new Creator<FeedBackList>() {
        @Override
        public FeedBackList createFromParcel(Parcel in) {
            return new FeedBackList(in);
        }

        @Override
        public FeedBackList[] newArray(int size) {
            return new FeedBackList[size];
        }
    };
}
