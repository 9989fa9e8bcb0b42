/*
 * Stand-in for the SDK's backend service (sign-in and billing), which can't be had here.
 * Built with the tests only; no part of the SDK.
 */
package com.ixtalor.sdk.stub;

import static com.ixtalor.sdk.stub.BackendStandIn.fail;
import static com.ixtalor.sdk.stub.BackendStandIn.ok;
import static com.ixtalor.sdk.stub.BackendStandIn.page;
import static com.ixtalor.sdk.stub.BackendStandIn.reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;

/**
 * Messages (notices, activities, replies), the notice page, and rebates.
 */
final class StandInMsgRoutes {

    static void register(final BackendStandIn s) {
        final StandInState st = s.state();

        s.route("/getMessageList", messages(st.notices));
        s.route("/getSysActivity", messages(st.activities));
        s.route("/getFeedBack", messages(st.replies));
        s.route("/getMessageDet", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                JSONObject notice = find(st.notices, r.param("article_id"));
                if (notice == null) return fail("公告不存在");
                notice.put("is_read", 1);
                return ok(new JSONObject().put("title", notice.optString("title"))
                        .put("create_time", notice.optString("create_time"))
                        .put("content", st.baseUrl() + "/notice?id=" + notice.optInt("id")));
            }
        });
        // the page that getMessageDet's content points to
        s.route("/notice", new BackendStandIn.Route() {
            @Override
            public Object handle(BackendStandIn.Request r) throws Exception {
                JSONObject notice = find(st.notices, r.param("id"));
                return notice == null ? "<html><body>公告不存在</body></html>"
                        : "<html><body><h3>" + notice.optString("title") + "</h3><p>"
                        + notice.optString("content") + "</p></body></html>";
            }
        });
        s.route("/getGameAccountRechargeAmount", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                if (st.sub(user, r.param("uid")) == null) return fail("小号不存在");
                long start = r.param("starttime").matches("\\d+") ? Long.parseLong(r.param("starttime")) : 0;
                // paid game orders of that sub-account since the start time (epoch seconds)
                BigDecimal sum = BigDecimal.ZERO;
                for (StandInState.Order order : st.orders.values()) {
                    if (order.status == 1 && "spend".equals(order.type) && order.uid.equals(r.param("uid"))
                            && order.createTime >= start) {
                        sum = sum.add(order.amount);
                    }
                }
                return ok(new JSONObject().put("money", sum.setScale(2, RoundingMode.DOWN).toPlainString()));
            }
        });
        s.route("/rebateApply", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                if (st.sub(user, r.param("uid")) == null) return fail("请选择游戏账号");
                if (r.param("game_server").isEmpty() || r.param("role_name").isEmpty()
                        || r.param("role_id").isEmpty()) return fail("请填写区服和角色信息");
                st.rebateApplications.add(new HashMap<>(r.params));
                // An application names its record by bt_id: the record's id, or its bt_id for a reapply.
                for (JSONObject rebate : st.rebates) {
                    if (rebate.optString("id").equals(r.param("bt_id")) || rebate.optString("bt_id").equals(r.param("bt_id"))) {
                        rebate.put("status", 1);
                    }
                }
                return ok(null);
            }
        });
    }

    /** A message list: data {total, readTotal, list} on every code (the badge reads it always). */
    private static BackendStandIn.Route messages(final List<JSONObject> items) {
        return new BackendStandIn.Route() {
            @Override
            public Object handle(BackendStandIn.Request r) throws Exception {
                if (r.user() == null) {
                    JSONObject empty = new JSONObject().put("total", 0).put("readTotal", 0).put("list", new JSONArray());
                    return reply(BackendStandIn.CODE_BAD_TOKEN, "登录已失效，请重新登录", empty);
                }
                int read = 0;
                for (JSONObject item : items) read += item.optInt("is_read") == 1 ? 1 : 0;
                return ok(new JSONObject().put("total", items.size()).put("readTotal", read)
                        .put("list", page(items, r.param("page"))));
            }
        };
    }

    static JSONObject find(List<JSONObject> items, String id) {
        for (JSONObject item : items) if (item.optString("id").equals(id)) return item;
        return null;
    }

    private StandInMsgRoutes() {
    }
}
