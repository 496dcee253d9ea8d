package com.sylerex.widget.viewer;

import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

/**
 * Scrolls the camera one page along Z, in one or two phases, each lasting the same number of
 * control ticks. Phase 1 moves out to the page target and back to the start; phase 2 is a single
 * move. Each step is m_nCounter = mSecPageScrolling / (1000 / mControlTimesPerSecond), e.g. 500 /
 * (1000 / 20) = 10 ticks, with m_fxStep = total Z distance / m_nCounter.
 */
public class StatePageScrolling extends State{
	
	//----[ private instance variables ]-------------------------------------------------------------------------
	private int m_iScrollingDirection = 0; //page scrolling direction: up, down
	private final int STATETYPE_RUN1 = 1; //1st phase: page line moving out to vanish
	private final int STATETYPE_RUN2 = 2; //2nd phase: new page line coming and becoming target
	private int m_iStateType = 0; //phase: 1, 2
	private int m_fxStep = 0; //camera moving step length per control
	private int m_nCounter = 0; //number of counts for control
	private BglVector m_vSource = new BglVector(); //source camera position
	private BglVector m_vTarget = new BglVector(); //target camera position
	
	public StatePageScrolling(Viewer _o, int iScrollingDirection){
		mOwner = _o;
		m_iScrollingDirection = iScrollingDirection; //set scrolling direction
		mOwner.mViewType = ScrollingDirectionDef.ViewType_vtPageScrolling; //set current view type
		//keep source camera position
		MiniBgl.bglGetCameraAt(mOwner.mhCamera, m_vSource);
		//calculate target position
		int PAGE_MOVEMENT = mOwner.getInitData().mZNextPos * mOwner.getInitData().mRowPerPage; //page movement on relative axis
		// ScrollingDirection_sdUp lowers Z by a full page (mZNextPos * mRowPerPage); any other
		// value raises it.
		if(m_iScrollingDirection == ScrollingDirectionDef.ScrollingDirection_sdUp){ //page scrolling up
			//move target position by page
			m_vTarget.setXYZ(m_vSource.getX(), m_vSource.getY(), m_vSource.getZ() - PAGE_MOVEMENT);
			if(mOwner.ifOnUpperBoundary(m_vSource)){ //already the first page
				m_iStateType = STATETYPE_RUN1; //don't need repositioning
			}else{
				//update the first camera item for next page
				mOwner.mFirttCameraItem.setValue(mOwner.mFirttCameraItem.getValue() - mOwner.getInitData().mRowPerPage * mOwner.getInitData().mItemCountPerRow);
				// Stepping back a page past the first item clamps the index to 0 and pulls the
				// target back inside the boundary, in place.
				if(mOwner.mFirttCameraItem.getValue() < 0){ //in case of negative index
					mOwner.mFirttCameraItem.setValue(0);
					mOwner.fixIfOutOfBoundary(m_vTarget, m_vTarget, false);
				}
				m_iStateType = STATETYPE_RUN2; //need repositioning
			}
		}else{ //state dw page scrolling
			//move target position by page in opposite direction
			m_vTarget.setXYZ(m_vSource.getX(), m_vSource.getY(), m_vSource.getZ() + PAGE_MOVEMENT);
			if(mOwner.ifOnLowerBoundary(m_vSource)){ //already the last page
				m_iStateType = STATETYPE_RUN1; //don't need repositioning
			}else{
				//update the first camera item for next page
				int iLower = mOwner.findFirstCameraItemOnLowerBoundary();
				mOwner.mFirttCameraItem.setValue(mOwner.mFirttCameraItem.getValue() + mOwner.getInitData().mRowPerPage * mOwner.getInitData().mItemCountPerRow);
				// Never let the first camera item pass the first item of the last page; the target
				// is clamped to match.
				if(mOwner.mFirttCameraItem.getValue() > iLower){
					mOwner.mFirttCameraItem.setValue(iLower);
					mOwner.fixIfOutOfBoundary(m_vTarget, m_vTarget, false);
				}
				m_iStateType = STATETYPE_RUN2; //need repositioning
			}
		}
		//prepare for moving
		//total times needed to move
		m_nCounter = mOwner.getInitData().mSecPageScrolling / (1000 / mOwner.getInitData().mControlTimesPerSecond);
		//each step
		m_fxStep = (m_vTarget.getZ() - m_vSource.getZ()) / m_nCounter;
	}

	public boolean control() {
		BglVector vHeaderOffset = null;
		// One fixed step per tick until the counter runs out.
		if(m_nCounter > 0){
			//run scrolling control
			vHeaderOffset = new BglVector(0, 0, m_fxStep);
			super.moveCamera(vHeaderOffset);
			m_nCounter--;
		}else{
			if(m_iStateType == STATETYPE_RUN1){ //page is vanishing
				//change source position and target position
				BglVector vTmp = new BglVector(m_vSource.getX(), m_vSource.getY(), m_vSource.getZ());
				m_vSource.setXYZ(m_vTarget.getX(), m_vTarget.getY(), m_vTarget.getZ());
				m_vTarget.setXYZ(vTmp.getX(), vTmp.getY(), vTmp.getZ());
				//change current phase
				m_iStateType = STATETYPE_RUN2;
				//prepare for 2nd phase of page scrolling
				//total times needed to move
				m_nCounter = mOwner.getInitData().mSecPageScrolling / (1000 / mOwner.getInitData().mControlTimesPerSecond);
				//each step
				m_fxStep = (m_vTarget.getZ() - m_vSource.getZ()) / m_nCounter;
				// The first step of the return move runs in this same tick, so no tick passes
				// without movement between phases.
				vHeaderOffset = new BglVector(0, 0, m_fxStep);
				super.moveCamera(vHeaderOffset);
				m_nCounter--;
			}else{
				//page scrolling is complete
				mOwner.changeState(new StateViewing(mOwner)); //go to viewing state
				return false; //go to wait for next trigger
			}
		}
		return true;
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
