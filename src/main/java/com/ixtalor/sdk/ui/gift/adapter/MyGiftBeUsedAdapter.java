package com.ixtalor.sdk.ui.gift.adapter;

/**
 * 可使用的礼包（可复制礼包码）
 */
public class MyGiftBeUsedAdapter extends GiftListAdapter {
    public MyGiftBeUsedAdapter() {
        super(true);
    }
}
