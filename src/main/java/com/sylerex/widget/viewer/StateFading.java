/*
 * Fades the object alpha in or out over a tick count worked out from FadingParam; any fading type
 * other than FadingType_ftIn counts as a fade out.
 */
package com.sylerex.widget.viewer;

import com.sylerex.opengles.MiniBgl;

public class StateFading extends State {


    private int mNControls = 0;
    private int mNStart = 0;
    private int mNEnd = 0;
    private int mNIncrease = 0;

    public StateFading(Viewer owner, FadingParam fp)
    {
        mOwner = owner;
        mOwner.mViewType = ScrollingDirectionDef.ViewType_vtFading;
        // The tick count is milliseconds over milliseconds per tick: 500 ms at 30 per second gives
        // 500 / 33 = 15, so fading in sets alpha from 1/15 up to 15/15.
        mNControls = (int) fp.mSec / (1000 / mOwner.getInitData().mControlTimesPerSecond);
        if (fp.mFadingType == ScrollingDirectionDef.FadingType_ftIn) {
            mNStart = 0;
            mNEnd = mNControls;
            mNIncrease = 1;

        } else {
            mNStart = mNControls;
            mNEnd = 0;
            mNIncrease = -1;
        }
    }

    public boolean control() {
        boolean bRet = false;
        // When mNControls is 0, start and end already match, so control returns false at once
        // without dividing by it.
        if (mNStart != mNEnd) {
            mNStart = mNStart + mNIncrease;
            float alpha = (float) mNStart / (float) mNControls;
            mOwner.setObjectAlpha(MiniBgl.EGL_FixedFromFloat(alpha));
            bRet = true;
         }
        return bRet;
    }

    public void destroyState() {
    }

    public boolean mouseEvent(int x, int y, int state) {
        return false;
    }

    public int getControlTimes() {
        return 0;
    }

    @Override
    public boolean keyEvent(int keyCode, int state)
    {
        return false;
    }
}
