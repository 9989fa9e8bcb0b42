/*
 * Holds the server address and debug flag the SDK starts with, either built directly or read from
 * a JSON asset. getOption reads the whole asset into memory and decodes it as UTF-8. Missing keys
 * become an empty address and false, and any failure returns null. checkOptionParams then rejects
 * a null or blank address and trims a valid one in place.
 */
package com.ixtalor.sdk.open.data;

import android.content.Context;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * SDK 初始化参数。assets 里的 JSON：{"ipAddress":"http://host:port","debug":false}
 */
public class Option {
    private String ipAddress;
    private boolean debug;

    public Option() {
    }

    public Option(String ipAddress, boolean debug) {
        this.ipAddress = ipAddress;
        this.debug = debug;
    }

    /**
     * 读取 assets 里的配置，失败时返回 null。
     * 在 ApplicationWrapper.register 之前调用，ApplicationWrapper.context() 此时返回 Application。
     */
    public static Option getOption(String assetName) {
        if (assetName == null) return null;
        try {
            Context context = ApplicationWrapper.context();
            InputStream in = context.getAssets().open(assetName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Copies the stream in 1 KB chunks until read returns -1, so assets of any size are
            // read in full.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            // optString returns an empty string for a missing key, which checkOptionParams later
            // rejects.
            String ip = json.optString("ipAddress");
            return new Option(ip, json.optBoolean("debug"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 检查参数：ipAddress 不能为空。不可用时返回 null。
     */
    public static Option checkOptionParams(Option option) {
        if (option == null || option.ipAddress == null || option.ipAddress.trim().isEmpty()) {
            return null;
        }
        // Changes and returns the same instance, so " a " becomes "a" for every holder of this
        // Option.
        option.ipAddress = option.ipAddress.trim();
        return option;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public String toString() {
        return "Option{ipAddress='" + ipAddress + "', debug=" + debug + "}";
    }

    /**
     * 保存配置的结果
     */
    public interface OnOptionSaveCallback {
        /**
         * Called with the saved Option on success, or with a message on failure.
         */
        void onSuccess(Option option);

        void onFailure(String msg);
    }
}
