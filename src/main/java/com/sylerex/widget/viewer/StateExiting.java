/*
 * An exit animation lasting half of mControlTimesPerSecond ticks. Each control tick speeds the
 * camera up by mACC along z, lowers the object alpha and steps the object keyframe back by two,
 * stopping at 0.
 */
package com.sylerex.widget.viewer;

import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

public class StateExiting extends State {


    private final int mACC = MiniBgl.EGL_FixedFromFloat(0.2f);
    private int mV0 = 0;
    private int mTimeIndex = 0;
    private int mTimeCount = 0;

    public StateExiting(Viewer owner)
    {
        mOwner = owner;
        mOwner.mViewType = ScrollingDirectionDef.ViewType_vtExiting;

        int t =( mOwner.getInitData().mControlTimesPerSecond / 2);
        mTimeIndex = t;
        mTimeCount = t;
    }

    public boolean control() {
        boolean bRet = false;
        if (mTimeIndex > 0) {

            mV0 += mACC;

            BglVector vMove = new BglVector(0, 0, mV0 );
            super.moveCamera(vMove);


            --mTimeIndex;

            // Alpha is divided by the full tick rate, not by the half used as the count, so it
            // starts below one half: at 30 ticks per second it runs 14/30, 13/30 and so on down to
            // 0.
            float alpha = (float) mTimeIndex / (float) mOwner.getInitData().mControlTimesPerSecond;

            mOwner.setObjectAlpha(MiniBgl.EGL_FixedFromFloat(alpha));

            if (mOwner.mObjectType == ScrollingDirectionDef.ObjectType_otNormal){
                int kf=mOwner.getObjectKeyframe();
                kf-=2;
                if (kf > 0)
                    mOwner.setObjectKeyframe(kf);
                else mOwner.setObjectKeyframe(0);
            }

            bRet = true;
        }

        return bRet;
    }

    public void destroyState() {
        // 65536 is 1.0 in the fixed-point form EGL_FixedFromFloat produces, so this restores full
        // opacity.
        mOwner.setObjectAlpha(65536);
        mOwner.setDefaultCameraPosition();
    }

    public int getControlTimes() {
        return mTimeCount;
    }

    public boolean mouseEvent(int x, int y, int state) {
        return false;
    }

    @Override
    public boolean keyEvent(int keyCode, int state)
    {
        return false;
    }
}
