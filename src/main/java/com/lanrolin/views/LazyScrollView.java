/*
 * A ScrollView that forwards every scroll change to a listener and, 200 ms after each finger lift,
 * classifies the position as bottom, top or middle. getView must be called once the child is in
 * place: it stores the first child, and only then installs the touch listener and the Handler. The
 * touch listener records the scroll offset at ACTION_DOWN, which the top check reads when the
 * delayed message arrives.
 */
package com.lanrolin.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.lanrolin.utils.Logger;

public class LazyScrollView extends ScrollView {
    private OnScrollListener scrollListener;
    private int touchDownScrollY;
    private Handler handler;
    private View contentView;

    public LazyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LazyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollPositionChanged(l, t, oldl, oldt);
        }
    }

    public interface OnScrollListener {
        public void onScrollToBottom();

        public void onScrollToTop();

        public void onScrollMiddle();

        public void onScrollPositionChanged(int l, int t, int oldl, int oldt);
    }

    @Override
    public int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }

    private void initListeners() {
        setOnTouchListener(touchListener);
        // new Handler() takes the Looper of the thread calling getView, so that thread must have
        // one.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:

                        Logger.i("scroll", contentView.getMeasuredHeight() + "  getScrollY=" + getScrollY()
                                + " height=" + getHeight()+"  "+touchDownScrollY);
                        // Bottom means at most 60 px of content remain below the viewport. For
                        // example, a 2000-tall child, an 800-tall view and scrollY 1150 give 1940
                        // <= 1950. Top fires only if the gesture also started at 0; a drag that
                        // ends at 0 after starting lower reports neither top nor middle.
                        if (contentView.getMeasuredHeight() - 60 <= getScrollY() + getHeight()) {
                            if (scrollListener != null) {
                                scrollListener.onScrollToBottom();
                            }
                        } else if (getScrollY() == 0) { // 判断滚动到顶部
                            if (touchDownScrollY == 0 && scrollListener != null) {
                                scrollListener.onScrollToTop();
                            }
                        } else {
                            if (scrollListener != null) {
                                scrollListener.onScrollMiddle();
                            }
                        }
                        break;
                }
            }
        };
    }

    OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Logger.v("LazyScrollView", "action = " + event.getAction() + " onTouchListener getScrollY() = " + getScrollY());
            switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                touchDownScrollY = getScrollY();
                break;
            case MotionEvent.ACTION_UP:
                if (contentView != null && scrollListener != null) {
                    // The check runs 200 ms after the lift, so it sees the position after that
                    // delay rather than at release. Returning false still lets ScrollView handle
                    // the touch itself.
                    handler.sendMessageDelayed(handler.obtainMessage(1), 200);
                }
            default:
                break;
            }
            return false;
        }
    };

    public void getView() {
        contentView = getChildAt(0);
        if (contentView != null) {
            initListeners();
        }
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}
