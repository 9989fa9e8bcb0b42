/*
 * Stand-in for the SDK's backend service (sign-in and billing), which can't be had here.
 * Built with the tests only; no part of the SDK.
 */
package com.ixtalor.sdk.stub;

import static com.ixtalor.sdk.stub.BackendStandIn.fail;
import static com.ixtalor.sdk.stub.BackendStandIn.ok;
import static com.ixtalor.sdk.stub.BackendStandIn.page;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Account centre: user info, totals, avatar upload, sub-account default, gifts, coupons, wallet.
 */
final class StandInAccountRoutes {

    static void register(final BackendStandIn s) {
        final StandInState st = s.state();

        s.route("/getUserInfo", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                return ok(user.toJson(r.param("token")));
            }
        });
        s.route("/getTotal", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                return ok(new JSONObject().put("cardtotal", coupons(st, 1).size())
                        .put("money", money(user)).put("gifttotal", gifts(st, "2").size()));
            }
        });
        s.route("/upload", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                if (r.files.isEmpty()) return fail("请选择文件");
                JSONArray urls = new JSONArray();
                for (Map.Entry<String, byte[]> file : r.files.entrySet()) {
                    String name = st.nextId() + "_" + file.getKey().replaceAll("[^A-Za-z0-9._]", "");
                    st.files.put(name, file.getValue());
                    urls.put(st.baseUrl() + "/files/" + name);
                }
                return ok(urls);
            }
        });
        s.route("/files", new BackendStandIn.Route() {
            @Override
            public Object handle(BackendStandIn.Request r) throws Exception {
                // null (a file it doesn't hold) is answered 404
                return st.files.get(r.path.substring("/files/".length()));
            }
        });
        s.route("/uploadPortrait", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                if (r.param("portrait").isEmpty()) return fail("头像地址不能为空");
                user.portrait = r.param("portrait");
                return ok(null);
            }
        });
        s.route("/userPlayTransfer", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                StandInState.SubAccount target = st.subById(user, r.param("id"));
                if (target == null) return fail("小号不存在");
                // the chosen sub-account becomes the default one
                for (StandInState.SubAccount sub : user.subs) sub.isDefault = sub == target ? 1 : 0;
                return ok(null);
            }
        });
        s.route("/getMyGiftList", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                return ok(new JSONObject().put("list", page(gifts(st, r.param("type")), r.param("page"))));
            }
        });
        s.route("/getMyGiftTotal", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                return ok(new JSONObject().put("not_total", gifts(st, "2").size()).put("use_total", gifts(st, "1").size()));
            }
        });
        s.route("/getMyCouponNumber", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                return ok(new JSONObject().put("not_total", coupons(st, 1).size())
                        .put("use_total", coupons(st, 2).size()).put("expire_total", coupons(st, 3).size()));
            }
        });
        s.route("/getMyCoupon", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                int type = r.param("type").matches("[123]") ? Integer.parseInt(r.param("type")) : 1;
                return ok(new JSONObject().put("list", page(coupons(st, type), r.param("page"))));
            }
        });
        s.route("/getWalletUserInfo", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                return ok(new JSONObject().put("money", money(user)).put("welfare", user.welfare));
            }
        });
        s.route("/getParkingList", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                String code = r.param("code");
                List<JSONObject> records = new ArrayList<>();
                for (JSONObject record : user.records) {
                    if (code.isEmpty() || "all".equals(code) || code.equals(record.optString("code"))) records.add(record);
                }
                return ok(new JSONObject().put("list", page(records, r.param("page"))));
            }
        });
    }

    static String money(StandInState.User user) {
        return user.money.setScale(2, RoundingMode.DOWN).toPlainString();
    }

    /** Gifts of a type: "2" usable, "1" used or expired. */
    static List<JSONObject> gifts(StandInState st, String type) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject gift : st.gifts) if (gift.optString("type").equals(type)) list.add(gift);
        return list;
    }

    /** Coupons in a TicketType mode: 1 unused, 2 used (also those spent on paid orders), 3 expired. */
    static List<JSONObject> coupons(StandInState st, int mode) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject coupon : st.coupons) {
            int type = st.usedCoupons.contains(coupon.optInt("id")) ? 2 : coupon.optInt("type", 1);
            if (type == mode) list.add(coupon);
        }
        return list;
    }

    private StandInAccountRoutes() {
    }
}
