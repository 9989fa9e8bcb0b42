/*
 * Holds one payment portion: a method code, an amount and an optional ticket id. toConverter
 * serializes a map of these portions into a JSON array string. Instances come from create, or from
 * the no-argument constructor plus setters.
 */
package com.ixtalor.sdk.ui.data.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 支付明细的一项 {pay_code, pay_amount, id}；id 只有代金券 / 优惠券才有。
 */
public class OrderPayMerged {
    private String payCode;
    private String payAmount;
    private String id;

    public OrderPayMerged() {
    }

    public static OrderPayMerged create(String payCode, String payAmount) {
        // Leaves id null, which keeps the "id" key out of the serialized item.
        return create(payCode, payAmount, null);
    }

    public static OrderPayMerged create(String payCode, String payAmount, String id) {
        OrderPayMerged merged = new OrderPayMerged();
        merged.payCode = payCode;
        merged.payAmount = payAmount;
        merged.id = id;
        return merged;
    }

    /**
     * 转为 payOrderNew 的 payList 参数：[{"pay_code","pay_amount","id"}, ...]
     */
    public static String toConverter(Map<String, OrderPayMerged> map) {
        JSONArray array = new JSONArray();
        try {
            // Only the map's values are written, in the map's own iteration order; the keys are
            // ignored.
            for (OrderPayMerged merged : map.values()) {
                JSONObject item = new JSONObject();
                // JSONObject.put with a null value removes the key, so a null payCode or payAmount
                // leaves that key out of the item.
                item.put("pay_code", merged.payCode);
                item.put("pay_amount", merged.payAmount);
                if (merged.id != null) item.put("id", merged.id);
                array.put(item);
            }
        } catch (JSONException ignored) {
        }
        // The array is serialized after the loop, so if put ever threw, the items already added
        // are still returned.
        return array.toString();
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }
}
