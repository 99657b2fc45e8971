/*
 * A map item that shows either a default icon or a panel with a free count and a distance line.
 * setFreeInfo switches views at once, while animateFreeInfo fades the icon out upward and then
 * fades the panel in. Both fall back to the default icon when either value is empty or "0".
 */
package com.lanrolin.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.lanrolin.R;

public class ViewMapItem extends RelativeLayout {
    private ImageView defaultIcon;
    private TextView freeNumText, meterText;
    private RelativeLayout freeLayout;

    public ViewMapItem(Context context) {
        this(context, null);
    }

    public ViewMapItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_map, this, true);
        if (!isInEditMode()) {
            findViews();
        }
    }

    public void showDefault() {
        defaultIcon.setVisibility(VISIBLE);
        freeLayout.setVisibility(GONE);
    }

    public void setFreeInfo(String freeNum, String distance) {
        // ("3", "120") shows the panel with 120 formatted into the around-meter string, while
        // ("0", "120") or ("3", "") shows the default icon.
        if (TextUtils.isEmpty(freeNum) || freeNum.equals("0") || TextUtils.isEmpty(distance) || distance.equals("0")) {
            showDefault();
            return;
        }
        defaultIcon.setVisibility(GONE);
        freeLayout.setVisibility(VISIBLE);
        freeNumText.setText(freeNum);
        // The distance is inserted as the format argument of the item_map_around_meter string.
        meterText.setText(getResources().getString(R.string.item_map_around_meter, distance));
    }

    public void animateFreeInfo(String freeNum, String distance) {
        if (TextUtils.isEmpty(freeNum) || freeNum.equals("0") || TextUtils.isEmpty(distance) || distance.equals("0")) {
            showDefault();
            return;
        }
        // Text is set before the animation, so the panel has its content ready when it appears.
        freeNumText.setText(freeNum);
        meterText.setText(getResources().getString(R.string.item_map_around_meter, distance));
        // The icon fades out upward over 300 ms, then on end the icon is hidden and the panel
        // fades in upward over 300 ms, about 600 ms in all.
        YoYo.with(Techniques.FadeOutUp).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                defaultIcon.setVisibility(GONE);
                freeLayout.setVisibility(VISIBLE);
                YoYo.with(Techniques.FadeInUp)
                        .duration(300)
                        .playOn(freeLayout);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).duration(300).playOn(defaultIcon);
    }

    private void findViews() {
        freeLayout = (RelativeLayout) findViewById(R.id.rlMapFree);
        defaultIcon = (ImageView) findViewById(R.id.ivMapDefault);
        freeNumText = (TextView) findViewById(R.id.tvMapFreeNum);
        meterText = (TextView) findViewById(R.id.tvMapRoundMeter);
    }
}
