/*
 * Lets code react to a touch on a BGLObject, given the event, the camera and the touched object.
 */
package com.sylerex.videoviewer3d.util;

import android.view.MotionEvent;

import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLObject;

public interface BGLObjectOnTouchListener {
	public boolean onTouchEvent(MotionEvent event, BGLCamera camera, BGLObject object);
}
