/*
 * Restores a BGLObject after a hide animation. It records the object's position at construction.
 * When the animation ends, it sets visibility 0, moves the object back to that position and clears
 * its animations, so the object can be animated again from the same place.
 */
package com.sylerex.videoviewer3d.util;

import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.animation.BGLAnimation;
import com.sylerex.opengles.BglVector;

public class HideAnimationListener implements BGLAnimation.BGLAnimationListener {

	private BGLObject		mObject;
	private BglVector		mStartPosition;
	
	public HideAnimationListener(BGLObject obj)
	{
		mObject = obj;
		mStartPosition = new BglVector(obj.getPosition(1));
	}
	
	public void onAnimationStart(BGLAnimation<?> animation) {
		
	}

	public void onAnimationEnd(BGLAnimation<?> animation) {
		mObject.setVisibility(0);
		mObject.setPosition(mStartPosition, 1);
		mObject.clearAnimation();
	}

	public void onAnimationRepeat(BGLAnimation<?> animation) {
		
	}

}
