/*
 * Wraps a StringBuilder and passes each call straight to it. The append and delete calls return
 * this wrapper so that calls chain: new MyStringBuilder().append("n=").append(3) holds "n=3".
 */
package com.brarivia.util;

/**
 * A growable character buffer with the calls the log and the catalog use.
 */
public final class MyStringBuilder {

    private final StringBuilder sb;

    public MyStringBuilder() {
        sb = new StringBuilder();
    }

    public MyStringBuilder(int capacity) {
        sb = new StringBuilder(capacity);
    }

    public MyStringBuilder append(String s) {
        sb.append(s);
        return this;
    }

    public MyStringBuilder append(char c) {
        sb.append(c);
        return this;
    }

    public MyStringBuilder append(int i) {
        sb.append(i);
        return this;
    }

    public int length() {
        return sb.length();
    }

    public void setLength(int length) {
        sb.setLength(length);
    }

    public MyStringBuilder delete(int start, int end) {
        sb.delete(start, end);
        return this;
    }

    public String toString() {
        return sb.toString();
    }
}
