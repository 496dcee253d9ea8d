/*
 * Glides the camera along z to a target in equal steps over a set time, then hands the owner to
 * StateViewing on the first tick after the last step. One constructor snaps to the nearest grid
 * point over mSecReposition. The other goes over a given time to a given target, clamped by
 * fixIfOutOfBoundary.
 */
package com.sylerex.widget.viewer;

import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

public class StateFixedPositioning extends State {

    private int mFxStep = 0;
    private int mNCounter = 0;

    public StateFixedPositioning(Viewer owner)
    {
        mOwner = owner;
        BglVector vTarget =new BglVector();
        BglVector vAt = new BglVector();
        MiniBgl.bglGetCameraAt(mOwner.mhCamera, vAt);
        super.calculateNearestCameraFixedPosition(vAt,vTarget,POINT_NEAREST);

        mNCounter = mOwner.getInitData().mSecReposition / (1000 / mOwner.getInitData().mControlTimesPerSecond);
        // mNCounter must be nonzero; because the step truncates, the camera can stop up to
        // mNCounter - 1 units short of the target.
        mFxStep = (vTarget.getZ() - vAt.getZ() ) / mNCounter;

    }

    public StateFixedPositioning(Viewer owner, BglVector vTarget, long msec)
    {
        mOwner = owner;
        BglVector vAt = new BglVector();
        MiniBgl.bglGetCameraAt(mOwner.mhCamera, vAt);

        BglVector vTargetNew = new BglVector();

        // When fixIfOutOfBoundary reports false the target is used unchanged; either way only its
        // z matters.
        if (mOwner.fixIfOutOfBoundary(vTarget, vTargetNew, false) == false) {
            vTargetNew.setXYZ(vTarget.getX(), vTarget.getY(), vTarget.getZ());
        }

        mNCounter = (int) msec / (1000 / mOwner.getInitData().mControlTimesPerSecond);
        mFxStep = (vTargetNew.getZ() - vAt.getZ() ) / mNCounter;

    }

    public boolean control() {
        boolean bRet = false;
        if (mNCounter > 0) {
            BglVector vStep =new BglVector(0, 0, mFxStep);
            super.moveCamera(vStep);

            mNCounter--;
            bRet = true;
        } else {
            mOwner.changeState(new StateViewing(mOwner));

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
