package com.ixtalor.sdk.core.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixtalor.sdk.core.zxing.QRCodeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Random;

/**
 * LuBan really shrinks a large picture; QRCodeHelper's bitmap decodes back to its text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageToolsTest {

    @Test
    public void luBanWritesASmallerJpeg() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int w = 3000, h = 2000;
        int[] pixels = new int[w * h];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        File source = new File(context.getCacheDir(), "big.jpg");
        FileOutputStream out = new FileOutputStream(source);
        Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();

        File result = LuBan.with(context).get(source.getAbsolutePath());

        assertNotNull(result);
        assertTrue(result.length() + " < " + source.length(), result.length() < source.length() / 4);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        FileInputStream in = new FileInputStream(result);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        assertEquals(750, options.outWidth);
        assertEquals(500, options.outHeight);
    }

    @Test
    public void qrCodeBitmapDecodesBack() throws Exception {
        String url = "https://pay.example.com/qr?order=20261212&amount=6.00";
        Bitmap bitmap = QRCodeHelper.createQRCodeBitmap(url, 200, 200, "1");
        assertNotNull(bitmap);
        int[] pixels = new int[200 * 200];
        bitmap.getPixels(pixels, 0, 200, 0, 0, 200, 200);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels)));
        assertEquals(url, new QRCodeReader().decode(binary).getText());
        assertEquals(null, QRCodeHelper.createQRCodeBitmap("", 200, 200, "1"));
    }
}
