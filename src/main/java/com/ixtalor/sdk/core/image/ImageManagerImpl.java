/*
 * Loads images into ImageViews. bind stores the URL in the view's tag, shows the placeholder and
 * runs load on the shared DefaultPoolExecutor, then posts the result to the main looper. load
 * reads the whole source into memory, from HTTP or a local path, and measures it. It then decodes
 * with a power-of-two sample so the long side is at most MAX_SIDE. Nothing is cached, so binding
 * the same URL again reads it again.
 */
package com.ixtalor.sdk.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ixtalor.sdk.core.thread.DefaultPoolExecutor;
import com.ixtalor.sdk.core.util.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片加载：后台下载并解码，主线程显示
 */
public class ImageManagerImpl {

    /**
     * Single shared instance returned by with; its only state is the main-thread handler.
     */
    private static final ImageManagerImpl INSTANCE = new ImageManagerImpl();
    // 解码后长边上限
    private static final int MAX_SIDE = 1080;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageManagerImpl() {
    }

    public static ImageManagerImpl with() {
        return INSTANCE;
    }

    public void bind(ImageView view, String url) {
        bind(view, url, null);
    }

    /**
     * 加载图片到 view；加载中和失败时显示 options 的占位图。
     * url 可以是 http(s) 地址或本地文件路径，空地址只显示占位图。
     */
    public void bind(final ImageView view, final String url, final ImageOptions options) {
        if (view == null) return;
        // 记录 view 最后一次请求的地址，旧请求晚到时不覆盖
        view.setTag(url);
        if (options != null && options.placeholderResId != 0) {
            view.setImageResource(options.placeholderResId);
        }
        // An empty or null URL has already replaced the tag, so any load still in flight for this
        // view is discarded when it arrives.
        if (url == null || url.isEmpty()) return;
        DefaultPoolExecutor.getDefault().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread. load catches its own failures and returns null.
                final Bitmap bitmap = load(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null bitmap leaves the placeholder in place. Example: a recycled view
                        // is bound to A, then to B. When A's bitmap arrives the tag is B, so it is
                        // dropped.
                        if (bitmap != null && url.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String url) {
        try {
            byte[] data;
            // Only these two prefixes mean network; anything else, including a content URI, is
            // opened as a file path.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // Separate 15-second limits for connecting and for reading.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                try {
                    data = readAll(conn.getInputStream());
                } finally {
                    conn.disconnect();
                }
            } else {
                data = readAll(new FileInputStream(url));
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // If the bytes are not an image, outWidth and outHeight stay negative. The loop then
            // ends at sample 1, and the second decode returns null.
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            int sample = 1;
            // Example: 3000x2000 gives 3000, 1500, then 750, which is within 1080, so sample 4.
            while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (Exception e) {
            LogHelper.e("图片加载失败：" + url + " " + e.getMessage());
            return null;
        }
    }

    /**
     * Closes the stream in every case, including when a read fails.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * 加载选项
     */
    public static class ImageOptions {

        // 加载中/失败时显示的图片资源 id，0 表示无
        final int placeholderResId;

        public ImageOptions(int placeholderResId) {
            this.placeholderResId = placeholderResId;
        }
    }
}
