/*
 * Encodes a string as a QR code with zxing, using the UTF-8 charset and an optional margin hint.
 * It then paints each cell of the resulting bit matrix as an opaque black or white pixel into an
 * ARGB_8888 bitmap of the requested size. Empty content, non-positive sizes and any encoding or
 * bitmap failure all return null instead of throwing.
 */
package com.ixtalor.sdk.core.zxing;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class QRCodeHelper {

    /**
     * 生成二维码图片
     *
     * @param content 内容
     * @param width   宽度 px
     * @param height  高度 px
     * @param margin  白边宽度（zxing MARGIN）
     * @return 二维码图片，失败返回 null
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height, String margin) {
        if (content == null || content.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            if (margin != null && !margin.isEmpty()) {
                // The margin hint is set only when a non-empty value is given; otherwise zxing's
                // own default margin is used.
                hints.put(EncodeHintType.MARGIN, margin);
            }
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row. In a 100-wide image, pixel x 3, y 2 goes to
                    // index 2 * 100 + 3 = 203.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            return null;
        }
    }
}
