/*
 * A RelativeLayout whose background follows its enabled state and which keeps redrawing itself
 * while a view animation runs. The animating flag, set and cleared by the animation callbacks, is
 * what onDraw reads.
 */
package com.lanrolin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomView extends RelativeLayout {
    final int disabledColor = Color.parseColor("#E2E2E2");
    int enabledColor;
    public boolean selected = false;

    @Override
    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        if(enabled){
            setBackgroundColor(enabledColor);
        }else{
            setBackgroundColor(disabledColor);
        }
        invalidate();
    }

    boolean animating = false;

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        animating = true;
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        animating = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Requesting another draw from inside onDraw repeats on every frame until onAnimationEnd
        // clears the flag.
        if(animating){
            invalidate();
        }
    }

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }



}
