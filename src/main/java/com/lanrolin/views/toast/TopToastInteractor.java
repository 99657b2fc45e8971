package com.lanrolin.views.toast;

import android.os.Handler;
import android.os.Message;

import com.lanrolin.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows queued strings one at a time, each for its hold time, polling on the handler every 200 ms.
 */
public class TopToastInteractor implements ToastListeners {

    private QueueEmptyCallback queueEmptyCallback;
    private ShowCallback showCallback;
    /**
     * Hold time used whenever customHoldMillis is 0.
     */
    long defaultHoldMillis = 1500;
    /**
     * Zero means "use defaultHoldMillis"; it is reset to 0 after each toast, so a custom hold
     * applies to one toast only.
     */
    long customHoldMillis = 0;
    /**
     * Zero means nothing is showing and stops the polling loop.
     */
    long lastShowTime = 0;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message what 0 is the only poll message sent by checkHold.
            switch (msg.what) {
                case 0:
                    checkHold();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private List<String> queue = new ArrayList<>();

    public void setCustomHoldMillis(long custom) {
        this.customHoldMillis = custom;
    }

    // Re-checks every 200 ms until the current toast's hold time has passed, then shows the next queued one.
    private void checkHold() {
        Logger.log("TopToastInteractorImpl", "checkHold lastToastShowTime = " + this.lastShowTime);

        if (lastShowTime == 0) return;

        long time = System.currentTimeMillis();
        // With the defaults a toast is held for more than 1500 ms, so at 200 ms polling it
        // advances on about the eighth check.
        long holdTime = customHoldMillis == 0 ? defaultHoldMillis : customHoldMillis;

        if (time - lastShowTime > holdTime) {
            // Without a queue-empty callback the queue does not advance, and no further poll is
            // scheduled.
            if (queueEmptyCallback != null) {
                setCustomHoldMillis(0);
                removeTop();
                if (hasNextToast()) {
                    // The next toast's hold is timed from here, not from when the previous one
                    // expired.
                    this.lastShowTime = System.currentTimeMillis();
                    showCallback.onShow(queue.get(0));
                    handler.sendEmptyMessageDelayed(0, 200);
                } else {
                    // Clearing the show time makes any later poll return at once.
                    this.lastShowTime = 0;
                    queueEmptyCallback.onQueueEmpty();
                }
            }
        } else {
            handler.sendEmptyMessageDelayed(0, 200);
        }
    }

    boolean hasNextToast() {
        int queueSize = queue.size();
        Logger.log("TopToastInteractorImpl", " hasNextShow size = " + queueSize);
        return queueSize > 0;
    }

    /**
     * The head of the queue is the toast currently shown; an empty queue is left unchanged.
     */
    private void removeTop() {
        if (queue.size() > 0) {
            queue.remove(0);
        }
        Logger.log("TopToastInteractorImpl", "removeTop after = " + queue.size());
    }
}
