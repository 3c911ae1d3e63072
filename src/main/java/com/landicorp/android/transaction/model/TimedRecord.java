/*
 * Pairs a string value with a millisecond timestamp and a label, with setters for the time and
 * value and getters for all three.
 */
package com.landicorp.android.transaction.model;

public class TimedRecord {
    private long timeMillis;
    private String value;
    private String label;

    public String getLabel() {
        return(label);
    }
    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public long getTimeMillis() {
        return timeMillis;
    }
}
