/*
 * Immutable pair of a payment-method code and the payload to show for it, built by create and
 * passed between components as a Parcelable. hasAliPay and hasWeChatPay compare the code with
 * constants from Constant.
 */
package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtalor.sdk.ui.data.api.Constant;

/**
 * 第三方支付地址 {name（支付方式编码）, result（网页片段或二维码内容）}
 */
public class OrderPayUrl implements Parcelable {
    private final String name;
    private final String result;

    private OrderPayUrl(String name, String result) {
        this.name = name;
        this.result = result;
    }

    public static OrderPayUrl create(String name, String result) {
        return new OrderPayUrl(name, result);
    }

    public String getName() {
        return name;
    }

    public String getResult() {
        return result;
    }

    /**
     * The constant is the receiver of equals, so a null name simply returns false.
     */
    public boolean hasAliPay() {
        return Constant.PAYMENT_METHOD_ALIPAY.equals(name);
    }

    public boolean hasWeChatPay() {
        return Constant.PAYMENT_METHOD_WECHAT.equals(name);
    }

    /**
     * Reads name then result, the same order writeToParcel uses.
     */
    protected OrderPayUrl(Parcel in) {
        name = in.readString();
        result = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(result);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderPayUrl> CREATOR = new Creator<OrderPayUrl>() {
        @Override
        public OrderPayUrl createFromParcel(Parcel in) {
            return new OrderPayUrl(in);
        }

        @Override
        public OrderPayUrl[] newArray(int size) {
            return new OrderPayUrl[size];
        }
    };
}
