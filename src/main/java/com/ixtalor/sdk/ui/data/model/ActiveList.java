package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 活动列表的一行（getSysActivity 的 data.list[]）：{id, title, image, content, create_time, is_read}，content 为活动正文
 */
public class ActiveList implements Parcelable {
    private int id;
    private String title;
    private String image;
    private String content;
    private String createTime;
    private int isRead;

    public static ResultBody<List<ActiveList>> format(String json) throws JSONException {
        return ListBody.format(json, new ListBody.Item<ActiveList>() {
            @Override
            public ActiveList parse(JSONObject o) {
                ActiveList n = new ActiveList();
                n.id = o.optInt("id");
                n.title = o.optString("title");
                n.image = o.optString("image");
                n.content = o.optString("content");
                n.createTime = o.optString("create_time");
                n.isRead = o.optInt("is_read");
                return n;
            }
        });
    }

    private ActiveList() {
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** 活动图片地址，可能为空 */
    public String getImage() {
        return image;
    }

    public String getContent() {
        return content;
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

    protected ActiveList(Parcel in) {
        id = in.readInt();
        title = in.readString();
        image = in.readString();
        content = in.readString();
        createTime = in.readString();
        isRead = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(image);
        dest.writeString(content);
        dest.writeString(createTime);
        dest.writeInt(isRead);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
