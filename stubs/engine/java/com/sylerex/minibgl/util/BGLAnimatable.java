package com.sylerex.minibgl.util;

/**
 * Stand-in for the MiniBGL engine: what a scene controller steps once a frame.
 */
public interface BGLAnimatable {
    void control();
}
