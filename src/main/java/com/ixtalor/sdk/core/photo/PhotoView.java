/*
 * Shows a drawable through a matrix built from two parts: a base matrix that fits the image into
 * the view and a user matrix that holds pinch, double-tap and drag changes. Each touch event goes
 * to a scale detector and a gesture detector. Their callbacks change only suppMatrix and then call
 * apply. apply multiplies the two matrices, shifts the user matrix so the image is centred when
 * smaller than the view or covers its edges when larger, and passes the result to setImageMatrix.
 * The base matrix is rebuilt when the drawable or the view size changes, and a new drawable also
 * resets the zoom.
 */
package com.ixtalor.sdk.core.photo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、双击放大/还原、放大后拖动查看；单击触发点击监听
 */
public class PhotoView extends ImageView {

    /**
     * Both limits apply to the user matrix on top of the fit, where 1 means fitted. The zoom range
     * is therefore 1 to 3 times the fitted size.
     */
    private static final float MAX_SCALE = 3f, DOUBLE_TAP_SCALE = 2f;

    // 图片适配视图的基础矩阵，和用户缩放/平移的附加矩阵
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch matrix holding the base transform followed by the user transform. apply reuses it so
     * gesture frames allocate nothing.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch rectangle that receives the image bounds mapped through drawMatrix inside apply.
     */
    private final RectF rect = new RectF();
    /**
     * Scratch array for Matrix.getValues, read by getScale.
     */
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With the MATRIX scale type, ImageView draws using setImageMatrix. Other scale types
        // would ignore the matrix that apply sets.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor is relative to the previous event, so zoom multiplies it
                // into the current scale and clamps the result.
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Above 1, the factor 1/scale returns the user scale to exactly 1; otherwise the
                // factor is 2. For example, at 1.0 the factor 2 gives 2.0, and at 2.5 the factor
                // 0.4 gives 1.0.
                zoom(getScale() > 1f ? 1f / getScale() : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Panning happens only while zoomed. dx and dy are scroll distances since the last
                // event, so they are negated to move the image with the finger, and apply then
                // pulls any exposed gap back.
                if (getScale() > 1f) {
                    suppMatrix.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }
        });
        // Usually returns early here because the view has no size yet. onSizeChanged builds the
        // base matrix once layout gives one.
        updateBaseMatrix();
    }

    /**
     * 清除图片和缩放
     */
    public void clear() {
        setImageDrawable(null);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // 父类构造时也会调用这里，那时矩阵还没创建
        if (suppMatrix != null) {
            // A new image always starts unzoomed.
            suppMatrix.reset();
            updateBaseMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to both detectors, so a pinch and a drag can be recognised in the same
        // stream.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // 放大时自己处理拖动，不让 ViewPager 翻页
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
        }
        // Always consumes the event, so this view keeps receiving the rest of the gesture.
        return true;
    }

    private float getScale() {
        // Reads only the X scale. zoom always scales X and Y equally, so this value stands for
        // both.
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoom(float factor, float px, float py) {
        float scale = getScale();
        // Clamps the requested scale to the range 1 to MAX_SCALE and posts only the ratio. For
        // example, at 2.5 a factor of 1.6 asks for 4.0, which is clamped to 3.0, so the posted
        // ratio around the focus point is 1.2.
        float target = Math.max(1f, Math.min(scale * factor, MAX_SCALE));
        suppMatrix.postScale(target / scale, target / scale, px, py);
        apply();
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        // Needs a drawable and a laid-out view; otherwise the base matrix keeps its previous
        // value.
        if (d == null || getWidth() == 0 || getHeight() == 0) return;
        // CENTER fits the whole image inside the view, keeps its aspect ratio and centres it.
        baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        apply();
    }

    /**
     * 应用矩阵：图片比视图小时居中，比视图大时不露出空白
     */
    private void apply() {
        Drawable d = getDrawable();
        if (d == null) return;
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        // Starts from the drawable's intrinsic bounds, then maps them to the on-screen rectangle
        // under the combined matrix.
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        float dx = offset(rect.left, rect.right, getWidth());
        float dy = offset(rect.top, rect.bottom, getHeight());
        // The correction goes into suppMatrix as well as drawMatrix, so the next gesture starts
        // from the corrected position.
        suppMatrix.postTranslate(dx, dy);
        drawMatrix.postTranslate(dx, dy);
        setImageMatrix(drawMatrix);
    }

    private static float offset(float start, float end, int size) {
        // Returns the shift along one axis. If the image fits, it is centred: size 1000 with the
        // image spanning 100 to 700 gives (1000-600)/2-100 = 100. If it is larger, a gap at either
        // edge is closed, and a span of -200 to 1300 gives 0.
        if (end - start <= size) return (size - (end - start)) / 2 - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }
}
