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

    public static ResultBody<NoticeDetail> format(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        JSONObject data = obj.optJSONObject("data");
        if (data == null) {
            return ResultBody.create(obj.optInt("code"), obj.optString("msg"));
        }
        NoticeDetail d = new NoticeDetail();
        d.title = data.optString("title");
        d.createTime = data.optString("create_time");
        d.content = data.optString("content");
        return ResultBody.create(d, obj.optInt("code"), obj.optString("msg"));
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
