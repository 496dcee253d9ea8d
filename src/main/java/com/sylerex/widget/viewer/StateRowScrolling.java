package com.sylerex.widget.viewer;

import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

/**
 * One-shot state that moves the camera one row (mZNextPos) along Z by handing over to
 * StateFixedPositioning.
 */
public class StateRowScrolling extends State{
	
	//----[ private instance variables ]-------------------------------------------------------------------------
	private int m_iScrollingDirection = 0; //row scroll direction: up, down
	
	public StateRowScrolling(Viewer _o, int iScrollingDirection){
		mOwner = _o;
		m_iScrollingDirection = iScrollingDirection;
		mOwner.mViewType = ScrollingDirectionDef.ViewType_vtRowScrolling; //set current view type
	}

	public boolean control() {
		//prepare target camera position for row moving
		BglVector vTmp = new BglVector();
		// The camera is read when the tick runs, not at construction, so the row move starts from
		// wherever the camera is then.
		MiniBgl.bglGetCameraAt(mOwner.mhCamera, vTmp);
		if(m_iScrollingDirection == ScrollingDirectionDef.ScrollingDirection_sdUp)
			vTmp.setZ(vTmp.getZ() - mOwner.getInitData().mZNextPos);
		else
			vTmp.setZ(vTmp.getZ() + mOwner.getInitData().mZNextPos);		
		//use state fixed positioning for row scrolling
		//increase Z axis by a unit value to move camera by one row
		mOwner.changeState(new StateFixedPositioning(mOwner, vTmp, mOwner.getInitData().mSecRowScrolling));
		// The hand-over has already been made, so this state wants no more ticks.
		return false;
	}

	public void destroyState() {
	}
	
	public int getControlTimes(){
		return 0;
	}

	public boolean keyEvent(int iKey, int iEvent) {
		return false; //ignore and go to kernel
	}

	public boolean mouseEvent(int x, int y, int iEventType) {
		return false; //ignore and go to kernel
	}

}
