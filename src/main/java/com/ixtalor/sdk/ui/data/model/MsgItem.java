/*
 * Base for message-center rows. It reads the shared id, title, content, creation time and read
 * flag from JSON or from a Parcel, and writes them back in the same order. Subclasses call one of
 * the two constructors. When a subclass adds fields, it overrides writeToParcel, calls super
 * first, then writes its own fields.
 */
package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 消息中心列表一行的共同部分（公告、活动、回复）：{id, title, content, create_time, is_read}
 */
public abstract class MsgItem implements Parcelable {
    private final int id;
    private final String title;
    private final String content;
    private final String createTime;
    /**
     * Not final because setRead changes it. Any value other than 1, such as 0 or 2 from the
     * server, reads as unread.
     */
    private int isRead;

    MsgItem(JSONObject o) {
        id = o.optInt("id");
        title = o.optString("title");
        content = o.optString("content");
        createTime = o.optString("create_time");
        isRead = o.optInt("is_read");
    }

    /**
     * Reads in exactly the order writeToParcel writes. Changing one without the other misaligns
     * every subclass's own fields that follow.
     */
    MsgItem(Parcel in) {
        id = in.readInt();
        title = in.readString();
        content = in.readString();
        createTime = in.readString();
        isRead = in.readInt();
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
        // Normalizes to 1 or 0, so after a call the stored value is always one of those two.
        isRead = read ? 1 : 0;
    }

    /** 子类先写这些共同字段，再写自己的 */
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
}
