/*
 * Parses the order-list JSON into Order rows and binds each row into the xt_item_order layout.
 * format turns a non-1 code into a message-only ResultBody, and otherwise builds the list with opt
 * getters, so missing fields come back as empty strings or 0. bindView looks up each child view by
 * name on every bind, because the row itself is the holder.
 */
package com.ixtalor.sdk.ui.order.adapter;

import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseListAdapter;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单列表。一行为 getOrderList 的 data.list[]：{ordernumber, goods_name, amount, status（1 已支付）, create_time}。
 */
public class OrderListAdapter extends BaseListAdapter<OrderListAdapter.Order, View> {

    /** 订单一行 */
    public static class Order {
        public String orderNumber;
        public String goodsName;
        public String amount;
        public int status;
        public String createTime;
    }

    /** code 1 时列表不为 null（缺少 list 视为空） */
    public static ResultBody<List<Order>> format(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        // optInt returns 0 when code is absent, which falls into the failure branch.
        int code = obj.optInt("code");
        if (code != 1) {
            return ResultBody.create(code, obj.optString("msg"));
        }
        JSONObject data = obj.optJSONObject("data");
        JSONArray array = data != null ? data.optJSONArray("list") : null;
        List<Order> list = new ArrayList<>();
        // The array != null test in the loop condition lets a missing data object or list produce
        // an empty list; entries that are not objects are skipped.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) continue;
            Order order = new Order();
            order.orderNumber = item.optString("ordernumber");
            order.goodsName = item.optString("goods_name");
            order.amount = item.optString("amount");
            // status defaults to 0 when absent, which bindView shows as unpaid.
            order.status = item.optInt("status");
            order.createTime = item.optString("create_time");
            list.add(order);
        }
        // Example: {"code":1,"data":{"list":[{"ordernumber":"A1","status":1}]}} gives one Order
        // with orderNumber A1, status 1, and an empty goodsName, amount and createTime.
        return ResultBody.create(list, code, obj.optString("msg"));
    }

    public OrderListAdapter() {
        super("xt_item_order");
    }

    @Override
    protected View createHolder(View row) {
        return row;
    }

    @Override
    protected void bindView(View row, Order order) {
        ((TextView) ResHelper.findViewById(row, "xt_tv_order_goods")).setText(order.goodsName);
        ((TextView) ResHelper.findViewById(row, "xt_tv_order_number")).setText(String.format("订单号：%s", order.orderNumber));
        ((TextView) ResHelper.findViewById(row, "xt_tv_order_time")).setText(order.createTime);
        ((TextView) ResHelper.findViewById(row, "xt_tv_order_amount")).setText(String.format("￥%s", order.amount));
        TextView status = ResHelper.findViewById(row, "xt_tv_order_status");
        // Only status 1 counts as paid; any other value, including a missing one, shows 未支付 and
        // disables the label.
        status.setText(order.status == 1 ? "已支付" : "未支付");
        status.setEnabled(order.status == 1);
    }
}
