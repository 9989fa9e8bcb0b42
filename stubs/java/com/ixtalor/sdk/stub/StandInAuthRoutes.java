/*
 * Stand-in for the SDK's backend service (sign-in and billing), which can't be had here.
 * Built with the tests only; no part of the SDK.
 */
package com.ixtalor.sdk.stub;

import static com.ixtalor.sdk.stub.BackendStandIn.CODE_OK;
import static com.ixtalor.sdk.stub.BackendStandIn.fail;
import static com.ixtalor.sdk.stub.BackendStandIn.ok;
import static com.ixtalor.sdk.stub.BackendStandIn.reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Sign-in, sub-accounts, real name, anti-addiction, online report, update check and login notice.
 */
final class StandInAuthRoutes {
    private static final String ID_CARD = "\\d{17}[\\dXx]";

    static void register(final BackendStandIn s) {
        final StandInState st = s.state();

        s.route("/userLogin", new BackendStandIn.Route() {
            @Override
            public Object handle(BackendStandIn.Request r) throws Exception {
                StandInState.User user = st.users.get(r.param("username"));
                if (user == null) return fail("账号不存在");
                if (!user.password.equals(r.param("password"))) return fail("账号或密码错误");
                user.online = true;
                return ok(user.toJson(st.issueToken(user)));
            }
        });
        s.route("/userRegister", new BackendStandIn.Route() {
            @Override
            public Object handle(BackendStandIn.Request r) throws Exception {
                String username = r.param("username");
                if (!username.matches("[A-Za-z0-9_]{4,20}")) return fail("账号为4-20位字母或数字");
                if (r.param("password").length() < 6) return fail("密码不能少于6位");
                if (st.users.containsKey(username)) return fail("账号已存在");
                StandInState.User user = st.addUser(username, r.param("password"));
                user.online = true;
                return ok(user.toJson(st.issueToken(user)));
            }
        });
        s.route("/getSubList", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                if (user.subs.isEmpty()) return fail("暂无小号");
                JSONArray list = new JSONArray();
                for (StandInState.SubAccount sub : user.subs) list.put(sub.toJson());
                return ok(new JSONObject().put("list", list)
                        .put("first_user_play", user.playedSubAccount ? 0 : 1));
            }
        });
        s.route("/userPlayRegister", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                if (r.param("nickname").isEmpty()) return fail("小号昵称不能为空");
                if (user.subs.size() >= 10) return fail("小号数量已达上限");
                st.addSub(user, r.param("nickname"));
                return ok(null);
            }
        });
        s.route("/userPlayLogin", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                StandInState.SubAccount sub = st.sub(user, r.param("uid"));
                if (sub == null) return fail("小号不存在");
                if (sub.status == 0) return fail("当前小号不可用");
                JSONObject data = new JSONObject().put("uid", sub.uid).put("nickname", sub.nickname)
                        .put("first_time", String.valueOf(st.serverOpenTime));
                if (st.serverOpenTime > System.currentTimeMillis() / 1000) {
                    return reply(2, "服务器暂未开放，敬请期待", data);
                }
                user.playedSubAccount = true;
                return ok(data.put("user_play_token", "pt" + sub.uid + "x" + Long.toHexString(System.nanoTime())));
            }
        });
        s.route("/newRealname_find", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                return ok(new JSONObject().put("pi", user.pi).put("id_card", user.idCard)
                        .put("real_name", user.realName).put("is_report", user.isReport)
                        .put("id_card_status", user.idCardStatus));
            }
        });
        s.route("/setUserPlayInfo", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                if (st.sub(user, r.param("uid")) == null) return fail("小号不存在");
                if (r.param("roleid").isEmpty()) return fail("角色ID不能为空");
                user.role.clear();
                user.role.putAll(r.params);
                return ok(null);
            }
        });
        s.route("/getUserLogintimeSum", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                return ok(null);
            }
        });
        s.route("/logout", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                // the token stays valid: the SDK keeps it for auto login
                user.online = false;
                return ok(null);
            }
        });
        s.route("/getUserPi", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                String name = r.param("realname");
                String card = r.param("idcard");
                if (name.length() < 2 || !card.matches(ID_CARD)) return fail("身份信息不正确");
                user.realName = name;
                user.idCard = card;
                user.pi = "pi" + Integer.toHexString((name + card).hashCode());
                return ok(new JSONObject().put("real_status", 1).put("pi", user.pi));
            }
        });
        s.route("/getUserIndulgeNew", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                // code 0 = may play and pay, 1 = the limit is reached
                return ok(new JSONObject().put("code", st.limited(user) ? 1 : 0));
            }
        });
        s.route("/real_report", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                st.reports.add(new HashMap<>(r.params));
                user.online = "1".equals(r.param("bt"));
                if (user.online && user.firstOnline == 0) user.firstOnline = st.now();
                // data_code 1 asks for the next report while online; the offline report ends them
                return ok(new JSONObject().put("data_code", user.online ? 1 : 0));
            }
        });
        s.route("/checkUpdate", new BackendStandIn.Route() {
            @Override
            public Object handle(BackendStandIn.Request r) throws Exception {
                boolean newer = st.update != null && !st.update.optString("version").equals(r.param("version"));
                return newer ? ok(st.update) : reply(CODE_OK, "当前已是最新版本", null);
            }
        });
        s.route("/getNoticeContent", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                return st.loginNotice != null ? ok(st.loginNotice) : reply(CODE_OK, "暂无公告", null);
            }
        });
    }

    private StandInAuthRoutes() {
    }
}
