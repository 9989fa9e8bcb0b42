/*
 * Contract for picture selection: show starts it, and setOnActivityResult must receive the host
 * activity's results to complete it.
 */
package com.ixtalor.sdk.ui.picture;

import android.app.Activity;
import android.content.Intent;

import com.ixtalor.sdk.open.api.OnPictureSelectedCallbacks;

/**
 * 图片选择功能提供者
 */
public interface IPictureSelectorProvider {

    void show(Activity activity, OnPictureSelectedCallbacks callbacks);

    void setOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
