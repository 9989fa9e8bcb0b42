/*
 * Describes a payment option shown on screen, built through Builder. mode is fixed at
 * construction, while checked can still be toggled later through setChecked.
 */
package com.ixtalor.sdk.ui.data.model;

/**
 * 界面上的支付方式：mode 3 支付宝，1 微信；icon 为 drawable 资源 id。
 */
public class PayMethod {
    private final int mode;
    private int icon;
    private String title;
    private boolean checked;

    private PayMethod(int mode) {
        this.mode = mode;
    }

    public static Builder newBuilder(int mode) {
        return new Builder(mode);
    }

    public int getMode() {
        return mode;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public static class Builder {
        /**
         * The builder changes one PayMethod instance, and build returns that same instance. So a
         * setter called on the builder after build still changes the built object.
         */
        private final PayMethod method;

        private Builder(int mode) {
            method = new PayMethod(mode);
        }

        public Builder setIcon(int icon) {
            method.icon = icon;
            return this;
        }

        public Builder setTitle(String title) {
            method.title = title;
            return this;
        }

        public Builder setChecked(boolean checked) {
            method.checked = checked;
            return this;
        }

        public PayMethod build() {
            return method;
        }
    }
}
