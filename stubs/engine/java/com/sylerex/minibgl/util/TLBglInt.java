package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglInt;

/**
 * Stand-in for the MiniBGL engine: a BglInt for each thread.
 */
public class TLBglInt extends ThreadLocal<BglInt> {
    @Override
    protected BglInt initialValue() {
        return new BglInt();
    }
}
