/*
 * A FrameLayout wrapping an inflated radar layout that switches among numbered states, each
 * showing and animating a different set of child views. setState is the only place the state
 * changes. It returns at once for the current state; otherwise it applies that state's visibility
 * changes and YoYo animations, then stores the number and notifies the state listener. init
 * inflates the layout, loads the radar animation for the scanning image, and wires the scan tip
 * click to the scanning listener.
 */
package com.lanrolin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.lanrolin.R;
import com.lanrolin.utils.Logger;

public class MapRadarView extends FrameLayout{

	private static final String TAG = MapRadarView.class.getSimpleName();
	
	private Context context;
	private int state = 0;
	
	private OnStateChangeListener stateChangeListener;
	private OnScanningListener scanningListener;
	
	private ImageView scanningImage;
	private ImageView centerNormalImage;
	private ImageView centerMoveImage;
	private View scanningLayout;
	private View normalLayout;
	private View scanTipLayout;
	private Animation radarAnimation;

	public MapRadarView(Context context) {
		super(context);
		init(context);
	}
	
	public MapRadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MapRadarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		// Inflated without a parent and then added with addView, so the content gets FrameLayout's
		// default layout params.
		View content = View.inflate(context, R.layout.layout_map_radar, null);
		scanningImage = (ImageView)content.findViewById(R.id.ivScanning);
		radarAnimation = AnimationUtils.loadAnimation(this.context, R.anim.radar_anim);
		// The LinearInterpolator replaces whatever interpolator the resource sets, so the
		// animation runs at a constant rate.
		radarAnimation.setInterpolator(new LinearInterpolator());
		
	    centerNormalImage = (ImageView)content.findViewById(R.id.ivCenterNormal);
	    centerMoveImage = (ImageView)content.findViewById(R.id.ivCenterMove);
        scanningLayout = content.findViewById(R.id.rlScanning);
        normalLayout = content.findViewById(R.id.rlNormal);
		scanTipLayout = content.findViewById(R.id.llScanTip);
		scanTipLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(scanningListener != null)
					scanningListener.onScanTipClick();
			}
		});
		this.addView(content);
		
		// Because state starts at 0, this call returns at once: the views keep their visibility
		// from the layout file and no listener is notified.
		setState(0);
	}
	
	public int getState() {
		return state;
	}

	public void setState(int state) {
		Logger.d(TAG, "setRadarViewState===>" + state);
		// Returning before the switch means repeating a state neither restarts its animations nor
		// notifies the listener.
		if(this.state == state) return;
		switch (state) {
			case 0: {
				this.setVisibility(VISIBLE);
				
				scanningLayout.clearAnimation();
				// getState() still returns the previous state here, because the field is written
				// only after the switch. So the fade-out plays only when leaving state 2; from any
				// other state the scanning layout is hidden at once.
				if(getState() == 2) {
					YoYo
				    .with(Techniques.FadeOut)
	                .interpolate(new DecelerateInterpolator())
	                .duration(100)
	                .withListener(new AnimatorListener() {
	                	
	                	@Override
	                	public void onAnimationStart(Animator animation) {
	                		
	                	}
	                	
	                	@Override
	                	public void onAnimationRepeat(Animator animation) {
	                		
	                	}
	                	
	                	@Override
	                	public void onAnimationEnd(Animator animation) {
                            // The layout is hidden and the radar animation stopped only when the
                            // fade finishes, so the fade stays visible while it plays.
                            scanningLayout.setVisibility(View.GONE);
                            scanningImage.clearAnimation();
	                	}
	                	
	                	@Override
	                	public void onAnimationCancel(Animator animation) {
	                		
	                	}
	                })
	                .playOn(scanningLayout);
				} else {
					scanningLayout.setVisibility(View.GONE);
					scanningImage.clearAnimation();
				}
				
				centerNormalImage.clearAnimation();
				// The center image becomes visible in onAnimationStart, so it stays hidden until
				// the zoom begins.
				YoYo
				.with(Techniques.ZoomIn)
				.interpolate(new CycleInterpolator(1))
				.duration(50)
                .withListener(new AnimatorListener() {
                	
                	@Override
                	public void onAnimationStart(Animator animation) {
                		centerNormalImage.setVisibility(View.VISIBLE);
                	}
                	
                	@Override
                	public void onAnimationRepeat(Animator animation) {
                		
                	}
                	
                	@Override
                	public void onAnimationEnd(Animator animation) {
                		
                	}
                	
                	@Override
                	public void onAnimationCancel(Animator animation) {
                		
                	}
                })
                .playOn(centerNormalImage);
				// State 0 ends with the normal layout, the still center image and the scan tip
				// shown, and the moving center image hidden.
				centerMoveImage.setVisibility(View.INVISIBLE);
				normalLayout.setVisibility(View.VISIBLE);
				scanTipLayout.setVisibility(View.VISIBLE);
				break;
            }
			// State 1 swaps the center images: the normal one zooms out and turns INVISIBLE, and
			// the moving one zooms in. The scanning layout goes away without a fade.
			case 1:{
				this.setVisibility(VISIBLE);
				centerNormalImage.clearAnimation();
				YoYo
                .with(Techniques.ZoomOut)
                .interpolate(new DecelerateInterpolator())
                .duration(50)
                .withListener(new AnimatorListener() {
                	
                	@Override
                	public void onAnimationStart(Animator animation) {
                		centerNormalImage.setVisibility(View.INVISIBLE);
                	}
                	
                	@Override
                	public void onAnimationRepeat(Animator animation) {
                		
                	}
                	
                	@Override
                	public void onAnimationEnd(Animator animation) {
                		
                	}
                	
                	@Override
                	public void onAnimationCancel(Animator animation) {
                		
                	}
                })
                .playOn(centerNormalImage);
				
				centerMoveImage.clearAnimation();
				YoYo
                .with(Techniques.ZoomIn)
                .interpolate(new CycleInterpolator(1))
                .duration(50)
                .withListener(new AnimatorListener() {
                	
                	@Override
                	public void onAnimationStart(Animator animation) {
                		centerMoveImage.setVisibility(View.VISIBLE);
                	}
                	
                	@Override
                	public void onAnimationRepeat(Animator animation) {
                		
                	}
                	
                	@Override
                	public void onAnimationEnd(Animator animation) {
                		
                	}
                	
                	@Override
                	public void onAnimationCancel(Animator animation) {
                		
                	}
                })
                .playOn(centerMoveImage);
				
				scanningLayout.setVisibility(View.GONE);
				scanningImage.clearAnimation();
				
				normalLayout.setVisibility(View.VISIBLE);
				scanTipLayout.setVisibility(View.VISIBLE);
				break;
            }
			// State 2 fades the scanning layout in and starts the radar animation when the fade
			// starts. The normal layout is hidden at once, and views not touched here keep their
			// visibility.
			case 2:{
				this.setVisibility(VISIBLE);
				
				scanningLayout.clearAnimation();
				YoYo
				.with(Techniques.FadeIn)
				.interpolate(new AccelerateDecelerateInterpolator())
				.duration(100)
                .withListener(new AnimatorListener() {
                	
                	@Override
                	public void onAnimationStart(Animator animation) {
                		scanningLayout.setVisibility(View.VISIBLE);
						scanningImage.startAnimation(radarAnimation);
                	}
                	
                	@Override
                	public void onAnimationRepeat(Animator animation) {
                		
                	}
                	
                	@Override
                	public void onAnimationEnd(Animator animation) {
                		
                	}
                	
                	@Override
                	public void onAnimationCancel(Animator animation) {
                		
                	}
                })
                .playOn(scanningLayout);
				normalLayout.setVisibility(View.GONE);
				break;
            }
			// State 3 keeps the normal layout but hides both center images and the scan tip, and
			// stops scanning without animation.
			case 3:{
				this.setVisibility(VISIBLE);
				
				scanningLayout.setVisibility(View.GONE);
				scanningImage.clearAnimation();
				
				normalLayout.setVisibility(View.VISIBLE);
				centerNormalImage.setVisibility(View.INVISIBLE);
				centerMoveImage.setVisibility(View.INVISIBLE);
				scanTipLayout.setVisibility(View.GONE);
				break;
            }
			case 4:{
				// State 4 hides the whole view and leaves the children as they were.
				this.setVisibility(View.GONE);
				break;
            }
        }
		// The new number is stored and reported even when no case matched, in which case no view
		// changed.
		this.state = state;
		if(stateChangeListener != null)
			stateChangeListener.onStateChanged(state);
	}
	
	/**
	 * Only one scanning listener is kept. It is read at click time, so it can be set after init.
	 */
	public void setScaningListener(OnScanningListener listener) {
		this.scanningListener = listener;
	}
	
	public void setStateChangeListener(
			OnStateChangeListener stateChangeListener) {
		this.stateChangeListener = stateChangeListener;
	}

	public interface OnStateChangeListener {
		public void onStateChanged(int state);
	}
	
	public interface OnScanningListener {
		public void onScanTipClick();
	}
}
