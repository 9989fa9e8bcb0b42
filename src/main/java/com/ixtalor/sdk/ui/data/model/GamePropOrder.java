/*
 * Parses the pre-payment order response into a GamePropOrder whose private fields are assigned
 * only inside format. Both pay lists are parsed with PayMethodOptions.PayList.parse, and the
 * discount text is wrapped in a Discount. Data is parsed whenever present, regardless of code,
 * because parsing goes through DataBody.object.
 */
package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 预支付单（createSpendOrderNews）：
 * {ordernumber, game_icon, app_discount（折扣，10 为不打折，8 为八折）, welfare, balance, pay_list, pay_list_extend}
 */
public class GamePropOrder {
    private String orderNumber;
    private String gameIcon;
    private Discount appDiscount;
    private String welfare;
    private String balance;
    private List<PayMethodOptions.PayList> payList;
    private List<PayMethodOptions.PayList> payListExtend;

    public static ResultBody<GamePropOrder> format(String json) throws JSONException {
        return DataBody.object(json, new DataBody.Item<GamePropOrder>() {
            @Override
            public GamePropOrder parse(JSONObject data) {
                GamePropOrder order = new GamePropOrder();
                order.orderNumber = data.optString("ordernumber");
                order.gameIcon = data.optString("game_icon");
                // A missing app_discount falls back to "10", so the Discount value is never empty
                // when the key is absent. A key that is present but empty stays empty.
                order.appDiscount = new Discount(data.optString("app_discount", "10"));
                // Missing amounts default to "0.00". Values stay strings, so no rounding or number
                // parsing happens here.
                order.welfare = data.optString("welfare", "0.00");
                order.balance = data.optString("balance", "0.00");
                // PayList.parse turns a missing array into an empty list, so both pay lists are
                // non-null after parsing.
                order.payList = PayMethodOptions.PayList.parse(data.optJSONArray("pay_list"));
                order.payListExtend = PayMethodOptions.PayList.parse(data.optJSONArray("pay_list_extend"));
                return order;
            }
        });
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public Discount getAppDiscount() {
        return appDiscount;
    }

    public String getWelfare() {
        return welfare;
    }

    public String getBalance() {
        return balance;
    }

    public List<PayMethodOptions.PayList> getPayList() {
        return payList;
    }

    public List<PayMethodOptions.PayList> getPayListExtend() {
        return payListExtend;
    }

    /**
     * 折扣（十分制的字符串）
     */
    public static class Discount {
        /**
         * Held exactly as received; nothing here converts it to a number or checks its range.
         */
        private final String value;

        Discount(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
