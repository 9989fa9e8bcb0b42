package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包信息 {money（余额）, welfare（福利币）}
 */
public class WalletDetail {
    private String money;
    private String welfare;

    public static ResultBody<WalletDetail> format(String json) throws JSONException {
        return DataBody.object(json, new DataBody.Item<WalletDetail>() {
            @Override
            public WalletDetail parse(JSONObject data) {
                WalletDetail d = new WalletDetail();
                d.money = data.optString("money", "0.00");
                d.welfare = data.optString("welfare", "0.00");
                return d;
            }
        });
    }

    public String getMoney() {
        return money;
    }

    public String getWelfare() {
        return welfare;
    }
}
