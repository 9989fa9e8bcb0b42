/*
 * Stand-in for the SDK's backend service (sign-in and billing), which can't be had here.
 * Built with the tests only; no part of the SDK.
 */
package com.ixtalor.sdk.stub;

import static com.ixtalor.sdk.stub.BackendStandIn.fail;
import static com.ixtalor.sdk.stub.BackendStandIn.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * Billing. It never takes money: every order stays unpaid until a test calls
 * {@link BackendStandIn#markPaid}; the pay page only shows the order.
 */
final class StandInPayRoutes {
    static final String ALIPAY = "alipay";
    static final String WXPAY = "wxpay";

    static void register(final BackendStandIn s) {
        final StandInState st = s.state();

        s.route("/createSpendOrderNews", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                if (st.sub(user, r.param("uid")) == null) return fail("小号不存在");
                if (user.idCardStatus != 0 && (user.realName.isEmpty() || user.idCard.isEmpty())) {
                    return BackendStandIn.reply(301, "请先完成实名认证", null);
                }
                if (st.limited(user)) return BackendStandIn.reply(302, "您已达到防沉迷限制，暂时无法充值", null);
                BigDecimal amount = amount(r.param("orderamount"));
                if (amount.signum() <= 0) return fail("订单金额不正确");
                StandInState.Order order = st.newOrder(user, "spend", amount);
                order.uid = r.param("uid");
                order.goodsName = r.param("goods_name");
                return ok(new JSONObject().put("ordernumber", order.ordernumber).put("game_icon", "")
                        .put("app_discount", st.appDiscount).put("welfare", user.welfare)
                        .put("balance", StandInAccountRoutes.money(user))
                        .put("pay_list", payList()).put("pay_list_extend", new JSONArray()
                                .put(method("moneypay", true)).put(method("discountpay", true))
                                .put(method("couponpay", true)).put(method("balancepay", !st.voucherPayOff))));
            }
        });
        s.route("/getVouchersList", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                JSONArray list = new JSONArray();
                for (JSONObject v : st.vouchers) {
                    if (!st.usedVouchers.contains(v.optInt("id"))) {
                        list.put(new JSONObject().put("id", v.optInt("id")).put("surplus_balance", v.optString("surplus_balance")));
                    }
                }
                return ok(new JSONObject().put("vouchers_num", list.length()).put("list", list));
            }
        });
        s.route("/getCouponList", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                BigDecimal orderAmount = amount(r.param("orderamount"));
                JSONArray list = new JSONArray();
                for (JSONObject c : StandInAccountRoutes.coupons(st, 1)) {
                    if (orderAmount.compareTo(amount(c.optString("min_amount", "0"))) >= 0) {
                        list.put(new JSONObject().put("id", c.optInt("id")).put("name", c.optString("name"))
                                .put("amount", c.optString("amount")));
                    }
                }
                return ok(new JSONObject().put("coupon_num", list.length()).put("list", list));
            }
        });
        s.route("/checkFreePassword", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                return ok(new JSONObject().put("status", user.freePassword));
            }
        });
        s.route("/checkPayPassword", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                if (user.payPassword.isEmpty()) return fail("请先设置安全密码");
                if (!user.payPassword.equals(r.param("pay_password"))) return fail("安全密码错误");
                user.freePassword = "1".equals(r.param("is_free"));
                String payToken = "pay" + Long.toHexString(System.nanoTime());
                st.payTokens.add(payToken);
                return ok(new JSONObject().put("pay_token", payToken));
            }
        });
        s.route("/payOrderNew", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                StandInState.Order order = st.orders.get(r.param("ordernumber"));
                if (order == null || order.user != user) return fail("订单不存在");
                // paid (by markPaid) already: nothing is left to pay
                if (order.status == 1) return ok(new JSONArray());
                JSONArray items = new JSONArray(r.param("payList").isEmpty() ? "[]" : r.param("payList"));
                JSONArray urls = new JSONArray();
                boolean internal = false;
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    String code = item.optString("pay_code");
                    BigDecimal part = amount(item.optString("pay_amount"));
                    if ("moneypay".equals(code) || "balancepay".equals(code)) {
                        internal |= part.signum() > 0 || "balancepay".equals(code);
                    }
                    if ("moneypay".equals(code) && part.compareTo(user.money) > 0) return fail("余额不足");
                    if ((ALIPAY.equals(code) || WXPAY.equals(code)) && part.signum() > 0) {
                        urls.put(new JSONObject().put("name", code).put("result", "1".equals(r.param("is_client"))
                                ? payUrl(st, order) : webPage(st, order)));
                    }
                }
                if (internal && !user.freePassword && !st.payTokens.remove(r.param("pay_token"))) {
                    return fail("安全密码校验失败");
                }
                order.payList = items;
                // without a third-party part the stand-in cannot settle it: the order stays unpaid
                return urls.length() > 0 ? ok(urls) : fail("订单待支付");
            }
        });
        // data {status, money}: status 1 = paid; money = the wallet balance
        BackendStandIn.Route status = new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                StandInState.Order order = st.orders.get(r.param("ordernumber"));
                if (order == null || order.user != user) return fail("订单不存在");
                return ok(new JSONObject().put("status", order.status).put("money", StandInAccountRoutes.money(user)));
            }
        };
        s.route("/queryOrderPayResult", status);
        s.route("/getRechargeOrderStatus", status);
        s.route("/getPayList", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                return ok(new JSONObject().put("pay_list", payList()).put("pay_list_extend", new JSONArray()));
            }
        });
        s.route("/rechargeParking", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                String paycode = r.param("paycode");
                if (!ALIPAY.equals(paycode) && !WXPAY.equals(paycode)) return fail("不支持的支付方式");
                BigDecimal amount = amount(r.param("amount"));
                if (amount.signum() <= 0) return fail("充值金额不正确");
                StandInState.Order order = st.newOrder(user, "wallet", amount);
                order.goodsName = "钱包充值";
                return ok(new JSONObject().put("paycode", paycode).put("ordernumber", order.ordernumber)
                        .put("from", webPage(st, order)));
            }
        });
        // the web pay page's result page: its script reports the order's state through the SDK's
        // JavaScript bridge ("android"): code 1 only for an order that markPaid has paid
        s.route("/payResult", new BackendStandIn.Route() {
            @Override
            public Object handle(BackendStandIn.Request r) throws Exception {
                StandInState.Order order = st.orders.get(r.param("ordernumber"));
                boolean paid = order != null && order.status == 1;
                String result = new JSONObject().put("code", paid ? 1 : 0)
                        .put("msg", paid ? "支付成功" : order == null ? "订单不存在" : "订单未支付").toString();
                return "<html><body><p>" + (paid ? "支付成功" : "未完成支付") + "</p>"
                        + "<a id=\"back\" href=\"javascript:android.payResConfirm()\">返回游戏</a>"
                        + "<script>android.payRes('" + result + "');</script></body></html>";
            }
        });
        // the pay page: it only shows the order
        s.route("/pay", new BackendStandIn.Route() {
            @Override
            public Object handle(BackendStandIn.Request r) throws Exception {
                StandInState.Order order = st.orders.get(r.param("ordernumber"));
                return "<html><body>" + (order == null ? "订单不存在" : page(order)) + "</body></html>";
            }
        });
    }

    /**
     * The web pay page (WebPayFragment): the order and a "paid" link to /payResult. JSMethod is the
     * hook the SDK calls after each load.
     */
    private static String webPage(StandInState st, StandInState.Order order) {
        return "<body>" + page(order) + "<p><a id=\"paid\" href=\"" + st.baseUrl() + "/payResult?ordernumber="
                + order.ordernumber + "\">我已完成支付</a></p><script>function JSMethod(s) {}</script></body>";
    }

    private static String payUrl(StandInState st, StandInState.Order order) {
        return st.baseUrl() + "/pay?ordernumber=" + order.ordernumber;
    }

    private static String page(StandInState.Order order) {
        return "<h3>订单 " + order.ordernumber + "</h3><p>" + order.goodsName + "</p><p>金额：￥"
                + order.amount.toPlainString() + "</p><p>" + (order.status == 1 ? "已支付" : "待支付") + "</p>";
    }

    private static JSONArray payList() throws Exception {
        return new JSONArray().put(method(ALIPAY, true)).put(method(WXPAY, true));
    }

    private static JSONObject method(String code, boolean enabled) throws Exception {
        return new JSONObject().put("pay_code", code).put("pay_status", enabled);
    }

    static BigDecimal amount(String value) {
        try {
            return new BigDecimal(value.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    private StandInPayRoutes() {
    }
}
