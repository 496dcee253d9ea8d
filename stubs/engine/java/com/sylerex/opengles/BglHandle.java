package com.sylerex.opengles;

/**
 * Stand-in for the MiniBGL engine: a handle of the engine's native binding (a world, camera,
 * object or texture). 0 means none; MiniBgl fills it in.
 */
public class BglHandle {
    int mHandle = 0;

    public int getHandle() {
        return mHandle;
    }
}
