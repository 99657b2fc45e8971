/*
 * Builds its three rows once from item_signal_enhance and keeps each row's state in the row's view
 * tag. showRows rewrites all rows from a done count and an active index, and fail reads the tags
 * back to find the running row. report clears the listener before calling it, so later final
 * positions reach no one until startCheck sets a new listener.
 */
package com.lanrolin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.utils.Logger;

/**
 * Connect and security check shown as three rows (connect, IP address, security) that the
 * connect screens move through positions:
 * 7 connecting, 8 obtaining the IP address, 9 checking security, 0 connected (security check
 * running), 6 security checked (all done, result 0), 1 timeout, 3 Wi-Fi lost, 10 disconnected
 * (failures, result = position), -1 back to waiting. Any other position is ignored.
 * The result goes once to the listener of the last startCheck.
 */
public class CheckSecurityView3 extends LinearLayout {

    public interface CheckListener {
        void onCheckResult(int result, String desc);
    }

    /**
     * Row states, stored in each row's tag as an Integer and read back by fail.
     */
    private static final int WAITING = 0, RUNNING = 1, DONE = 2, FAILED = 3;
    /**
     * TITLES and ICONS are matched by row index, and rows takes its length from TITLES, so both
     * arrays must keep the same length.
     */
    private static final int[] TITLES = {R.string.check_security_connect, R.string.check_security_ip,
            R.string.check_security_safe};
    private static final int[] ICONS = {R.mipmap.ic_signal_enhance_wirelessrouter,
            R.mipmap.ic_signal_enhance_setting, R.mipmap.ic_signal_enhance_connecting};

    private final View[] rows = new View[TITLES.length];
    private CheckListener listener;

    public CheckSecurityView3(Context context) {
        this(context, null);
    }

    public CheckSecurityView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < rows.length; i++) {
            // Passing this as parent with attachToRoot false gives the row layout params from this
            // LinearLayout before addView attaches it.
            rows[i] = inflater.inflate(R.layout.item_signal_enhance, this, false);
            ((TextView) rows[i].findViewById(R.id.tvSignalEnhanceTitle)).setText(TITLES[i]);
            ((ImageView) rows[i].findViewById(R.id.ivSignalEnhanceLeft)).setImageResource(ICONS[i]);
            addView(rows[i]);
        }
        // showRows(0, -1, null) puts every row in WAITING, since nothing is done and no row index
        // equals -1.
        showRows(0, -1, null);
    }

    /**
     * Starts a new check: rows go back to waiting and the next final position reports to listener.
     */
    public void startCheck(CheckListener listener) {
        this.listener = listener;
        showRows(0, -1, null);
    }

    public void setCheckSecurityPosition(int position) {
        Logger.debug("CheckSecurityView3", "position = " + position);
        switch (position) {
            case -1:
                showRows(0, -1, null);
                break;
            case 7:
                // Position 7 makes row 0 run with rows 1 and 2 waiting; position 8 marks row 0
                // done and makes row 1 run.
                showRows(0, 0, null);
                break;
            case 8:
                showRows(1, 1, null);
                break;
            case 9:
            // Position 0 shows the same rows as 9, with the security row still running, and
            // reports nothing.
            case 0:
                showRows(2, 2, null);
                break;
            case 6:
                // A done count equal to the row count marks every row DONE, and -1 matches no row.
                showRows(rows.length, -1, null);
                report(0, "");
                break;
            case 1:
                // Each failure reports its own position as the result; for example, a timeout
                // reports 1 with the timeout text.
                fail(position, R.string.check_security_timeout);
                break;
            case 3:
                fail(position, R.string.check_security_wifi_lost);
                break;
            case 10:
                fail(position, R.string.check_security_disconnected);
                break;
            default:
                break;
        }
    }

    /**
     * The running row (or the first row when none runs) shows the failure message.
     */
    private void fail(int result, int messageRes) {
        String message = getContext().getString(messageRes);
        int row = 0;
        // showRows makes at most one row RUNNING, so this loop finds that row; when none runs, for
        // example after all rows are done, row 0 takes the failure.
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].getTag() != null && (Integer) rows[i].getTag() == RUNNING) {
                row = i;
            }
        }
        // Rows before the running one show done and that row shows the message; for example, a
        // failure at row 1 gives done, failed, waiting.
        showRows(row, row, message);
        report(result, message);
    }

    private void report(int result, String desc) {
        // The listener is taken and cleared before the call, so a result is delivered once even if
        // the callback sets another position; a callback that calls startCheck keeps its new
        // listener.
        CheckListener l = listener;
        listener = null;
        if (l != null) {
            l.onCheckResult(result, desc);
        }
    }

    /**
     * Rows before doneCount are done; the row at active runs, or fails when failure is set.
     */
    private void showRows(int doneCount, int active, String failure) {
        for (int i = 0; i < rows.length; i++) {
            // For example, doneCount 1, active 1 and no failure give row 0 DONE, row 1 RUNNING and
            // row 2 WAITING; a row below doneCount is DONE even when it equals active.
            int state = i < doneCount ? DONE : (i == active ? (failure == null ? RUNNING : FAILED) : WAITING);
            rows[i].setTag(state);
            ProgressBar progress = (ProgressBar) rows[i].findViewById(R.id.pbSignalEnhanceLeft);
            TextView sub = (TextView) rows[i].findViewById(R.id.tvSignalEnhanceSub);
            progress.setVisibility(state == RUNNING ? VISIBLE : INVISIBLE);
            // Only DONE rows get the brighter text and the done icon; 0 as the drawable id removes
            // the left drawable from the other rows.
            sub.setTextColor(getResources().getColor(state == DONE ? R.color.white_a87 : R.color.white_a54));
            sub.setCompoundDrawablesWithIntrinsicBounds(state == DONE ? R.mipmap.ic_signal_enhance_done : 0, 0, 0, 0);
            if (state == DONE) {
                sub.setText(R.string.signal_enhance_done);
            } else if (state == RUNNING) {
                sub.setText(R.string.signal_enhance_ing);
            } else if (state == FAILED) {
                sub.setText(failure);
            } else {
                sub.setText(R.string.signal_enhance_waiting);
            }
        }
    }
}
