/*
 * Parses the my-coupon list response into read-only CouponList rows. The static format method is
 * the only way to build one, since the constructor is private and the fields have no setters.
 */
package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 我的优惠券一行（getMyCoupon 的 data.list[]）：
 * {id, name, amount, condition（使用条件说明）, game_name, starttime, endtime}
 */
public class CouponList {
    private int id;
    private String name;
    private String amount;
    private String condition;
    private String gameName;
    private String startTime;
    private String endTime;

    /**
     * Returns no data unless code is 1. Otherwise each object in data.list becomes one row, and
     * DataBody.list skips non-object elements.
     */
    public static ResultBody<List<CouponList>> format(String json) throws JSONException {
        return DataBody.list(json, new DataBody.Item<CouponList>() {
            @Override
            public CouponList parse(JSONObject o) {
                CouponList c = new CouponList();
                // A missing id becomes 0 and a missing text field becomes an empty string, because
                // optInt and optString fall back instead of throwing. So the getters never return
                // null for parsed rows.
                c.id = o.optInt("id");
                c.name = o.optString("name");
                c.amount = o.optString("amount");
                c.condition = o.optString("condition");
                c.gameName = o.optString("game_name");
                c.startTime = o.optString("starttime");
                c.endTime = o.optString("endtime");
                return c;
            }
        });
    }

    private CouponList() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    public String getCondition() {
        return condition;
    }

    public String getGameName() {
        return gameName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
