package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglVector;

/**
 * Stand-in for the MiniBGL engine: a line through a point along a direction.
 */
public class BGLFloatLine {
    final BGLFloatVector mOrigin;
    final BGLFloatVector mDirection;

    public BGLFloatLine(BglVector origin, BglVector direction) {
        mOrigin = new BGLFloatVector(origin);
        mDirection = new BGLFloatVector(direction);
    }
}
