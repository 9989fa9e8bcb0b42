/*
 * Stand-in for the SDK's backend service (sign-in and billing), which can't be had here.
 * Built with the tests only; no part of the SDK.
 */
package com.ixtalor.sdk.stub;

import static com.ixtalor.sdk.stub.BackendStandIn.fail;
import static com.ixtalor.sdk.stub.BackendStandIn.ok;
import static com.ixtalor.sdk.stub.BackendStandIn.page;

import org.json.JSONObject;

import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Account-centre panels: nickname, password, mobile binding with its SMS code, pay password,
 * sub-account modify / delete, order list. Each SMS code is a new random one, kept in
 * {@link StandInState#smsCodes} and "sent" by printing it on the console.
 */
final class StandInMenuRoutes {

    static void register(final BackendStandIn s) {
        final StandInState st = s.state();
        final Map<String, String> codes = st.smsCodes;

        s.route("/modifyNickname", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                if (r.param("nickname").isEmpty()) return fail("昵称不能为空");
                user.nickname = r.param("nickname");
                return ok(null);
            }
        });
        s.route("/modifyPassword", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                if (!user.password.equals(r.param("old_password"))) return fail("原密码错误");
                if (r.param("new_password").length() < 6) return fail("新密码不能少于6位");
                user.password = r.param("new_password");
                return ok(null);
            }
        });
        s.route("/sendMobileCode", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                // an empty mobile means the one already bound (pay password)
                String mobile = r.param("mobile").isEmpty() ? user.mobile : r.param("mobile");
                if (mobile.isEmpty()) return fail("请先绑定手机号");
                if (!mobile.matches("1\\d{10}")) return fail("手机号格式不正确");
                String code = String.format(Locale.ROOT, "%06d", ThreadLocalRandom.current().nextInt(1000000));
                codes.put(mobile, code);
                System.out.println("stand-in SMS to " + mobile + ": " + code);
                return ok(null);
            }
        });
        s.route("/bindMobile", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                String mobile = r.param("mobile");
                if (codes.get(mobile) == null || !codes.get(mobile).equals(r.param("code"))) return fail("验证码错误");
                for (StandInState.User other : st.users.values()) {
                    if (other != user && mobile.equals(other.mobile)) return fail("该手机号已被其他账号绑定");
                }
                codes.remove(mobile);
                user.mobile = mobile;
                return ok(null);
            }
        });
        s.route("/setSecurityCode", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                if (user.mobile.isEmpty()) return fail("请先绑定手机号");
                if (!r.param("code").equals(codes.get(user.mobile))) return fail("验证码错误");
                if (!r.param("pay_password").matches("\\d{6}")) return fail("支付密码须为6位数字");
                codes.remove(user.mobile);
                user.payPassword = r.param("pay_password");
                return ok(null);
            }
        });
        s.route("/userPlayModify", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                StandInState.SubAccount sub = st.subById(user, r.param("id"));
                if (sub == null) return fail("小号不存在");
                if (r.param("nickname").isEmpty()) return fail("小号昵称不能为空");
                sub.nickname = r.param("nickname");
                return ok(null);
            }
        });
        s.route("/userPlayDelete", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                if (!user.password.equals(r.param("password"))) return fail("登录密码错误");
                StandInState.SubAccount sub = st.subById(user, r.param("id"));
                if (sub == null) return fail("小号不存在");
                if (user.subs.size() == 1) return fail("至少保留一个小号");
                user.subs.remove(sub);
                if (sub.isDefault == 1) user.subs.get(0).isDefault = 1;
                return ok(null);
            }
        });
        s.route("/getOrderList", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                List<JSONObject> list = new ArrayList<>();
                for (StandInState.Order order : st.orders.values()) {
                    if (order.user != user) continue;
                    // newest first
                    list.add(0, new JSONObject().put("ordernumber", order.ordernumber).put("goods_name", order.goodsName)
                            .put("amount", order.amount.setScale(2, RoundingMode.DOWN).toPlainString())
                            .put("status", order.status).put("create_time", format.format(new Date(order.createTime * 1000))));
                }
                return ok(new JSONObject().put("list", page(list, r.param("page"))));
            }
        });
    }
}
