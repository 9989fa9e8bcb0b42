/*
 * EditText that hides its own text and caret and instead draws six outlined boxes, with a dot in
 * each box that has a character. The length filter caps input at six digits. onSelectionChanged
 * keeps the caret at the end, so characters are only typed or deleted at the end.
 */
package com.ixtalor.sdk.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 6 位数字支付密码输入框：6 个方格，每输入一位显示一个圆点
 */
public class CustomPasswordInputView extends EditText {

    private static final int LENGTH = 6;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomPasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setCursorVisible(false);
        setLongClickable(false);
        // Transparent text and a null background leave only the boxes and dots from onDraw
        // visible; onDraw never calls super.
        setTextColor(Color.TRANSPARENT);
        setBackground(null);
        boxPaint.setStyle(Paint.Style.STROKE);
        // The stroke width is 2 dp in pixels; half of it is reserved at each edge so the outer
        // lines are not clipped.
        boxPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        boxPaint.setColor(0xFFDDDDDD);
        dotPaint.setColor(0xFF333333);
    }

    /**
     * 已输入的密码
     */
    public String getPasswordString() {
        return getText() == null ? "" : getText().toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = boxPaint.getStrokeWidth();
        // Example: width 602 px with a 2 px stroke gives cells of 100 px, with the first box
        // starting at x = 1.
        float cell = (getWidth() - stroke) / LENGTH;
        float h = getHeight() - stroke;
        int length = getPasswordString().length();
        for (int i = 0; i < LENGTH; i++) {
            float left = stroke / 2 + i * cell;
            canvas.drawRect(left, stroke / 2, left + cell, stroke / 2 + h, boxPaint);
            if (i < length) {
                // The dot radius is one eighth of the smaller cell dimension, and the dot sits at
                // the cell's horizontal center and the view's vertical middle.
                canvas.drawCircle(left + cell / 2, getHeight() / 2f, Math.min(cell, h) / 8, dotPaint);
            }
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // 光标始终在末尾
        int end = getText() == null ? 0 : getText().length();
        // Any caret or selection away from the end is moved back to the end. The call that
        // setSelection then triggers, with both ends at the end, reaches super.
        if (selStart != end || selEnd != end) {
            setSelection(end);
        } else {
            super.onSelectionChanged(selStart, selEnd);
        }
    }
}
