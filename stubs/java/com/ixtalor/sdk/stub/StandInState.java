/*
 * Stand-in for the SDK's backend service (sign-in and billing), which can't be had here.
 * Built with the tests only; no part of the SDK.
 */
package com.ixtalor.sdk.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import javax.imageio.ImageIO;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in's plain in-memory state. Fields are public so that tests can read and set them
 * (under {@code synchronized (state)} while the server runs).
 */
public class StandInState {

    /** A main account. */
    public static class User {
        public int id;
        public String username;
        public String password;
        public String nickname = "";
        public String portrait = "";
        public String mobile = "";
        public String realName = "";
        public String idCard = "";
        public String pi = "";
        /** 0 = real name not required to order */
        public int idCardStatus = 1;
        public int isReport;
        /** the security (pay) password; "" = not set */
        public String payPassword = "";
        public boolean freePassword;
        public BigDecimal money = BigDecimal.ZERO;
        public String welfare = "0.00";
        public boolean online;
        /** epoch millis of the first online real_report (bt=1); 0 = none yet */
        public long firstOnline;
        public boolean playedSubAccount;
        public final List<SubAccount> subs = new ArrayList<>();
        /** the last role reported through setUserPlayInfo */
        public final Map<String, String> role = new HashMap<>();
        /** wallet records, newest first: {id,title,code,amount,create_time} */
        public final List<JSONObject> records = new ArrayList<>();

        /** The account object (Account.format / userLogin shape). */
        public JSONObject toJson(String token) throws Exception {
            return new JSONObject().put("id", id).put("token", token).put("username", username)
                    .put("nickname", nickname).put("portrait", portrait).put("mobile", mobile)
                    .put("security_code", payPassword.isEmpty() ? 0 : 1)
                    .put("real_name", realName).put("id_card", idCard).put("pi", pi)
                    .put("is_report", isReport).put("id_card_status", idCardStatus);
        }
    }

    /** A sub-account (小号) of a user. */
    public static class SubAccount {
        public int id;
        public String uid;
        public String nickname;
        public int isDefault;
        /** 0 = unusable */
        public int status = 1;

        public JSONObject toJson() throws Exception {
            return new JSONObject().put("id", id).put("uid", uid).put("nickname", nickname)
                    .put("is_default", isDefault).put("status", status);
        }
    }

    /** A game order ("spend") or a wallet top-up ("wallet"). */
    public static class Order {
        public String ordernumber;
        public String type;
        public User user;
        public String uid = "";
        public BigDecimal amount = BigDecimal.ZERO;
        public String goodsName = "";
        /** the payOrderNew breakdown: [{pay_code,pay_amount,id}] */
        public JSONArray payList = new JSONArray();
        public long createTime = System.currentTimeMillis() / 1000;
        /** 1 = paid; only markPaid sets it */
        public int status;
    }

    private final BackendStandIn server;
    private int nextId = 100;

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, User> tokens = new HashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    /** pay tokens issued by checkPayPassword */
    public final Set<String> payTokens = new HashSet<>();
    public final Set<Integer> usedCoupons = new HashSet<>();
    public final Set<Integer> usedVouchers = new HashSet<>();
    /** seeded lists, as in standin-data.json */
    public final List<JSONObject> gifts = new ArrayList<>();
    public final List<JSONObject> coupons = new ArrayList<>();
    public final List<JSONObject> vouchers = new ArrayList<>();
    public final List<JSONObject> notices = new ArrayList<>();
    public final List<JSONObject> activities = new ArrayList<>();
    public final List<JSONObject> replies = new ArrayList<>();
    public final List<JSONObject> rebates = new ArrayList<>();
    /** received real_report and rebateApply requests */
    public final List<Map<String, String>> reports = new ArrayList<>();
    public final List<Map<String, String>> rebateApplications = new ArrayList<>();
    /** mobile -> the SMS code last sent to it (sendMobileCode) */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** uploaded files by name, served under /files/ */
    public final Map<String, byte[]> files = new HashMap<>();
    /** discount in tenths sent with new orders ("10" = none) */
    public String appDiscount = "10";
    /** new orders offer no voucher pay ("balancepay" off in pay_list_extend) */
    public boolean voucherPayOff;
    /** epoch seconds; a later time makes userPlayLogin answer code 2 (server not open) */
    public long serverOpenTime;
    /** {version,content,url} offered by checkUpdate, or null for "no update" */
    public JSONObject update;
    /** {title,content} answered by getNoticeContent, or null for none */
    public JSONObject loginNotice;
    /** epoch millis the stand-in takes for now; null = the system clock */
    public Long clock;

    private StandInState(BackendStandIn server) {
        this.server = server;
    }

    static StandInState load(BackendStandIn server) {
        StandInState state = new StandInState(server);
        try {
            InputStream in = StandInState.class.getResourceAsStream("/standin-data.json");
            JSONObject seed = new JSONObject(new String(BackendStandIn.readAll(in), StandardCharsets.UTF_8));
            JSONArray users = seed.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                JSONObject u = users.getJSONObject(i);
                User user = state.addUser(u.getString("username"), u.getString("password"));
                user.nickname = u.optString("nickname", user.username);
                user.mobile = u.optString("mobile");
                user.realName = u.optString("real_name");
                user.idCard = u.optString("id_card");
                user.pi = u.optString("pi");
                user.idCardStatus = u.optInt("id_card_status", 1);
                user.isReport = u.optInt("is_report");
                user.payPassword = u.optString("pay_password");
                user.freePassword = u.optBoolean("free_password");
                user.money = new BigDecimal(u.optString("money", "0.00"));
                user.welfare = u.optString("welfare", "0.00");
                JSONArray subs = u.optJSONArray("subs");
                for (int j = 0; subs != null && j < subs.length(); j++) {
                    SubAccount sub = state.addSub(user, subs.getJSONObject(j).getString("nickname"));
                    sub.isDefault = subs.getJSONObject(j).optInt("is_default");
                }
                state.fill(user.records, u.optJSONArray("records"));
            }
            state.fill(state.gifts, seed.optJSONArray("gifts"));
            state.fill(state.coupons, seed.optJSONArray("coupons"));
            state.fill(state.vouchers, seed.optJSONArray("vouchers"));
            state.fill(state.notices, seed.optJSONArray("notices"));
            state.fill(state.activities, seed.optJSONArray("activities"));
            state.fill(state.replies, seed.optJSONArray("replies"));
            // reply pictures: "{base}" stands for the stand-in's address; one small picture is served
            for (JSONObject reply : state.replies) {
                JSONArray images = reply.optJSONArray("images");
                for (int i = 0; images != null && i < images.length(); i++) {
                    images.put(i, images.getString(i).replace("{base}", server.baseUrl()));
                }
            }
            state.files.put("reply.png", picture());
            state.fill(state.rebates, seed.optJSONArray("rebates"));
        } catch (Exception e) {
            throw new IllegalStateException("standin-data.json cannot be read", e);
        }
        return state;
    }

    /** A 64x64 orange PNG. */
    private static byte[] picture() throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xFF7A00));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private void fill(List<JSONObject> list, JSONArray array) throws Exception {
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.getJSONObject(i));
    }

    public String baseUrl() {
        return server.baseUrl();
    }

    public long now() {
        return clock != null ? clock : System.currentTimeMillis();
    }

    /**
     * The anti-addiction rule as the SDK's alert texts state it, on China's time (Asia/Shanghai): a
     * guest (no real name) may play one hour from the first online report; a verified minor (age
     * from the id card's birth date) only on Friday, Saturday and Sunday 20:00-21:00; an adult always.
     */
    public boolean limited(User user) {
        if (user.realName.isEmpty() || user.idCard.isEmpty()) {
            return user.firstOnline > 0 && now() - user.firstOnline > 60 * 60 * 1000;
        }
        ZonedDateTime time = Instant.ofEpochMilli(now()).atZone(ZoneId.of("Asia/Shanghai"));
        LocalDate birth = LocalDate.parse(user.idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        if (!birth.plusYears(18).isAfter(time.toLocalDate())) return false;
        return time.getDayOfWeek().compareTo(DayOfWeek.FRIDAY) < 0 || time.getHour() != 20;
    }

    public synchronized int nextId() {
        return ++nextId;
    }

    public User addUser(String username, String password) {
        User user = new User();
        user.id = nextId();
        user.username = username;
        user.password = password;
        user.nickname = username;
        users.put(username, user);
        return user;
    }

    public SubAccount addSub(User user, String nickname) {
        SubAccount sub = new SubAccount();
        sub.id = nextId();
        sub.uid = String.valueOf(10000 + sub.id);
        sub.nickname = nickname;
        sub.isDefault = user.subs.isEmpty() ? 1 : 0;
        user.subs.add(sub);
        return sub;
    }

    /** A new token for the user (each sign-in gets its own). */
    public String issueToken(User user) {
        String token = "tk" + user.id + "x" + Long.toHexString(System.nanoTime());
        tokens.put(token, user);
        return token;
    }

    public User userByToken(String token) {
        return token == null || token.isEmpty() ? null : tokens.get(token);
    }

    public SubAccount sub(User user, String uid) {
        for (SubAccount sub : user.subs) {
            if (sub.uid.equals(uid)) return sub;
        }
        return null;
    }

    public SubAccount subById(User user, String id) {
        for (SubAccount sub : user.subs) {
            if (String.valueOf(sub.id).equals(id)) return sub;
        }
        return null;
    }

    public Order newOrder(User user, String type, BigDecimal amount) {
        Order order = new Order();
        order.ordernumber = "XT" + System.currentTimeMillis() + nextId();
        order.type = type;
        order.user = user;
        order.amount = amount;
        orders.put(order.ordernumber, order);
        return order;
    }

    /** Appends a wallet record. */
    public void record(User user, String title, String code, String amount) {
        try {
            user.records.add(0, new JSONObject().put("id", nextId()).put("title", title).put("code", code)
                    .put("amount", amount).put("create_time", System.currentTimeMillis() / 1000));
        } catch (Exception ignored) {
        }
    }

    /** Marks an order paid and settles it: a top-up credits the wallet, a game order takes what its breakdown names. */
    boolean markPaid(String ordernumber) {
        Order order = orders.get(ordernumber);
        if (order == null) return false;
        if (order.status == 1) return true;
        order.status = 1;
        if ("wallet".equals(order.type)) {
            order.user.money = order.user.money.add(order.amount);
            record(order.user, "钱包充值", "recharge", "+" + order.amount.setScale(2));
            return true;
        }
        for (int i = 0; i < order.payList.length(); i++) {
            JSONObject item = order.payList.optJSONObject(i);
            String code = item.optString("pay_code");
            BigDecimal amount = new BigDecimal(item.optString("pay_amount", "0"));
            if ("moneypay".equals(code) && amount.signum() > 0) {
                order.user.money = order.user.money.subtract(amount);
                record(order.user, "购买" + order.goodsName, "spend", "-" + amount.setScale(2, RoundingMode.DOWN));
            } else if ("couponpay".equals(code)) {
                usedCoupons.add(item.optInt("id"));
            } else if ("balancepay".equals(code)) {
                usedVouchers.add(item.optInt("id"));
            }
        }
        return true;
    }
}
