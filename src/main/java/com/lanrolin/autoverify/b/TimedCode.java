/*
 * Holds a fixed step and status, paired with the wall-clock time in milliseconds at which the
 * object was created.
 */
package com.lanrolin.autoverify.b;

public class TimedCode {

    private int step;

    private long timestamp;
    private int status;

    public TimedCode(int step, int status) {
        this.step  = step;
        // The timestamp is set at construction and never changes afterwards.
        this.timestamp = System.currentTimeMillis();
        this.status  = status;
    }


    public int getStep() {
        return this.step;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public int getStatus() {
        return this.status;
    }
}
