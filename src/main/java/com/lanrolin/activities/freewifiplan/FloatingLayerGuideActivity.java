/*
 * Shows a one-screen guide tip and closes it with a fade. init, run once the view fields are
 * filled, colors part of the tip text and attaches click handlers. Tapping tvGotIt and pressing
 * back both end the screen through closeWithAnimation.
 */
package com.lanrolin.activities.freewifiplan;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolin.R;

public class FloatingLayerGuideActivity extends Activity{
    TextView tvTip;
    TextView tvGotIt;
    ImageView ivRlMain;
    RelativeLayout rlMain;

    private Context context;
    private final String TAG = FloatingLayerGuideActivity.class.getSimpleName();

    /**
     * Requires tvTip, tvGotIt and ivRlMain to be set already; context is assigned first because
     * setTipText reads resources through it.
     */
    void init(){
        context = this;
        setTipText();
        setClickListeners();
    }

    private void setTipText() {
        String string = context.getResources().getString(R.string.fwp_floating_layer_guide_tip);
        SpannableString reducedSpannable = new SpannableString(string);
        // Colors characters at indices 6 to 12 (the end index 13 is exclusive), seven in all; a
        // tip string shorter than 13 characters makes setSpan throw IndexOutOfBoundsException.
        reducedSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.purple_651f)), 6, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTip.setText(reducedSpannable);
    }

    private void setClickListeners() {
        tvGotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithAnimation();
            }
        });
        // The empty listener makes the image clickable but gives taps on it no effect; only
        // tvGotIt or back close the screen.
        ivRlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
    }

    private void closeWithAnimation() {
        // overridePendingTransition must follow finish() to affect that exit; 0 means no enter
        // animation, and the leaving screen fades out with alpha_out.
        finish();
        // override transitions to skip the standard window animations
        overridePendingTransition(0, R.anim.alpha_out);
    }

    /**
     * Not generic, as the generated subclass's view lookup (HasViews) declares it.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onResume(){
        // Applied on every resume, so returning to this screen also uses the fade pair.
        super.onResume();
        // override transitions to skip the standard window animations
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    public void onBackPressed() {
        closeWithAnimation();
    }

}
