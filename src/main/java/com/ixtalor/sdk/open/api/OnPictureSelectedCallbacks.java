/*
 * Delivers the chosen image as a File; handle null before reading it.
 */
package com.ixtalor.sdk.open.api;

import java.io.File;

/**
 * 图片选择结果，file 可能为空
 */
public interface OnPictureSelectedCallbacks {

    void onResult(File file);
}
