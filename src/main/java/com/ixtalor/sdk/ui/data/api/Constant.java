package com.ixtalor.sdk.ui.data.api;

import android.Manifest;
import android.content.Context;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;

/**
 * 常量：权限、支付方式编码。
 */
public class Constant {
    /*权限提示框申请的权限*/
    public static final String[] PERMISSION = {Manifest.permission.READ_PHONE_STATE};
    /*支付方式编码，与服务端 pay_code 一致*/
    public static final String PAYMENT_METHOD_ALIPAY = "alipay";
    public static final String PAYMENT_METHOD_WECHAT = "wxpay";

    public static boolean isWeChatInstalled() {
        return isInstalled("com.tencent.mm");
    }

    public static boolean isAliPayInstalled() {
        return isInstalled("com.eg.android.AlipayGphone");
    }

    private static boolean isInstalled(String packageName) {
        try {
            Context context = ApplicationWrapper.context();
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
