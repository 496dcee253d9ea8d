package com.sylerex.minibgl.util;

import com.sylerex.opengles.MiniBgl;

import java.util.HashMap;

/**
 * Stand-in for the MiniBGL engine: a world of objects. new BGLWorld(visible) makes a world of
 * its own; getCommonWorld(name) gives the world shared under a name (made on first call), which
 * scene controllers neither render nor delete. Rendering draws nothing.
 */
public class BGLWorld extends BGLHandle {
    private static final HashMap<String, BGLWorld> sCommonWorlds = new HashMap<String, BGLWorld>();
    private boolean mIsCommon;

    public BGLWorld(boolean visible) {
        MiniBgl.bglNewWorld(0, this);
        MiniBgl.bglSetWorldVisibility(this, visible ? 1 : 0);
    }

    public static synchronized BGLWorld getCommonWorld(String name) {
        BGLWorld world = sCommonWorlds.get(name);
        if (world == null) {
            world = new BGLWorld(true);
            world.mIsCommon = true;
            sCommonWorlds.put(name, world);
        }
        return world;
    }

    public boolean isCommonWorld() {
        return mIsCommon;
    }

    public void render(BGLCamera camera) {
        MiniBgl.bglRenderWorld(camera, this);
    }

    public void delete() {
        MiniBgl.bglDeleteWorld(this);
    }
}
