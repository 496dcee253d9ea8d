/*
 * Holds a fade's direction and its length in milliseconds.
 */
package com.sylerex.widget.viewer;

public class FadingParam {
    public int mFadingType = 0;
    public long mSec = 0;
}
