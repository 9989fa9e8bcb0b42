package com.ixtalor.sdk.ui.gift.adapter;

/**
 * 已使用/已过期的礼包（灰色，不可复制）
 */
public class MyGiftExpiredAdapter extends GiftListAdapter {
    public MyGiftExpiredAdapter() {
        super(false);
    }
}
