package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 公告列表的一行（getMessageList 的 data.list[]）：{id, title, content, create_time, is_read}
 */
public class NoticeList implements Parcelable {
    private int id;
    private String title;
    private String content;
    private String createTime;
    private int isRead;

    public static ResultBody<List<NoticeList>> format(String json) throws JSONException {
        return ListBody.format(json, new ListBody.Item<NoticeList>() {
            @Override
            public NoticeList parse(JSONObject o) {
                NoticeList n = new NoticeList();
                n.id = o.optInt("id");
                n.title = o.optString("title");
                n.content = o.optString("content");
                n.createTime = o.optString("create_time");
                n.isRead = o.optInt("is_read");
                return n;
            }
        });
    }

    private NoticeList() {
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

    public String getCreateTime() {
        return createTime;
    }

    public boolean isRead() {
        return isRead == 1;
    }

    public void setRead(boolean read) {
        isRead = read ? 1 : 0;
    }

    protected NoticeList(Parcel in) {
        id = in.readInt();
        title = in.readString();
        content = in.readString();
        createTime = in.readString();
        isRead = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(createTime);
        dest.writeInt(isRead);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
