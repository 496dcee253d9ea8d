package com.sylerex.minibgl.util;

/**
 * Stand-in for the MiniBGL engine: a camera's eye, target and horizontal field of view in
 * degrees, as floats. The getters and setters copy.
 */
public class BGLCameraInfo {
    private final BGLFloatVector mFrom = new BGLFloatVector();
    private final BGLFloatVector mAt = new BGLFloatVector();
    private float mFov;

    BGLCameraInfo() {
    }

    public BGLFloatVector getFrom() {
        return new BGLFloatVector(mFrom);
    }

    public void setFrom(BGLFloatVector from) {
        mFrom.setAs(from);
    }

    public BGLFloatVector getAt() {
        return new BGLFloatVector(mAt);
    }

    public void setAt(BGLFloatVector at) {
        mAt.setAs(at);
    }

    public float getFov() {
        return mFov;
    }

    public void setFov(float fov) {
        mFov = fov;
    }
}
