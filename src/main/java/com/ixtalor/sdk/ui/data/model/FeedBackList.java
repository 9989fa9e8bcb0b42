package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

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
public class FeedBackList implements Parcelable {
    private int id;
    private String title;
    private String content;
    private String reply;
    private ArrayList<String> images = new ArrayList<>();
    private String createTime;
    private int isRead;

    public static ResultBody<List<FeedBackList>> format(String json) throws JSONException {
        return ListBody.format(json, new ListBody.Item<FeedBackList>() {
            @Override
            public FeedBackList parse(JSONObject o) {
                FeedBackList f = new FeedBackList();
                f.id = o.optInt("id");
                f.title = o.optString("title");
                f.content = o.optString("content");
                f.reply = o.optString("reply");
                JSONArray array = o.optJSONArray("images");
                for (int i = 0; array != null && i < array.length(); i++) {
                    f.images.add(array.optString(i));
                }
                f.createTime = o.optString("create_time");
                f.isRead = o.optInt("is_read");
                return f;
            }
        });
    }

    private FeedBackList() {
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getReply() {
        return reply;
    }

    /** 回复附带的图片地址，没有时为空列表 */
    public ArrayList<String> getImages() {
        return images;
    }

    public String getCreateTime() {
        return createTime;
    }

    public boolean isRead() {
        return isRead == 1;
    }

    public void setRead(boolean read) {
        isRead = read ? 1 : 0;
    }

    protected FeedBackList(Parcel in) {
        id = in.readInt();
        title = in.readString();
        content = in.readString();
        reply = in.readString();
        in.readStringList(images);
        createTime = in.readString();
        isRead = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(reply);
        dest.writeStringList(images);
        dest.writeString(createTime);
        dest.writeInt(isRead);
    }

    @Override
    public int describeContents() {
        return 0;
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
