/*
 * Sets a view's background to a drawable that repeats a text across the whole area. The pattern is
 * rotated by -30 degrees and drawn in faint translucent black. Screen density scales the text size
 * and spacing so the pattern looks the same on different screens.
 */
package com.ixtalor.sdk.core.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 文字水印背景
 */
public class WaterMarkHelper {

    /**
     * 以倾斜重复的 text 作为 view 的背景；text 为空时清除背景。
     */
    public static void setWaterMarkBackground(View view, String text) {
        if (view == null) {
            return;
        }
        view.setBackground(TextHelper.isEmpty(text) ? null
                : new WaterMarkDrawable(text, view.getResources().getDisplayMetrics().density));
    }

    private static class WaterMarkDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String text;
        private final float density;

        WaterMarkDrawable(String text, float density) {
            this.text = text;
            this.density = density;
            // Alpha 0x1A is 26 of 255, so the text is drawn at about 10% opacity.
            paint.setColor(0x1A000000);
            paint.setTextSize(14 * density);
        }

        @Override
        public void draw(Canvas canvas) {
            int width = getBounds().width(), height = getBounds().height();
            // Columns are the measured text width plus a 40 dp gap apart, and rows are 80 dp
            // apart, both in pixels for the captured density.
            float stepX = paint.measureText(text) + 40 * density, stepY = 80 * density;
            canvas.save();
            // The rotation pivots on the center; save and restore keep it out of later drawing on
            // the same canvas.
            canvas.rotate(-30, width / 2f, height / 2f);
            // 旋转后仍需铺满，按对角线范围绘制
            int diagonal = (int) Math.hypot(width, height);
            // Loops run half a diagonal past each edge. Example: a 300×400 px view has diagonal
            // 500, so y runs from -250 to below 650 and x from -250 to below 550. This covers the
            // corners the rotation exposes.
            for (float y = -diagonal / 2f; y < height + diagonal / 2f; y += stepY) {
                for (float x = -diagonal / 2f; x < width + diagonal / 2f; x += stepX) {
                    canvas.drawText(text, x, y, paint);
                }
            }
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because only semi-transparent text is painted and everything
            // else stays empty.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
