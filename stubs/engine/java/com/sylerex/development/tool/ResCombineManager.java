package com.sylerex.development.tool;

import android.content.Context;
import android.content.res.Resources;

import com.sylerex.opengles.MiniBgl;

/**
 * Stand-in for the MiniBGL engine's resource tool: it selects the resource file (a .B3Z
 * archive) that engine objects load from. No archive is shipped, so the combined resource
 * given to initCombineInstantce is not read.
 */
public class ResCombineManager {

    private ResCombineManager() {
    }

    public static ResCombineManager initCombineInstantce(Context context, Resources res, int resourceId) {
        return new ResCombineManager();
    }

    /** null selects none. */
    public void selectBglResourceFile(String name) {
        MiniBgl.bglSelectResourceFile(name);
    }

    public void destroy() {
        MiniBgl.bglSelectResourceFile(null);
    }
}
