package com.ixtalor.sdk.ui.data.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口返回的统一结构 {"code","msg","data"}，code 1 为成功。
 */
public class ResultBody<T> {
    private final int code;
    private final String msg;
    private final T data;

    private ResultBody(T data, int code, String msg) {
        this.data = data;
        this.code = code;
        this.msg = msg;
    }

    public static <T> ResultBody<T> create(T data, int code, String msg) {
        return new ResultBody<>(data, code, msg);
    }

    public static <T> ResultBody<T> create(int code, String msg) {
        return new ResultBody<>(null, code, msg);
    }

    /**
     * 只解析 code 和 msg，data 保留为原始字符串（没有时为 null）。
     */
    @SuppressWarnings("unchecked")
    public static <T> ResultBody<T> format(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        String data = obj.has("data") && !obj.isNull("data") ? obj.optString("data") : null;
        return new ResultBody<>((T) data, obj.optInt("code"), obj.optString("msg"));
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
