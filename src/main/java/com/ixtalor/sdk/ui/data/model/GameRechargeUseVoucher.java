package com.ixtalor.sdk.ui.data.model;

import android.util.Pair;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值可用的代金券：data = {"vouchers_num":int, "list":[{id, surplus_balance}]}
 */
public class GameRechargeUseVoucher {
    private int id;
    private String surplusBalance;
    /*界面选中状态，不来自服务端*/
    private boolean selected;

    public static ResultBody<Pair<Integer, List<GameRechargeUseVoucher>>> format(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        int code = obj.optInt("code");
        String msg = obj.optString("msg");
        if (code != 1) {
            return ResultBody.create(code, msg);
        }
        // code 1 时总是带数据，缺少 data 视为 0 张
        JSONObject data = obj.optJSONObject("data") != null ? obj.optJSONObject("data") : new JSONObject();
        List<GameRechargeUseVoucher> list = new ArrayList<>();
        JSONArray array = data.optJSONArray("list");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) continue;
            GameRechargeUseVoucher voucher = new GameRechargeUseVoucher();
            voucher.id = item.optInt("id");
            voucher.surplusBalance = item.optString("surplus_balance", "0.00");
            list.add(voucher);
        }
        return ResultBody.create(Pair.create(data.optInt("vouchers_num", list.size()), list), code, msg);
    }

    private GameRechargeUseVoucher() {
    }

    public int getId() {
        return id;
    }

    public String getSurplusBalance() {
        return surplusBalance;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
