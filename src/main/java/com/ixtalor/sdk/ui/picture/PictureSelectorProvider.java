/*
 * Shows a PictureSelectorDialog and routes both of its actions to one MediaCompatTools instance,
 * whose result goes to the callbacks of the latest show call. The host must forward its activity
 * results through setOnActivityResult, which passes them to that same tools instance.
 */
package com.ixtalor.sdk.ui.picture;

import android.app.Activity;
import android.content.Intent;

import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.open.api.OnPictureSelectedCallbacks;

import java.io.File;

/**
 * 图片选择功能提供者：PictureSelectorDialog 选择来源，MediaCompatTools 拍照/选图并裁剪
 */
public class PictureSelectorProvider implements IPictureSelectorProvider {

    /**
     * One tools instance for the provider's whole life: its outFile must survive from the launch
     * to the result that the game forwards through onActivityResult.
     */
    private final MediaCompatTools tools = new MediaCompatTools();

    public PictureSelectorProvider() {
    }

    @Override
    public void show(final Activity activity, final OnPictureSelectedCallbacks callbacks) {
        // With no activity, nothing is shown and the callbacks are never invoked.
        if (activity == null) {
            LogHelper.d("showPicture函数所需上下文为空!");
            return;
        }
        // The latest caller gets the picture.
        tools.setOnMediaResultCallback(new MediaCompatTools.OnMediaResultCallback() {
            @Override
            public void onMediaResult(File file) {
                // A null callbacks argument is allowed; the file is then dropped.
                if (callbacks != null) {
                    callbacks.onResult(file);
                }
            }
        });
        PictureSelectorDialog dialog = new PictureSelectorDialog();
        dialog.showDialog(activity.getFragmentManager(), PictureSelectorDialog.class.getSimpleName());
        // Both dialog actions use the same activity and tools, so either path ends in the callback
        // set above.
        dialog.setOnActionCallback(new PictureSelectorDialog.OnActionCallback() {
            @Override
            public void onStartPicture() {
                tools.startPicture(activity);
            }

            @Override
            public void onTakePicture() {
                tools.takePicture(activity);
            }
        });
    }

    @Override
    public void setOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A null activity drops the result, so the pending selection never reaches the callback.
        if (activity != null) {
            tools.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
