/*
 * Renders a light switch in one of four states. setState picks which of two panels is shown, which
 * spinner or success icon is visible, and which icon and label are dimmed to alpha 0.32 or kept at
 * 1. The OPENING and CLOSING states also slide the shown panel in with a 300 ms translate
 * animation built once in initAnimations.
 */
package com.lanrolin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolin.R;

public class SwitchLoadingView extends LinearLayout {
    private ImageView lightOffIcon, lightOnIcon, successIcon;
    private RelativeLayout offLayout, onLayout;
    private ProgressBar offProgress, onProgress;
    private TextView offText, onText;
    private Context context;
    /**
     * Built once and reused on each opening or closing call.
     */
    private TranslateAnimation showAnimation, hideAnimation;

    /**
     * ON and OFF are resting states without a spinner; OPENING and CLOSING show the spinner of the
     * panel being revealed.
     */
    public enum State {
        ON,
        OFF,
        OPENING,
        CLOSING
    }


    public SwitchLoadingView(Context context) {
        this(context, null);
    }

    public SwitchLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_switch_loading, this, true);
        if (!isInEditMode()) {
            findViews();
            initExtras();
            initAnimations();
        }
    }

    private void initAnimations() {
        // Slides from a quarter of the parent width to the left back to its place; a 400 px parent
        // starts at -100 px and reaches 0 after 300 ms.
        showAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, -0.25f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 0
        );
        showAnimation.setDuration(300);

        // Starts a quarter of the parent width to the right and slides back to 0, so the panel it
        // runs on also moves into place.
        hideAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0.25f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 0
        );
        hideAnimation.setDuration(300);
    }

    private void initExtras() {

    }

    private void findViews() {
        lightOffIcon = (ImageView) findViewById(R.id.ivLightOff);
        lightOnIcon = (ImageView) findViewById(R.id.ivLightOn);
        successIcon = (ImageView) findViewById(R.id.ivOnSuccess);

        offLayout = (RelativeLayout) findViewById(R.id.rlOff);
        onLayout = (RelativeLayout) findViewById(R.id.rlOn);

        offProgress = (ProgressBar) findViewById(R.id.pbLoadingOff);
        onProgress = (ProgressBar) findViewById(R.id.pbLoadingOn);

        offText = (TextView) findViewById(R.id.tvLightOff);
        onText = (TextView) findViewById(R.id.tvLightOn);
    }

    /**
     * Each state method sets visibility and alpha for the parts it touches directly, not relative
     * to the previous state.
     */
    public void setState(State state) {
        switch (state) {
            case ON:
                showOn();
                break;
            case OFF:
                showOff();
                break;
            case OPENING:
                showOpening();
                break;
            case CLOSING:
                showClosing();
                break;
            default:
                break;
        }
    }

    /**
     * The on panel is hidden together with its spinner and success icon; the off panel shows its
     * spinner, and both labels stay dimmed until OFF is set.
     */
    private void showClosing() {
        onLayout.setVisibility(GONE);
        offLayout.setVisibility(VISIBLE);
        offProgress.setVisibility(VISIBLE);

        lightOffIcon.setAlpha(0.32f);
        offText.setAlpha(0.32f);

        lightOnIcon.setAlpha(0.32f);
        onText.setAlpha(0.32f);
        offLayout.startAnimation(hideAnimation);
    }

    /**
     * The success icon is hidden while the on spinner runs; it returns only when ON is set.
     */
    private void showOpening() {
        onLayout.setVisibility(VISIBLE);
        offLayout.setVisibility(GONE);
        onProgress.setVisibility(VISIBLE);

        lightOffIcon.setAlpha(0.32f);
        offText.setAlpha(0.32f);

        lightOnIcon.setAlpha(0.32f);
        onText.setAlpha(0.32f);
        successIcon.setVisibility(GONE);
        onLayout.startAnimation(showAnimation);
    }

    /**
     * Both spinners and the success icon are hidden, and only the off icon and label are at full
     * opacity.
     */
    private void showOff() {
        onLayout.setVisibility(GONE);
        offLayout.setVisibility(VISIBLE);
        onProgress.setVisibility(GONE);
        offProgress.setVisibility(GONE);
        successIcon.setVisibility(GONE);

        lightOffIcon.setAlpha(1f);
        offText.setAlpha(1f);

        lightOnIcon.setAlpha(0.32f);
        onText.setAlpha(0.32f);
    }

    /**
     * The success icon replaces the spinner, and only the on icon and label are at full opacity.
     */
    private void showOn() {
        onLayout.setVisibility(VISIBLE);
        offLayout.setVisibility(GONE);
        successIcon.setVisibility(VISIBLE);
        onProgress.setVisibility(GONE);
        offProgress.setVisibility(GONE);

        lightOffIcon.setAlpha(0.32f);
        offText.setAlpha(0.32f);

        lightOnIcon.setAlpha(1f);
        onText.setAlpha(1f);
    }

}
