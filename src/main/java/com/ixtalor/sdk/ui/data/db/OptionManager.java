package com.ixtalor.sdk.ui.data.db;

import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.open.data.Option;

import org.json.JSONObject;

/**
 * 保存 SDK 初始化参数
 */
public class OptionManager {
    private static final String KEY_OPTION = "xt_option";
    private static final OptionManager INSTANCE = new OptionManager();

    public static OptionManager with() {
        return INSTANCE;
    }

    /**
     * option 为 null（checkOptionParams 未通过）时回调 onFailure，否则保存后回调 onSuccess。
     */
    public void save(Option option, Option.OnOptionSaveCallback callback) {
        if (option == null) {
            callback.onFailure("请检查参数是否正确：ipAddress 不能为空");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("ipAddress", option.getIpAddress());
            json.put("debug", option.isDebug());
            PreferencesHelper.getDefault().put(KEY_OPTION, json.toString());
        } catch (Exception e) {
            callback.onFailure("SDK参数保存失败：" + e.getMessage());
            return;
        }
        callback.onSuccess(option);
    }
}
