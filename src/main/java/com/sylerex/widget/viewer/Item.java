/*
 * One viewer entry: a title flag, a 3D object handle and an untyped caller value.
 */
package com.sylerex.widget.viewer;

import com.sylerex.opengles.BglHandle;

public class Item {
    public boolean mIsTitle;
    public BglHandle mB3D = new BglHandle();
    public Object mParam;
}
