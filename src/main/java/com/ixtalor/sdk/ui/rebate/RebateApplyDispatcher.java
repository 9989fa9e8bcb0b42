/*
 * Process-wide registry of Runnables that notifyResult runs after a rebate application is
 * submitted.
 */
package com.ixtalor.sdk.ui.rebate;

import java.util.ArrayList;
import java.util.List;

/**
 * 返利申请结果分发：申请提交成功后通知申请列表刷新
 */
public class RebateApplyDispatcher {
    private static final RebateApplyDispatcher INSTANCE = new RebateApplyDispatcher();

    private final List<Runnable> listeners = new ArrayList<>();

    public static RebateApplyDispatcher with() {
        return INSTANCE;
    }

    public void register(Runnable listener) {
        // Registering the same listener twice keeps one entry, so it runs once per notification.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(Runnable listener) {
        listeners.remove(listener);
    }

    /**
     * 通知所有监听者：一条返利申请已提交（主线程调用）
     */
    public void notifyResult() {
        // Iterates over a copy so a listener may unregister itself or others while running.
        for (Runnable listener : new ArrayList<>(listeners)) {
            listener.run();
        }
    }
}
