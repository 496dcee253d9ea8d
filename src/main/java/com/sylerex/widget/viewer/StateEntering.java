/*
 * The entry animation. The constructor resets the camera, shifts it by -4 mZNextPos along z and
 * picks a start speed. Each control tick then moves it back a little faster, so it returns to the
 * default position after mControlTimesPerSecond ticks.
 */
package com.sylerex.widget.viewer;

import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

public class StateEntering extends State {

    private final int mAAC = -MiniBgl.EGL_FixedFromFloat(0.03f);
    private int mV0 = 0;
    private int mTimeIndex = 0;
    private int mTimeCount = 0;

    public StateEntering( Viewer owner)
    {
        mOwner = owner;
        mOwner.mViewType = ScrollingDirectionDef.ViewType_vtEntering;

        mOwner.setDefaultCameraPosition();

        BglVector vMove = new BglVector(0, 0, -mOwner.getInitData().mZNextPos * 4);
        super.moveCamera(vMove);

        int d = -vMove.getZ();
        int t = mOwner.getInitData().mControlTimesPerSecond;
        // Each tick moves by mV0 after subtracting the negative mAAC, so the step grows every
        // tick; summed over t ticks the steps equal d when mV0 starts at d/t + (t+1)·mAAC/2, apart
        // from integer rounding.
        mV0 = (d / t) + ((t + 1) * mAAC / 2);

        mTimeIndex = t;
        mTimeCount = t;
        mOwner.setObjectKeyframe(0);

    }

    public void destroyState() {
        mOwner.setDefaultCameraPosition();
    }

    public boolean control() {
        boolean bRet = false;
        if (mTimeIndex > 0) {

            mV0 -= mAAC;

            BglVector vMove = new BglVector(0, 0, mV0 );
            super.moveCamera(vMove);


            if (mOwner.mObjectType == ScrollingDirectionDef.ObjectType_otNormal) {
                int n = mOwner.getObjectKeyframeLength();
                // Keyframes advance one per tick only during the last getObjectKeyframeLength
                // ticks, so the object animation ends together with the camera move.
                if (mTimeIndex < n) {
                    n = mOwner.getObjectKeyframe();
                    mOwner.setObjectKeyframe(n + 1);
                }
            }

            --mTimeIndex;
            bRet = true;
        } else {
            // Snapping here removes any rounding left over from the fixed-point steps.
            mOwner.setDefaultCameraPosition();
        }
        return bRet;
    }

    public boolean mouseEvent(int x, int y, int state) {
        return false;
    }

    public int getControlTimes() {
        return mTimeCount;
    }

    @Override
    public boolean keyEvent(int keyCode, int state)
    {
        return false;
    }

}
