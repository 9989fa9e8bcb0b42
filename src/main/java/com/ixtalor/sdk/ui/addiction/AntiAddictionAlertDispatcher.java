package com.ixtalor.sdk.ui.addiction;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Routes a button click of the AntiAddictionAlertDialog activity to the Builder that launched it.
 * The alert activity reuses itself for a new launch, so only the most recently added Builder is
 * kept: older Builders are dropped and never called again.
 */
public class AntiAddictionAlertDispatcher {

    private static final AntiAddictionAlertDispatcher INSTANCE = new AntiAddictionAlertDispatcher();

    /**
     * Holds only the latest observer. Each addCallbacks replaces the previous one instead of
     * adding to it.
     */
    private final AtomicReference<AntiAddictionAlertObserver> observer = new AtomicReference<>();

    private AntiAddictionAlertDispatcher() {
    }

    public static AntiAddictionAlertDispatcher with() {
        return INSTANCE;
    }

    public void addCallbacks(AntiAddictionAlertObserver observer) {
        this.observer.set(observer);
    }

    /**
     * @param isConfirm true 确认按钮；false 取消按钮
     */
    public void notifyCallbackEvent(boolean isConfirm, Activity activity) {
        // Read once so that a concurrent addCallbacks cannot swap the observer between the null
        // check and the call.
        AntiAddictionAlertObserver current = observer.get();
        // A click that arrives with no observer registered is dropped.
        if (current == null) {
            return;
        }
        if (isConfirm) {
            current.onConfirmClick(activity);
        } else {
            current.onCancelClick(activity);
        }
    }
}
