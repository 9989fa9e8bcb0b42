/*
 * Parses the coupons usable for a recharge into a count and a list of coupons. RechargeTicket
 * provides the count, the list handling and the selected state; this class adds only name and
 * amount.
 */
package com.ixtalor.sdk.ui.data.model;

import android.util.Pair;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 充值可用的优惠券：data = {"coupon_num":int, "list":[{id, name, amount}]}
 */
public class GameRechargeUseCoupon extends RechargeTicket {
    private final String name;
    private final String amount;

    /**
     * A result is present only on code 1. The Pair's first value is coupon_num, or the list size
     * when that key is missing.
     */
    public static ResultBody<Pair<Integer, List<GameRechargeUseCoupon>>> format(String json) throws JSONException {
        return parse(json, "coupon_num", new DataBody.Item<GameRechargeUseCoupon>() {
            @Override
            public GameRechargeUseCoupon parse(JSONObject item) {
                return new GameRechargeUseCoupon(item);
            }
        });
    }

    private GameRechargeUseCoupon(JSONObject item) {
        super(item);
        name = item.optString("name");
        // A coupon without an amount reads as "0.00" instead of an empty string.
        amount = item.optString("amount", "0.00");
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }
}
