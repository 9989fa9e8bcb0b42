/*
 * Parses the vouchers usable for a recharge into a count and a list. RechargeTicket supplies the
 * id, the selection state and the count logic; this class adds the remaining balance.
 */
package com.ixtalor.sdk.ui.data.model;

import android.util.Pair;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 充值可用的代金券：data = {"vouchers_num":int, "list":[{id, surplus_balance}]}
 */
public class GameRechargeUseVoucher extends RechargeTicket {
    private final String surplusBalance;

    /**
     * Same shape as the coupon parser but counted by vouchers_num. For example, no vouchers_num
     * with three rows gives (3, list).
     */
    public static ResultBody<Pair<Integer, List<GameRechargeUseVoucher>>> format(String json) throws JSONException {
        return parse(json, "vouchers_num", new DataBody.Item<GameRechargeUseVoucher>() {
            @Override
            public GameRechargeUseVoucher parse(JSONObject item) {
                return new GameRechargeUseVoucher(item);
            }
        });
    }

    private GameRechargeUseVoucher(JSONObject item) {
        super(item);
        // A missing balance defaults to "0.00" rather than an empty string.
        surplusBalance = item.optString("surplus_balance", "0.00");
    }

    public String getSurplusBalance() {
        return surplusBalance;
    }
}
