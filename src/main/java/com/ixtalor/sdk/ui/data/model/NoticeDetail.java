/*
 * Parses a notice-detail response into title, creation time and content. The object is filled only
 * inside format, because its fields are private and have no setters.
 */
package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告详情 {title, create_time, content}；content 是要加载的网页地址。
 */
public class NoticeDetail {
    private String title;
    private String createTime;
    private String content;

    /**
     * Uses DataBody.object, so a data object is parsed even when code is not 1. A missing data
     * object hands null to ResultBody.create as the data.
     */
    public static ResultBody<NoticeDetail> format(String json) throws JSONException {
        return DataBody.object(json, new DataBody.Item<NoticeDetail>() {
            @Override
            public NoticeDetail parse(JSONObject data) {
                NoticeDetail d = new NoticeDetail();
                d.title = data.optString("title");
                d.createTime = data.optString("create_time");
                d.content = data.optString("content");
                return d;
            }
        });
    }

    public String getTitle() {
        return title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }
}
