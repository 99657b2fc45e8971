/*
 * An ImageView that clips its bitmap to the view rectangle inside an offscreen layer, then draws a
 * fill overlay while pressed and a stroked border on top. setup reads colors and border width from
 * styled attributes and creates the reusable paths and paint. onLayout rebuilds both paths when
 * the size changes, onDraw uses them, and onTouchEvent keeps the pressed flag that
 * drawPressedOverlay reads. One Paint serves both overlay and border, so each draw method sets its
 * style and color first.
 */
package com.lanrolin.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lanrolin.ViewStyles.RoundImageStyleable;

public class HoverImageView extends ImageView {

    private int borderColor = 0;
    private int fillColor = 0;
    private boolean pressed;

    private Path fillPath;
    private Path borderPath;
    private Paint strokePaint;
    private RectF contentBounds = new RectF();
    private float borderWidth = 0.0f;

    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
    private static final PorterDuffXfermode SRC_IN_XFERMODE =
            new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    public HoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // getting attributes
        setup(attrs);
    }

    public HoverImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // getting attributes
        setup(attrs);
    }

    /**
     * Attributes are read by index from RoundImageStyleable.RoundImageView, and the field defaults
     * of 0 are kept when an attribute is absent. Without attrs, both colors and the border width
     * stay 0.
     */
    private void setup(AttributeSet attrs) {
        TypedArray styledAttributes;
        if (attrs != null) {
            styledAttributes = getContext().obtainStyledAttributes(attrs,
                    RoundImageStyleable.RoundImageView);
            borderColor = styledAttributes.getColor(2, borderColor);
            fillColor = styledAttributes.getColor(3, fillColor);
            borderWidth = styledAttributes.getDimension(0, borderWidth);
            styledAttributes.recycle();
        }

        // defining reusable objects
        borderPath = new Path();
        fillPath = new Path();
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // configuring strokePaint
        strokePaint.setStrokeWidth(borderWidth);

        // set custom scale type
        super.setScaleType(DEFAULT_SCALE_TYPE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the drawable on detach drops the view's reference to the image, so it must be
        // set again if the view is reattached.
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    protected void drawBorder(Canvas canvas) {
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(borderColor);
        canvas.drawPath(borderPath, strokePaint);
    }

    protected void drawPressedOverlay(Canvas canvas) {
        if (isClickable() && pressed) {
            strokePaint.setStyle(Paint.Style.FILL);
            strokePaint.setColor(fillColor);
            canvas.drawPath(fillPath, strokePaint);
        }
    }

    /**
     * Insetting by half the border width keeps the whole stroke inside the view, because a stroke
     * is centered on its path. With borderWidth 4, the rectangle runs from 2 to width - 2 and the
     * stroke covers 0 to 4 at the left edge.
     */
    public void buildInnerRectPath(Path path) {
        path.reset();
        float offset = borderWidth * 0.5f;
        path.addRect(offset, offset, getWidth() - offset, getHeight() - offset, Path.Direction.CW);
    }

    public void buildFullRectPath(Path path) {
        path.reset();
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // when size changed we need to re-build path
            buildFullRectPath(fillPath);
            buildInnerRectPath(borderPath);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Only a BitmapDrawable exposes the Paint whose Xfermode is swapped below, so any other
        // drawable is drawn the plain ImageView way.
        if (isInEditMode() || !(drawable instanceof BitmapDrawable)) {
            // in edit mode or without a bitmap just draw normal content (simple view)
            super.onDraw(canvas);
            return;
        }

        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        Paint bitmapPaint = bitmapDrawable.getPaint();

        // get image bounds
        Rect imageBounds = drawable.getBounds();

        // extend image bounds to the measured view size
        contentBounds.set(imageBounds);
        // Grows the layer rectangle from the drawable's size to the measured view size. For
        // example, a 100x100 image in a 300x200 view extends right by 200 and bottom by 100.
        contentBounds.right += getMeasuredWidth() - imageBounds.width();
        contentBounds.bottom += getMeasuredHeight() - imageBounds.height();

        // save canvas state
        int saveCount = canvas.saveLayer(contentBounds, null, Canvas.ALL_SAVE_FLAG);

        // map drawable bounds to layer canvas
        getImageMatrix().mapRect(contentBounds);

        // draw bitmap and apply xFerMode for group into drawing
        bitmapPaint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        bitmapPaint.setColor(Color.WHITE);
        // The white fillPath marks the destination area. With SRC_IN, the image drawn by
        // super.onDraw keeps only the pixels over that area. The previous Xfermode is put back
        // because the Paint belongs to the drawable and is used again on later draws.
        canvas.drawPath(fillPath, bitmapPaint);
        Xfermode xfermode = bitmapPaint.getXfermode();
        bitmapPaint.setXfermode(SRC_IN_XFERMODE);
        super.onDraw(canvas);
        bitmapPaint.setXfermode(xfermode);

        // revert canvas state
        canvas.restoreToCount(saveCount);

        // The overlay and border are drawn after the layer is restored, on the main canvas, so
        // SRC_IN does not touch them and the border lands above the overlay.
        drawPressedOverlay(canvas);
        drawBorder(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean ret = super.onTouchEvent(motionEvent);
        // The pressed flag changes only when super.onTouchEvent consumed the event. ACTION_CANCEL
        // is handled like ACTION_UP, so an aborted gesture does not leave the overlay drawn.
        if (ret) {
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    pressed = true;
                    postInvalidate();
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    pressed = false;
                    postInvalidate();
                    break;
            }
        }
        return ret;
    }

    public float getBorderWidth() {
        return borderWidth;
    }
}
