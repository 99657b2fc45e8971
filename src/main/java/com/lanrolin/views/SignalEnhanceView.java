/*
 * Shows three step rows (icon, title, status text, spinner) and walks through them one at a time
 * on a background HandlerThread, marking each row as loading and then as done after a pause of 3
 * to 4 seconds. The worker loop changes EnhanceItem state and hands every view change to
 * updateItemView. updateItemView posts that change to the main looper, and listener callbacks are
 * posted there too. resetItems keeps items and itemContainer's children index-aligned. restart
 * cancels a run and rebuilds the rows. Detaching drops a queued task and quits the thread, and the
 * next attach makes a new thread and handler.
 */
package com.lanrolin.views;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lanrolin.R;
import com.lanrolin.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class SignalEnhanceView extends LinearLayout {
	/**
	 * Holds one inflated row per entry in items, in the same order, so child i always renders
	 * items.get(i).
	 */
	private LinearLayout itemContainer;
	/**
	 * workerHandler runs the enhance loop off the UI thread, and mainHandler carries every view
	 * change and listener callback back to the main looper.
	 */
	private Handler workerHandler, mainHandler;
	private Context context;
	private HandlerThread workerThread;
	private ScrollView scrollView;

	/**
	 * Replaced as a whole by resetItems, and read by index in the worker loop alongside
	 * itemContainer's children.
	 */
	List<EnhanceItem> items = new ArrayList<>();
	/**
	 * Written by the worker loop as it advances, and set back to 0 by startEnhance and restart.
	 */
	private int currentIndex = 0;
	/**
	 * Checked at each loop step and before the end callbacks; restart sets it and startEnhance
	 * clears it.
	 */
	private boolean cancelled = false;

	public interface EnhanceListener {
		void onItemStart(int index, String name);   //item动画开始时回调

		void onRoundEnd();          //列表一轮结束回调

		void onAllDone();           //动画完全结束回调
	}

	/**
	 * One row's data; state takes the values 0, 1 and 2, matching the branches in updateItemView.
	 */
	public class EnhanceItem {
		String title;
		String subtitle;
		int iconRes;
		int state = 0;      //0:默认状态 1:加载中  2:完成

		public void setSubtitle(String subtitle) {
			this.subtitle = subtitle;
		}

		public int getIconRes() {
			return iconRes;
		}

		public void setIconRes(int iconRes) {
			this.iconRes = iconRes;
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	public SignalEnhanceView(Context context) {
		super(context, null);
		this.context = context;
		initViews();
	}

	public SignalEnhanceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(context).inflate(R.layout.layout_signal_enhance, this, true);
		mainHandler = new Handler(context.getMainLooper());
		// The thread is started here, quit on detach and started again on a later attach.
		workerThread = new HandlerThread("signalEnhance", Thread.NORM_PRIORITY);
		workerThread.start();
		workerHandler = new Handler(workerThread.getLooper());

		// In the layout editor only the inflated layout is shown; fields stay null and no rows are
		// built.
		if (!isInEditMode()) {
			findViews();
			scrollView.setEnabled(false);
			resetItems();
		}
	}

	/**
	 * Clearing both the list and the container before adding keeps repeated calls from stacking
	 * rows, so the container ends with exactly three children, all in state 0.
	 */
	public void resetItems() {
		Logger.info("SignalEnhanceView", "initCheckSecurityItem");
		EnhanceItem itemWifi = new EnhanceItem();
		itemWifi.setTitle(context.getString(R.string.signal_enhance_tip_1));
		itemWifi.setSubtitle(context.getString(R.string.signal_enhance_waiting));
		itemWifi.setIconRes(R.mipmap.ic_signal_enhance_wirelessrouter);

		EnhanceItem itemIp = new EnhanceItem();
		itemIp.setTitle(context.getString(R.string.signal_enhance_tip_2));
		itemIp.setSubtitle(context.getString(R.string.signal_enhance_waiting));
		itemIp.setIconRes(R.mipmap.ic_signal_enhance_setting);

		EnhanceItem itemDns = new EnhanceItem();
		itemDns.setTitle(context.getString(R.string.signal_enhance_tip_3));
		itemDns.setSubtitle(context.getString(R.string.signal_enhance_waiting));
		itemDns.setIconRes(R.mipmap.ic_signal_enhance_connecting);

		items.clear();
		itemContainer.removeAllViews();
		items.add(itemWifi);
		items.add(itemIp);
		items.add(itemDns);

		// createItemView posts its first render, so row text appears on the next main-loop pass
		// rather than immediately.
		for (int i = 0, size = items.size(); i < size; i++) {
			itemContainer.addView(createItemView(items.get(i)));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		Logger.info("CheckSecurityView", "onDetachedFromWindow");
		// removeCallbacks only drops a task that has not started yet; a loop already running on
		// the worker thread is not stopped by this.
		if (enhanceTask != null) {
			workerHandler.removeCallbacks(enhanceTask);
			enhanceTask = null;
		}
		if (workerThread != null) {
			// quit discards pending messages; workerHandler cannot run anything until
			// onAttachedToWindow builds a new thread and handler.
			workerThread.quit();
			workerThread = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Only true after a detach; the first attach keeps the thread started during construction.
		if (workerThread == null) {
			workerThread = new HandlerThread("signalEnhance", Thread.NORM_PRIORITY);
			workerThread.start();
			workerHandler = new Handler(workerThread.getLooper());
		}
	}

	/**
	 * Setting cancelled stops a running loop after its current sleep, and enhanceTask is cleared
	 * so a later startEnhance can start a new run.
	 */
	public void restart() {
		// Rows go back to state 0 at once on the main thread.
		currentIndex = 0;
		resetItems();
		requestLayout();
		cancelled = true;
		if (enhanceTask != null) {
			workerHandler.removeCallbacks(enhanceTask);
			enhanceTask = null;
		}
	}

	/**
	 * Non-null from startEnhance until the loop finishes, restart or detach.
	 */
	Runnable enhanceTask;

	/**
	 * 开始检测
	 */
	public void startEnhance(final EnhanceListener listener) {
		// Only one task is active at a time; later calls are ignored while enhanceTask is
		// non-null.
		if (enhanceTask == null) {
			Logger.info("SignalEnhanceView", "startEnhance");
			cancelled = false;
			currentIndex = 0;
			enhanceTask = new Runnable() {
				@Override
				public void run() {
					// The child count is read once, when the task starts on the worker thread.
					int size = itemContainer.getChildCount();
					Logger.debug("CheckSecurityView", "size   " + size);
					// Stops at the last row, on cancel, or if items is shorter than the container;
					// with three rows a full pass takes about 9 to 12 seconds.
					while (currentIndex < (size) && !cancelled && currentIndex < items.size()) {
						if (listener != null) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.onItemStart(currentIndex, items.get(currentIndex).getTitle());
								}
							});
						}
						// State 1 renders the in-progress text and shows the row's spinner.
						items.get(currentIndex).setState(1);
						final View itemView = itemContainer.getChildAt(currentIndex);
						updateItemView(itemView, items.get(currentIndex).getState(), items.get(currentIndex).getTitle(), items.get(currentIndex).getIconRes());

						try {
							// 3000 plus up to 999 ms, for example Math.random() = 0.42 gives 3420
							// ms; an interrupt is only printed and the loop carries on.
							Thread.sleep(3000 + (int) (Math.random() * 1000));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// After the pause the row is rendered as done, with the done icon and a
						// bounce, and the loop moves to the next index.
						items.get(currentIndex).setState(2);
						updateItemView(itemView, items.get(currentIndex).getState(), items.get(currentIndex).getTitle(), items.get(currentIndex).getIconRes());
						currentIndex++;
					}

					// Clears the field only if it still refers to this run, so a task created by a
					// later startEnhance is left in place.
					if (enhanceTask == this) {
						enhanceTask = null;
					}

					// onRoundEnd and onAllDone are posted to the main thread about 1500 ms apart,
					// and neither runs after a cancel.
					if (!cancelled) {
						if (listener != null) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.onRoundEnd();
								}
							});
						}
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (listener != null) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.onAllDone();
								}
							});
						}
					}
				}
			};
			// The Runnable runs on workerThread, not on the caller's thread.
			workerHandler.post(enhanceTask);
		}
	}

	/**
	 * Can be called from the worker thread because every view change is posted to the main looper;
	 * the values are passed in, so later changes to the item do not alter this render.
	 */
	private void updateItemView(final View itemView, final int state, final String title, final int iconRes) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.pbSignalEnhanceLeft);
				TextView titleView = (TextView) itemView.findViewById(R.id.tvSignalEnhanceTitle);
				TextView subView = (TextView) itemView.findViewById(R.id.tvSignalEnhanceSub);
				ImageView iconView = (ImageView) itemView.findViewById(R.id.ivSignalEnhanceLeft);
				titleView.setText(title);
				iconView.setImageResource(iconRes);
				Logger.info("CheckSecurityView", "item.getState() = " + state + " name = " + title);
				if (state == 1) {
					subView.setText(R.string.signal_enhance_ing);
					subView.setTextColor(getResources().getColor(R.color.white_a54));
					progressBar.setVisibility(VISIBLE);
				} else if (state == 2) {
					subView.setText(R.string.signal_enhance_done);
					subView.setTextColor(getResources().getColor(R.color.white_a87));
					subView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_signal_enhance_done, 0, 0, 0);
					// BounceIn plays for 500 ms on the status text as the row turns done.
					YoYo.with(Techniques.BounceIn)
							.duration(500)
							.playOn(subView);
					progressBar.setVisibility(INVISIBLE);
				} else if (state == 0) {
					subView.setText(R.string.signal_enhance_waiting);
					subView.setTextColor(getResources().getColor(R.color.white_a54));
					progressBar.setVisibility(INVISIBLE);
				}
				SignalEnhanceView.this.requestLayout();
			}
		});
	}

	private View createItemView(EnhanceItem item) {
		// Inflated with no parent, so the root's layout attributes are not applied and addView
		// gives the row default layout params.
		View view = LayoutInflater.from(context).inflate(R.layout.item_signal_enhance, null);
		updateItemView(view, item.getState(), item.getTitle(), item.getIconRes());
		return view;
	}

	private void findViews() {
		itemContainer = (LinearLayout) findViewById(R.id.llSignalEnhance);
		scrollView = (ScrollView) findViewById(R.id.svSignalEnhance);
	}
}
