/*
 * getSize reports the mask's width for the current text height and copies the paint's font
 * metrics, so the line keeps the height of plain text. draw places the image from the font's
 * ascent down to its descent at the span's x position.
 */
package com.lanrolin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

/**
 * Draws one mask image, scaled to the text height, in place of the characters it spans.
 */
public class PasswordMaskSpan extends ReplacementSpan {
    private final Drawable mask;

    public PasswordMaskSpan(Context context, int drawableRes) {
        mask = context.getResources().getDrawable(drawableRes);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Copying the paint's metrics into fm makes the line measure as if it held plain text in
        // this paint.
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        if (fm != null) {
            fm.ascent = metrics.ascent;
            fm.descent = metrics.descent;
            fm.top = metrics.top;
            fm.bottom = metrics.bottom;
        }
        return scaledWidth(metrics.descent - metrics.ascent);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int height = metrics.descent - metrics.ascent;
        int left = (int) x;
        // y is the baseline and ascent is negative, so the image starts at the ascent line and its
        // height reaches the descent line.
        int maskTop = y + metrics.ascent;
        mask.setBounds(left, maskTop, left + scaledWidth(height), maskTop + height);
        mask.draw(canvas);
    }

    /**
     * Keeps the image's aspect ratio; an image without intrinsic size is drawn square.
     */
    private int scaledWidth(int height) {
        int w = mask.getIntrinsicWidth();
        int h = mask.getIntrinsicHeight();
        // For example, a 48 by 24 image at a text height of 20 is 40 wide; integer division rounds
        // down.
        return (w > 0 && h > 0) ? height * w / h : height;
    }
}
