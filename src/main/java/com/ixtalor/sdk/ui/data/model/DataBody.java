/*
 * Shared parsing for responses shaped {"code","msg","data"}. Each model class hands in a
 * DataBody.Item that turns one JSON object into its type, and these helpers decide when that item
 * runs. object parses data whenever it is present, success parses only on code 1, and list builds
 * on success to parse data.list row by row. Malformed outer JSON throws JSONException from the
 * JSONObject constructor.
 */
package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 接口返回 {"code","msg","data"} 的 data 部分的通用解析。
 */
final class DataBody {

    /**
     * Callback that converts one JSON object into a model; the helpers in this class only ever
     * call it with a non-null object.
     */
    interface Item<T> {
        T parse(JSONObject json);
    }

    /**
     * data 是一个对象：有 data 时（不论 code）交给 item 解析，没有时只带 code 和 msg。
     */
    static <T> ResultBody<T> object(String json, Item<T> item) throws JSONException {
        JSONObject obj = new JSONObject(json);
        JSONObject data = obj.optJSONObject("data");
        // The result can carry parsed data even when code is not 1, so callers decide from the
        // code whether to use it. For example, code 0 with a data object present still runs the
        // item.
        return ResultBody.create(data != null ? item.parse(data) : null, obj.optInt("code"), obj.optString("msg"));
    }

    /**
     * code 1 时把 data（缺少时为空对象）交给 item 解析，其他 code 不带数据。
     */
    static <T> ResultBody<T> success(String json, Item<T> item) throws JSONException {
        JSONObject obj = new JSONObject(json);
        int code = obj.optInt("code");
        String msg = obj.optString("msg");
        // Anything but exactly 1 returns without data, including a missing code, which optInt
        // reads as 0.
        if (code != 1) {
            return ResultBody.create(code, msg);
        }
        JSONObject data = obj.optJSONObject("data");
        // Substituting an empty object means the item never sees null, so list parsing returns an
        // empty list rather than failing.
        return ResultBody.create(item.parse(data != null ? data : new JSONObject()), code, msg);
    }

    /**
     * 列表接口：data = {"list":[..]}。code 1 时列表不为 null（缺少 list 视为空），其他 code 不带数据。
     */
    static <T> ResultBody<List<T>> list(String json, final Item<T> item) throws JSONException {
        // Adapts a row parser into a parser for the whole data object; item is final so the
        // anonymous class can capture it.
        return success(json, new Item<List<T>>() {
            @Override
            public List<T> parse(JSONObject data) {
                return list(data, item);
            }
        });
    }

    /**
     * data.list 的各行（不是对象的元素跳过），缺少 list 时为空列表
     */
    static <T> List<T> list(JSONObject data, Item<T> item) {
        JSONArray array = data.optJSONArray("list");
        List<T> list = new ArrayList<>();
        // The null check sits in the loop condition, so a missing or non-array list gives zero
        // iterations and an empty result.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject element = array.optJSONObject(i);
            // Example: the list [{"id":1}, 5, {"id":2}] gives two rows. The 5 is dropped because
            // optJSONObject returns null for it.
            if (element != null) list.add(item.parse(element));
        }
        return list;
    }

    private DataBody() {
    }
}
