/*
 * Launches the camera or the gallery picker with startActivityForResult, sends either result on to
 * a system crop activity, and hands the cropped file to a registered callback. The host activity
 * must forward its onActivityResult calls to this object, which routes them by the three request
 * codes. The field outFile is shared across calls: takePicture sets it to the camera target,
 * clipPhoto replaces it with the crop target, and the crop-result branch reads it. New files are
 * created in a folder named after the app label under the public Pictures directory.
 */
package com.ixtalor.sdk.ui.picture;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixtalor.sdk.core.provider.FileProvider;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ToastHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaCompatTools {

    // request code
    private static final int TAKE_PHOTO_REQUEST_CODE = 10001;
    /**
     * Each launched activity gets its own code so onActivityResult can tell which step has
     * returned.
     */
    private static final int PICTURE_SELECTOR_REQUEST_CODE = 10002;
    private static final int CROP_RESULT_REQUEST_CODE = 10003;

    /**
     * If no callback is set, crop results are dropped without notice.
     */
    private OnMediaResultCallback callback;

    /**
     * Holds the camera target until the camera returns, and then the crop target until the crop
     * returns.
     */
    private File outFile;

    public MediaCompatTools() {

    }

    /**
     * Does nothing but show a failure toast when the device reports no camera of any kind.
     */
    public void takePicture(Activity activity) {
        if (!checkCameraFeature(activity)) {
            ToastHelper.show("启动相机失败");
            return;
        }
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 创建File保存图像
            outFile = createImageFile(activity);
            if (outFile != null) {// 如果图片保存成功

                Uri photoUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String authority = activity.getApplicationInfo().packageName + ".fileprovider";
                    photoUri = FileProvider.getUriForFile(activity, authority, outFile);
                } else {
                    photoUri = Uri.fromFile(outFile);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // 临时赋予读写Uri的权限。
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // The camera writes the full-size photo into outFile and returns through
                // onActivityResult with TAKE_PHOTO_REQUEST_CODE.
                activity.startActivityForResult(takePictureIntent, TAKE_PHOTO_REQUEST_CODE);
            } else {
                LogHelper.d("拍照输出地址为空！");
                ToastHelper.show("启动相机失败");
            }
        } catch (Exception e) {
            // Catches every exception from intent setup and launch, for example when no activity
            // handles ACTION_IMAGE_CAPTURE.
            LogHelper.d(e.getMessage() != null ? e.getMessage() : "启动相机异常！");
            ToastHelper.show("启动相机失败");
        }
    }

    /* 判断是否存在照相机 */
    private boolean checkCameraFeature(Context context) {
        return context.getApplicationContext().getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * No file is created here; the picked image comes back as a content URI in the result intent.
     */
    public void startPicture(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, PICTURE_SELECTOR_REQUEST_CODE);
    }

    public void setOnMediaResultCallback(OnMediaResultCallback callback) {
        this.callback = callback;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for all three steps, and an unknown request code
        // falls through the switch.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case TAKE_PHOTO_REQUEST_CODE:
                // Uses the file created in takePicture, which the camera has just filled.
                clipPhoto(activity, outFile);
                break;
            case PICTURE_SELECTOR_REQUEST_CODE:
                if (data != null) {
                    String[] proj = {MediaStore.Images.Media.DATA};
                    ContentResolver resolver = activity.getContentResolver();
                    // Resolves the picked content URI to a file path through the DATA column;
                    // try-with-resources closes the cursor on every exit, including the early
                    // returns.
                    try (Cursor cursor = resolver.query(data.getData(), proj, null, null, null)) {
                        if (cursor == null) return;
                        if (!cursor.moveToFirst()) {
                            return;
                        }
                        // Throws IllegalArgumentException if the provider returns no DATA column.
                        int photoIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        String imagePath = cursor.getString(photoIndex);
                        if (imagePath != null) {
                            clipPhoto(activity, new File(imagePath));
                        } else {
                            ToastHelper.show("获取失败");
                        }
                    }
                }
                break;
            case CROP_RESULT_REQUEST_CODE:
                if (callback != null) {
                    // Here outFile is the new crop target made in clipPhoto, not the camera photo.
                    if (data != null && outFile != null) {
                        callback.onMediaResult(outFile);
                    } else {
                        ToastHelper.show("获取失败");
                    }
                }
                break;
        }
    }

    /**
     * Starts the crop activity on photoFile and points its output at a new file, so the crop
     * result arrives as CROP_RESULT_REQUEST_CODE.
     */
    private void clipPhoto(Activity activity, File photoFile) {
        Intent cutIntent = new Intent("com.android.camera.action.CROP");
        try {
            Uri photoUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The grant flags let the crop app read the source through the FileProvider URI.
                photoUri = FileProvider.getUriForFile(activity, activity.getApplicationInfo().packageName + ".fileprovider", photoFile);
                cutIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                photoUri = Uri.fromFile(photoFile);
            }
            cutIntent.setDataAndType(photoUri, "image/*");
            // crop为true是设置在开启的intent中设置显示的view可以剪裁
            cutIntent.putExtra("crop", "true");
            cutIntent.putExtra("scale", true);
            // aspectX，aspectY 是宽高的比例
            cutIntent.putExtra("aspectX", 1);
            cutIntent.putExtra("aspectY", 1);

            // outputX outputY 是剪裁图片的宽高
            cutIntent.putExtra("outputX", 480);
            cutIntent.putExtra("outputY", 480);

            cutIntent.putExtra("circleCrop", true);

            // With return-data false, the image goes to the EXTRA_OUTPUT file rather than into the
            // result intent as a bitmap.
            cutIntent.putExtra("return-data", false);

            cutIntent.putExtra("noFaceDetection", false);
            cutIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            // 输出路径，使用新建的图片文件
            outFile = createImageFile(activity);
            cutIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
            activity.startActivityForResult(cutIntent, CROP_RESULT_REQUEST_CODE);
        } catch (Exception e) {
            // Any failure, such as no activity handling the crop action, ends the flow with a
            // toast and no callback.
            ToastHelper.show("裁剪失败!");
        }
    }

    /**
     * If createNewFile throws IOException, the error is logged and the path is still returned, so
     * the file may not exist yet.
     */
    public File createImageFile(Activity activity) {
        File file = null;
        try {
            // The folder name is the app's label string, looked up through labelRes.
            String folderName = activity.getResources().getString(activity.getApplicationInfo().labelRes);
            File folder = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).getAbsolutePath(), folderName);

            if (!folder.exists()) {//目录不存在则创建
                folder.mkdirs();
            }

            // Names have one-second resolution, so two calls in the same second yield the same
            // IMG_yyyyMMdd_HHmmss.jpg path, and the existing file is reused.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                    Locale.getDefault()).format(new Date());
            String fileName = String.format("IMG_%s.jpg", timeStamp);
            file = new File(folder.getAbsolutePath() + File.separator + fileName);

            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            LogHelper.d("创建图片地址异常：" + (e.getMessage() != null ? e.getMessage() : ""));
        }
        return file;
    }

    /**
     * Receives the cropped image file after a successful crop.
     */
    public interface OnMediaResultCallback {
        void onMediaResult(File file);
    }

}
