package com.ixtalor.sdk.ui.data.api;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 接口地址。字段不能是 final（否则会被编译期内联），initUrl 会把每个字段改为 base + "/" + 字段名。
 */
public class HostConstants {
    // 登录 / 小号
    public static String getSubList = "";
    public static String userPlayRegister = "";
    public static String userPlayLogin = "";
    public static String newRealname_find = "";
    public static String setUserPlayInfo = "";
    public static String getUserLogintimeSum = "";
    public static String logout = "";
    public static String getUserPi = "";
    public static String getUserIndulgeNew = "";
    public static String real_report = "";
    // 个人中心
    public static String getUserInfo = "";
    public static String getTotal = "";
    public static String uploadPortrait = "";
    public static String userPlayTransfer = "";
    public static String getMyGiftList = "";
    public static String getMyGiftTotal = "";
    public static String getMyCouponNumber = "";
    public static String getMyCoupon = "";
    public static String getWalletUserInfo = "";
    public static String getParkingList = "";
    public static String rechargeParking = "";
    public static String getRechargeOrderStatus = "";
    // 支付
    public static String createSpendOrderNews = "";
    public static String getVouchersList = "";
    public static String getCouponList = "";
    public static String checkFreePassword = "";
    public static String checkPayPassword = "";
    public static String payOrderNew = "";
    public static String queryOrderPayResult = "";
    public static String getPayList = "";
    // 消息 / 返利
    public static String getMessageDet = "";
    public static String getMessageList = "";
    public static String getSysActivity = "";
    public static String getFeedBack = "";
    public static String getGameAccountRechargeAmount = "";
    public static String rebateApply = "";

    // 其他界面
    public static String userLogin = "";
    public static String userRegister = "";
    public static String checkUpdate = "";
    public static String upload = "";
    public static String getNoticeContent = "";
    public static String getRebateList = "";
    public static String getSysActivityDet = "";
    public static String getFeedBackDet = "";
    public static String modifyNickname = "";
    public static String modifyPassword = "";
    public static String bindMobile = "";
    public static String sendMobileCode = "";
    public static String setSecurityCode = "";
    public static String userPlayModify = "";
    public static String userPlayDelete = "";
    public static String getOrderList = "";

    /**
     * 初始化链接地址：每个字段为 ipAddress + "/" + 字段名。
     */
    public static void initUrl(String ipAddress) {
        String base = ipAddress == null ? "" : ipAddress.trim();
        for (Field field : HostConstants.class.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (Modifier.isPublic(mod) && Modifier.isStatic(mod) && !Modifier.isFinal(mod)
                    && field.getType() == String.class) {
                try {
                    field.set(null, base + "/" + field.getName());
                } catch (IllegalAccessException ignored) {
                }
            }
        }
    }
}
