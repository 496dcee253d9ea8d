package com.sylerex.lib.widget;

/**
 * This class is the simple counter.
 */
public class Counter {

    private int mCount;

    /**
     * Initializes the counter.
     */
    public Counter() {
        init(1);
    }

    /**
     * Initializes the counter.
     *
     * @param start Where the counter start.
     */
    public Counter(int start) {
        init(start);
    }

    /**
     * Initials the variable.
     *
     * @param count The default value of counter.
     */
    private void init(int count) {
        mCount = count;
    }

    /**
     * The function is used to decrease the counter.
     */
    public void decrement() {
        // The count never drops below zero, so repeated decrements stop at 0; a counter started
        // negative keeps its value here.
        if (mCount > 0) {
            mCount--;
        }
    }

    /**
     * The function is used to increasing the counter.
     */
    public void increment() {
        // No upper bound, so past Integer.MAX_VALUE the count wraps to a negative number.
        mCount++;
    }

    /**
     * Returns the count of the counter.
     *
     * @return mCount Return the count of the counter.
     */
    public int getCount() {
        return mCount;
    }
}
