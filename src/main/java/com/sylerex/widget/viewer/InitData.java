/*
 * Settings shared by the viewer states: ticks per second, durations in milliseconds, row and page
 * layout, and the z spacing and starting camera used for snapping.
 */
package com.sylerex.widget.viewer;

import com.sylerex.opengles.BglCamera;
import com.sylerex.opengles.BglVector;

public class InitData {

    /**
     * Must be 1 to 1000, because states divide 1000 by it and then divide by the result.
     */
    public int mControlTimesPerSecond = 0;
    public int mSecFlick = 0;
    public int mSecReposition = 0;
    public int mSecRepositionOutOfBoundary = 0;
    public int mSecRowScrolling = 0;
    public int mItemCountPerRow = 0;
    public int mRowCountCameraTake = 0;
    public int mRowPerPage = 0;
    public int  mSecPageScrolling = 0;
    public int  mSecWheelScrolling = 0;

    public BglVector mVFirst = new BglVector();
    public int mXNextPos = 0;
    public int mZNextPos = 0;
    public BglVector mVecAcceleration = new BglVector();
    public BglCamera mCamera = new BglCamera();

    public String mSzBBoxObject;
    public float mPressAlpha = 1.0f;
}
