/*
 * Base for tickets offered at recharge time. It keeps the id read from JSON and a selection flag
 * that only the UI sets. The static parse wraps DataBody.success and DataBody.list, so each
 * subclass supplies just its count key and row parser.
 */
package com.ixtalor.sdk.ui.data.model;

import android.util.Pair;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 充值时可选用的券（优惠券、代金券）：{id, ...} 和界面上的选中状态。
 */
public abstract class RechargeTicket {
    private final int id;
    /*界面选中状态，不来自服务端*/
    private boolean selected;

    /**
     * Only id comes from the row here; subclasses read their own keys after calling this.
     */
    RechargeTicket(JSONObject o) {
        id = o.optInt("id");
    }

    /**
     * data = {countKey: int, "list":[..]}，结果为 (张数, 列表)。
     * code 1 时总是带数据，缺少 data 视为 0 张；缺少张数时取列表长度。
     */
    static <T extends RechargeTicket> ResultBody<Pair<Integer, List<T>>> parse(String json, final String countKey,
                                                                             final DataBody.Item<T> item) throws JSONException {
        return DataBody.success(json, new DataBody.Item<Pair<Integer, List<T>>>() {
            @Override
            public Pair<Integer, List<T>> parse(JSONObject data) {
                List<T> list = DataBody.list(data, item);
                // Example: {"coupon_num":5,"list":[a,b]} gives (5,[a,b]). With no count key and
                // two rows it gives (2,[a,b]), and with no data at all it gives (0,[]).
                return Pair.create(data.optInt(countKey, list.size()), list);
            }
        });
    }

    public int getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
