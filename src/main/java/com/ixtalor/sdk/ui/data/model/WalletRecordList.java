package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 钱包明细一行（getParkingList 的 data.list[]）：
 * {id, title, code（记录类型：recharge / spend …）, amount（带符号，如 "+10.00"）, create_time}
 */
public class WalletRecordList {
    private int id;
    private String title;
    private String code;
    private String amount;
    private String createTime;

    public static ResultBody<List<WalletRecordList>> format(String json) throws JSONException {
        return DataBody.list(json, new DataBody.Item<WalletRecordList>() {
            @Override
            public WalletRecordList parse(JSONObject o) {
                WalletRecordList r = new WalletRecordList();
                r.id = o.optInt("id");
                r.title = o.optString("title");
                r.code = o.optString("code");
                r.amount = o.optString("amount");
                r.createTime = o.optString("create_time");
                return r;
            }
        });
    }

    private WalletRecordList() {
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public String getAmount() {
        return amount;
    }

    public String getCreateTime() {
        return createTime;
    }
}
