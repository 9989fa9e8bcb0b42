package com.ixtalor.sdk.ui.data.model;

/**
 * 优惠券类型，mode 作为 getMyCoupon 的 type 参数。
 */
public enum TicketType {
    /*未使用*/
    UNUSED(1),
    /*已使用*/
    USED(2),
    /*已过期*/
    EXPIRED(3);

    public final int mode;

    TicketType(int mode) {
        this.mode = mode;
    }
}
