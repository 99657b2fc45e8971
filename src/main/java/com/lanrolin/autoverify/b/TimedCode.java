package com.lanrolin.autoverify.b;

public class TimedCode {

    private int code;

    private long timestamp;
    private int count;

    public TimedCode(int code, int count) {
        this.code  = code;
        this.timestamp = System.currentTimeMillis();
        this.count  = count;
    }


    public int getCode() {
        return this.code;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public int getCount() {
        return this.count;
    }
}
