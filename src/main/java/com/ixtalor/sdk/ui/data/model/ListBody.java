package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表接口的通用解析：data = {"list":[..]}。code 1 时列表不为 null（缺少 list 视为空），其他 code 不带数据。
 */
final class ListBody {

    interface Item<T> {
        T parse(JSONObject json);
    }

    static <T> ResultBody<List<T>> format(String json, Item<T> item) throws JSONException {
        JSONObject obj = new JSONObject(json);
        int code = obj.optInt("code");
        String msg = obj.optString("msg");
        if (code != 1) {
            return ResultBody.create(code, msg);
        }
        JSONObject data = obj.optJSONObject("data");
        JSONArray array = data != null ? data.optJSONArray("list") : null;
        List<T> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject element = array.optJSONObject(i);
            if (element != null) list.add(item.parse(element));
        }
        return ResultBody.create(list, code, msg);
    }

    private ListBody() {
    }
}
