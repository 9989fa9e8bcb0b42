/*
 * Shrinks an image file. It reads the bounds only, picks a power-of-two sample size so the long
 * side fits MAX_SIDE, and decodes at that size. It then writes a JPEG at QUALITY into a xt_luban
 * folder under the cache directory. Each with call makes a new instance. get runs the whole
 * pipeline synchronously on the calling thread and returns a new file named by the current time.
 */
package com.ixtalor.sdk.core.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片压缩：按采样率缩小尺寸，再以 JPEG 重新编码，存到缓存目录
 */
public class LuBan {

    // 小于此大小的图片不压缩
    private static final long IGNORE_SIZE = 100 * 1024;
    // 压缩后长边不超过此值
    private static final int MAX_SIDE = 1280;
    /**
     * JPEG quality on the 0 to 100 scale of Bitmap.compress.
     */
    private static final int QUALITY = 60;

    private final File targetDir;

    private LuBan(Context context) {
        this.targetDir = new File(context.getCacheDir(), "xt_luban");
    }

    public static LuBan with(Context context) {
        return new LuBan(context);
    }

    /**
     * 压缩图片
     *
     * @param imagePath 原图路径
     * @return 压缩后的文件；原图已足够小时返回原图；无法解码时返回 null
     */
    public File get(String imagePath) throws IOException {
        File source = new File(imagePath);
        if (!source.isFile()) {
            throw new IOException("image not found: " + imagePath);
        }
        // Compared in bytes: a 90 KB file is returned as is, even when its sides exceed MAX_SIDE.
        if (source.length() < IGNORE_SIZE) {
            return source;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(source, options);
        // After a bounds-only decode of data BitmapFactory cannot read, the sizes are not
        // positive, and null is returned without writing anything.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Example: 4000x3000 gives 4000 at sample 1, 2000 at 2, then 1000 at 4, which is within
        // 1280. So sample 4 and about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = decode(source, options);
        if (bitmap == null) {
            return null;
        }
        if (!targetDir.isDirectory() && !targetDir.mkdirs()) {
            throw new IOException("cannot create " + targetDir);
        }
        // Named by the millisecond clock, so two calls in the same millisecond write to the same
        // file.
        File target = new File(targetDir, System.currentTimeMillis() + ".jpg");
        OutputStream out = new FileOutputStream(target);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            // Both run even when compress throws. The bitmap is recycled because the caller
            // receives only the file.
            out.close();
            bitmap.recycle();
        }
        return target;
    }

    private static Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
