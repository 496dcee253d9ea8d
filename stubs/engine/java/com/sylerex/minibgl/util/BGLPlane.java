package com.sylerex.minibgl.util;

/**
 * Stand-in for the MiniBGL engine: a plane through a point with a normal.
 */
public class BGLPlane {
    private final BGLFloatVector mPoint;
    private final BGLFloatVector mNormal;

    public BGLPlane(BGLFloatVector point, BGLFloatVector normal) {
        mPoint = new BGLFloatVector(point);
        mNormal = new BGLFloatVector(normal);
    }

    /** Puts where the line meets the plane into out; false (out unchanged) if they are parallel. */
    public boolean getIntersectionPointWithLine(BGLFloatLine line, BGLFloatVector out) {
        BGLFloatVector o = line.mOrigin;
        BGLFloatVector d = line.mDirection;
        double dn = d.mX * mNormal.mX + d.mY * mNormal.mY + d.mZ * mNormal.mZ;
        if (dn == 0) {
            return false;
        }
        double t = ((mPoint.mX - o.mX) * mNormal.mX + (mPoint.mY - o.mY) * mNormal.mY
                + (mPoint.mZ - o.mZ) * mNormal.mZ) / dn;
        out.setAs(new BGLFloatVector(d).scale((float) t).add(o));
        return true;
    }
}
