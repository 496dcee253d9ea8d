package com.sylerex.widget.viewer;

import android.util.Log;

import com.sylerex.opengles.BglInt;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;
import com.sylerex.util.Util;
import com.sylerex.widget.description.PureShellInterface;

import java.util.ArrayList;

/**
 * Default state that handles wheel rows, drag, flick with decaying velocity, press highlight and
 * click on items.
 */
public class StateViewing extends State{
	
	//----[ private instance variables ]-------------------------------------------------------------------------
	public static final String TAG = "StateViewing";
	/**
	 * Moving more than this many pixels on either axis during a drag drops the press highlight and
	 * the click.
	 */
	public static final int MIN_CLICK_PIXELMOVE = 5;
	/**
	 * Side of the square that must be left before moves count as a drag; offset by 7 it spans
	 * about 7 px each way from the down point.
	 */
	public static final int MAX_CLICK_PIXELMOVE = 15;
	private BglVector m_VecVelocity = new BglVector(); //velocity of camera movement per control
	private int m_fxReposStep = 0;//step of out-of-boundary repositioning
	private int m_nReposCount = 0;//count of out-of-boundary repositioning
	private int m_nControls = 0;//total times of controls
	private int m_iControls = 0;//controls remained
	private boolean m_bMouseDown = false;//a mouse down happened
	private boolean m_bMouseMove = false;//mouse is dragging view on screen
	private boolean m_bHitObject = false;//hit object test result
	private BglInt m_iList = new BglInt(0); //index of hit list
	private BglInt m_iItem = new BglInt(0);//index of hit item in list
	private int m_xDown = 0;//x of screen when mouse down
	private int m_yDown = 0;//y of screen when mouse down
	private BglVector m_vInterSect = new BglVector();
	/**
	 * Pointer samples (time, y) collected between down and up; the flick speed is taken from them.
	 */
	private ArrayList<StructPair> m_vecTimestamp = new ArrayList<StructPair>();
	private float m_fPressAlpha = 1f;
	private Item m_HitItem = null;
	
	public StateViewing(Viewer _o){
		mOwner = _o;
		mOwner.mViewType = ScrollingDirectionDef.ViewType_vtViewing; //set current view type
		mOwner.setKeyframeByObjectType();
		mOwner.getFirstItemPositionByCameraPosition(mOwner.mFirttCameraItem, true);
		//set alpha value for pressed item
		m_fPressAlpha = mOwner.getInitData().mPressAlpha;
	}

	/**
	 * Returns true while the flick is still moving the camera, false when there is nothing to
	 * animate.
	 */
	public boolean control() {
		
		//check mouse scroll
		if(mOwner.mnWheel > 0){ //need scrolling control triggered by mouse scrolling
			BglVector vPos = new BglVector();
			MiniBgl.bglGetCameraAt(mOwner.mhCamera, vPos);
			if(mOwner.mScrollingDirection == ScrollingDirectionDef.ScrollingDirection_sdUp)
				vPos.setZ(vPos.getZ() - mOwner.getInitData().mZNextPos);
			else if(mOwner.mScrollingDirection == ScrollingDirectionDef.ScrollingDirection_sdDown)
				vPos.setZ(vPos.getZ() + mOwner.getInitData().mZNextPos);
			else
				Log.d(TAG, "control error");
			mOwner.changeState(new StateFixedPositioning(mOwner, vPos, mOwner.getInitData().mSecWheelScrolling));
			mOwner.mnWheel--;
			return false;
		}
		
		//check velocity remained
		if(m_iControls > 0){
			//apply to control camera movement
			int fxAcc, k = 5;
			// The deceleration takes the sign of the velocity, so subtracting it always brings the
			// speed toward zero.
			if (m_VecVelocity.getZ()>0)
				fxAcc = mOwner.getInitData().mVecAcceleration.getZ();
			else
				fxAcc = -mOwner.getInitData().mVecAcceleration.getZ();
			m_VecVelocity.setZ(m_VecVelocity.getZ() - fxAcc);
			// Stop at zero instead of crossing it, e.g. velocity 10 with deceleration 4 gives 6,
			// 2, then 0 instead of -2.
			if (((m_VecVelocity.getZ()<0)&&(fxAcc>0))||((m_VecVelocity.getZ()>0)&&(fxAcc<0))){
				m_VecVelocity.setZ(0);
			}
			super.moveCamera(m_VecVelocity);
			//check vibrate animation
			int nEach = m_nControls / k;
			// Keyframe wobble only for ObjectType_otNormal and flicks of at least 20 ticks (k = 5).
			// With m_nControls = 20 and nEach = 4, ticks while m_iControls is 20 to 17 step back 4
			// frames, and ticks 16 to 1 step forward 1 frame, up to the last frame.
			if ((m_nControls>=k*4)&&(mOwner.mObjectType==ScrollingDirectionDef.ObjectType_otNormal)){
				int nLength = mOwner.getObjectKeyframeLength();
				int nKeyframe = mOwner.getObjectKeyframe();
				if (m_iControls > (m_nControls-nEach)){
					if (nKeyframe > 0){
						nKeyframe = nKeyframe - (k - 1);
					}
					mOwner.setObjectKeyframe(nKeyframe);
				}else if (m_iControls <= nEach*(k-1)){
					if(nKeyframe < nLength-1){
						nKeyframe = nKeyframe + 1;
					}
					mOwner.setObjectKeyframe(nKeyframe);
				}
			}
			m_iControls--;
			//check out of boundary
			if (m_iControls==0){
				//check if out of boundary
				BglVector vEyePos = new BglVector();
				BglVector vNewPos = new BglVector();
				MiniBgl.bglGetCameraAt(mOwner.mhCamera, vEyePos);
				// On the last tick, snap back if the camera ended out of bounds; otherwise refresh
				// the first visible item.
				if(mOwner.fixIfOutOfBoundary(vEyePos, vNewPos, false)){
					//out of boundary, schedule repositioning return to boundary
					mOwner.changeState(new StateFixedPositioning(mOwner, vNewPos, mOwner.getInitData().mSecRepositionOutOfBoundary));
				}else{
					//not out of boundary
					mOwner.getFirstItemPositionByCameraPosition(mOwner.mFirttCameraItem, true);
				}
			}
			return true;
		}
		
		return false; //no controls, go to wait for next trigger
		
	}

	public void destroyState() {
		if(m_vecTimestamp != null) {
			m_vecTimestamp.clear();
			m_vecTimestamp = null;
		}
	}
	
	public int getControlTimes(){
		return 0;
	}

	public boolean keyEvent(int iKey, int iEvent) {
		return false; //ignore and go to kernel
	}
	
	private void setHitObjectAlpha(float alpha){
		if (m_HitItem != null)
			MiniBgl.bglSetObjectAlpha(m_HitItem.mB3D, MiniBgl.EGL_FixedFromFloat(alpha));	
	}
	
	public boolean mouseEvent(int x, int y, int iEventType) {
		
		// Mouse down clears the velocity and the tick total, and records the first sample and the
		// ground point under the pointer.
		if (iEventType == PureShellInterface.ST_MOUSEDOWN){ //mouse down
			m_bMouseDown = true;//set mouse down flag
			//calculate Intersect Point;
			calculateInterSectPoint(y, m_vInterSect);
			//set timestamp
			long dwTime = System.currentTimeMillis();
			StructPair pair = new StructPair(dwTime, y);
			//set reference distance
			m_vecTimestamp.add(pair);
			m_VecVelocity.setXYZ(0, 0, 0);//clear velocity
			m_nControls = 0;//clear total control counter
			mOwner.setKeyframeByObjectType();//go to first frame

			m_bHitObject = mOwner.hitObjectTest(x, y, m_iList, m_iItem);
			m_xDown = x;
			m_yDown = y;
			if (m_bHitObject){
				Log.d(TAG, "Hit Object Test, item index : " + m_iList.getValue() +" " + m_iItem.getValue());
				final Item item = mOwner.getItemByIndex(m_iList.getValue(), m_iItem.getValue());
				// Title items are never highlighted or kept as the pressed item.
				if (!item.mIsTitle){
					m_HitItem = item;
					setHitObjectAlpha(m_fPressAlpha);
				}
			}
		}else if(iEventType == PureShellInterface.ST_MOUSEMOVE){ //mouse moved
			if(m_bMouseDown){ //mouse is special
				// Small moves inside the click square move nothing, so a shaky tap stays a click.
				if(m_bMouseMove == false){ //mouse is moving, but not drag for real
					/* check if mouse is just moving slightly
					 * or to some place else with long distance
					 */
					int halfPixelMoveValue = 7;
					if(!Util.mouseDownInRect(x, y, (m_xDown - halfPixelMoveValue), m_yDown - halfPixelMoveValue, MAX_CLICK_PIXELMOVE, MAX_CLICK_PIXELMOVE))
						m_bMouseMove = true; //long distance, regarded as drag
				}else{ //mouse is to some destination with long distance
					//set timestamp
					long dwTime = System.currentTimeMillis();
					StructPair pair = new StructPair(dwTime, y);
					m_vecTimestamp.add(pair);

					BglVector vMoved = new BglVector();
					BglVector vInterSect2 = new BglVector();
					
					//find current camera moving vector
					calculateInterSectPoint(y, vInterSect2);
					// Move the camera by the offset from the ground point grabbed at mouse down to
					// the point now under the pointer. After the move, the grabbed point sits
					// under the pointer again, which is why m_vInterSect is not updated here.
					vMoved.setX(m_vInterSect.getX()-vInterSect2.getX());
					vMoved.setY(m_vInterSect.getY()-vInterSect2.getY());
					vMoved.setZ(m_vInterSect.getZ()-vInterSect2.getZ());
					super.moveCamera(vMoved);
					//check if it is out of boundary
					BglVector vEyePos = new BglVector();
					BglVector vNewPos = new BglVector();
					MiniBgl.bglGetCameraAt(mOwner.mhCamera, vEyePos);
					// While dragging, the camera is clamped to the boundary at once.
					if(mOwner.fixIfOutOfBoundary(vEyePos, vNewPos, true)){
						//out of boundary, move camera to boundary
						vMoved.setX(vNewPos.getX()-vEyePos.getX());
						vMoved.setY(vNewPos.getY()-vEyePos.getY());
						vMoved.setZ(vNewPos.getZ()-vEyePos.getZ());
						super.moveCamera(vMoved);
					}
					if((Math.abs(m_xDown - x) > MIN_CLICK_PIXELMOVE) || (Math.abs(m_yDown - y) > MIN_CLICK_PIXELMOVE)){
						setHitObjectAlpha(1f);
						m_bHitObject = false;
					}
				}
			}
		}else if(iEventType == PureShellInterface.ST_MOUSEUP){ //mouse up
			// Mouse up always clears the highlight and returns true, so the kernel never sees it.
			if(m_bMouseDown){ //mouse up is also special
				setHitObjectAlpha(1f);
				m_HitItem = null;
				if (m_bHitObject){
					//mouse up, check hit object test
					BglInt i = new BglInt(0);
					BglInt j = new BglInt(0);
					if (mOwner.hitObjectTest(x, y, i, j)){
						// The click fires only if the up lands on the same item hit at mouse down.
						if ((i.getValue() == m_iList.getValue()) && (j.getValue() == m_iItem.getValue())){
							m_bMouseDown = false;
							mOwner.doHitObjectRespond(i.getValue(), j.getValue());//do hit object respond
						}
					}
					// Any pointer shift at all between down and up snaps the view to the nearest
					// fixed position.
					if ((x != m_xDown) || (y != m_yDown)){
						mOwner.changeState(new StateFixedPositioning(mOwner));
					}
					m_bHitObject = false;
				}else if(m_bMouseMove){
					//valid drag state, set velocity
					BglVector vPos = new BglVector();
					BglVector vNewPos = new BglVector();
					MiniBgl.bglGetCameraAt(mOwner.mhCamera, vPos);
					if(mOwner.fixIfOutOfBoundary(vPos, vNewPos, false)){
						//change to fixed positioning
						mOwner.changeState(new StateFixedPositioning(mOwner, vNewPos, mOwner.getInitData().mSecRepositionOutOfBoundary));//reposition
					}else{
						//find timestamp with the largest y movement in flick period
						long dwTime = System.currentTimeMillis();
						int max_i = -1;
						int max_dy = 0;
						// Samples are appended in time order, so the walk from the newest stops at
						// the first one older than mSecFlick ms. Of those inside the window, the
						// one farthest in y from the release point is kept.
						for(int i=m_vecTimestamp.size()-1; i>=0 && ((dwTime - m_vecTimestamp.get(i).mTime) <= mOwner.getInitData().mSecFlick); i--){
							int dy = Math.abs(m_vecTimestamp.get(i).mY - y);
							if (dy > max_dy){
								max_dy = dy;
								max_i = i;
							}
						}
						// A negative index means no sample in the window differs in y, so this is
						// treated as no flick and the view just snaps.
						if(max_i >= 0) {
							BglVector vInterSect2 = new BglVector();
							//calculate intersection point of timestamp and find difference
							calculateInterSectPoint(y, vInterSect2);
							calculateInterSectPoint(m_vecTimestamp.get(max_i).mY, m_vInterSect);
							
							//clear all old timestamp
							m_vecTimestamp.clear();
							
							//flick velocity, length per control = (initial position mouseup - initial position mousedown) / (flick time / control time)
							BglVector vVec = new BglVector();
							// Velocity per tick = distance * (1000 / mSecFlick) /
							// mControlTimesPerSecond. For example, 40 units over a 200 ms window
							// at 20 ticks/s gives 40 * 5 / 20 = 10 per tick. mSecFlick above 1000
							// makes nea 0.
							int nea = 1000 / mOwner.getInitData().mSecFlick;
							int x1,y1,z1;
							x1 = ((m_vInterSect.getX()-vInterSect2.getX()) * nea) / mOwner.getInitData().mControlTimesPerSecond;
							y1 = ((m_vInterSect.getY()-vInterSect2.getY()) * nea) / mOwner.getInitData().mControlTimesPerSecond;
							z1 = ((m_vInterSect.getZ()-vInterSect2.getZ()) * nea) / mOwner.getInitData().mControlTimesPerSecond;
							vVec.setXYZ(x1, y1, z1);
							//check velocity feasibility and fix
							if(fixVelocity(vVec)){
								//transfer to new velocity
								m_VecVelocity.setXYZ(vVec.getX(), vVec.getY(), vVec.getZ());
							}else {
								//too slow for a single control, reposition to nearest section
								mOwner.changeState(new StateFixedPositioning(mOwner));
							}
						}else {
							//translation is too short, consider it as a zero move
							//do fixed positioning to nearest section
							mOwner.changeState(new StateFixedPositioning(mOwner)); //reposition
						}
					}
				}
				//complete flick handling
				m_bMouseDown = false;
				m_bMouseMove = false;
				//we will not transfer back to kernel
				return true;
			}
		}
		
		/* return false
		 * inform kernel to do anything as if it was not here
		 */
		return false;
		
	}
	
	//---[ Helper Method ]---
	//calculate the intersection point of viewing vector and plane of y=0
	private void calculateInterSectPoint(int yScrn, BglVector vInterSect){
		// The ray runs from the camera through screen point (w/2, yScrn) and meets the plane y = 0
		// at t = -Cy / SVy, in fixed point.
		int w = mOwner.mWidth, h = mOwner.mHeight; //current width & height
		int iy = 0;
		BglVector vC = new BglVector(); //camera position
		BglVector vSV = new BglVector();
		MiniBgl.bglGetCameraPos(mOwner.mhCamera, vC);
		MiniBgl.bglGetShootingVector(mOwner.mhCamera, (w / 2), yScrn, vSV);
		iy = MiniBgl.EGL_Div(-vC.getY(), vSV.getY());
		vInterSect.setX(vC.getX() + MiniBgl.EGL_Mul(iy, vSV.getX()));
		// Only Z of the hit point is kept, with X and Y left at 0, so drag and flick move the
		// camera along Z only.
		vInterSect.setXYZ(0, 0, vC.getZ() + MiniBgl.EGL_Mul(iy, vSV.getZ()));
	}

	//---[ Helper Method ]---
	//In some cases can solve (fxDistance, fxVelocity and nTime) when one undefined
	private boolean solveVelocityEquation(BglInt fxDistance, BglVector fxVelocity, BglInt nTime){
		
		// This models n ticks where the velocity drops by a before each move, giving S = nV -
		// a*n(n+1)/2. Exactly one of S, V and n must be zero, and that one is the unknown solved
		// for. It returns false when nothing is solved, for example when S and V are both 0.
		boolean bSolved = false;
		int nZeroCount = 0, fxAcc;//zero counter
		
		//check feasibility
		if (fxDistance.getValue()==0)
			nZeroCount++;
		if (fxVelocity.getZ()==0)
			nZeroCount++;
		if (nTime.getValue()==0)
			nZeroCount++;
		else if (nTime.getValue()<0)
			return false;

		//only one can be zero
		if (nZeroCount!=1)
			return false;
		
		//fxDistance and fxVelocity must have same sign
		if((fxDistance.getValue() > 0) && (fxVelocity.getZ() < 0))
			return false;
		if((fxDistance.getValue() < 0) && (fxVelocity.getZ() > 0))
			return false;
		
		//Solve the equation S=nV-((n+1)an/2)
		if (fxDistance.getValue()==0) //Case 1: solve fxDistance
		{
			if (fxVelocity.getZ()>0)
				fxAcc = mOwner.getInitData().mVecAcceleration.getZ();
			else
				fxAcc = -mOwner.getInitData().mVecAcceleration.getZ();

			fxDistance.setValue(nTime.getValue()*(fxVelocity.getZ()-(((nTime.getValue()+1)*fxAcc)/2)));
			bSolved = true;
		}else if(fxVelocity.getZ()==0){ //Case 2: solve fxVelocity
			// For Case 2, V = S/n + (n+1)a/2, in integer fixed-point arithmetic.
			if (fxDistance.getValue()>0)
				fxAcc = mOwner.getInitData().mVecAcceleration.getZ();
			else
				fxAcc = -mOwner.getInitData().mVecAcceleration.getZ();
			fxVelocity.setZ((fxDistance.getValue()/nTime.getValue())+(((nTime.getValue()+1)*fxAcc)/2));
			bSolved = true;
		}else{	//Case 3: solve nTime, but there may be 2 solutions, we choose suitable one
			if (fxVelocity.getZ()>0)
				fxAcc = mOwner.getInitData().mVecAcceleration.getZ();
			else
				fxAcc = -mOwner.getInitData().mVecAcceleration.getZ();

			// For Case 3, rearranged as a*n^2 + (a - 2V)*n + 2S = 0 and solved in floating point.
			// The positive root is truncated to whole ticks.
			double a = MiniBgl.EGL_FloatFromFixed(fxAcc);
			double b = MiniBgl.EGL_FloatFromFixed(fxAcc) - (2.0f * MiniBgl.EGL_FloatFromFixed(fxVelocity.getZ()));
			double c = (2.0f * MiniBgl.EGL_FloatFromFixed(fxDistance.getValue()));
			double b24ac = (b*b) - (4.0 * a * c);

			double fTime1 = (-b + Math.sqrt(b24ac))/ (2.0 * a);
			double fTime2 = (-b - Math.sqrt(b24ac))/ (2.0 * a);

			//choose solution larger than 0
			if (fTime1>0.0)
				nTime.setValue((int)fTime1);
			else if (fTime2>0.0)
				nTime.setValue((int)fTime2);
			else
				return false;

			bSolved = true;
		}
		return bSolved;
	}
	
	/**
	 * Sets the tick counts for a flick so it comes to rest on a snap position, or runs until it
	 * reaches the boundary. Returns false if the speed is too low for even one tick.
	 */
	private boolean fixVelocity(BglVector vVec){
		
		int fxAcc, fxTmpV;
		BglInt fxDistance = new BglInt(0);
		BglInt nControls = new BglInt(0);
		int ifxDistanceToStop;
		BglVector vPos = new BglVector();
		BglVector vNewPos = new BglVector();
		
		//calculate movable length and controls
		if (vVec.getZ()>0)
			fxAcc = mOwner.getInitData().mVecAcceleration.getZ();
		else
			fxAcc = -mOwner.getInitData().mVecAcceleration.getZ();

		// The same decay as control() is simulated to find the free travel. For example, v = 10
		// with a = 4 gives steps 6 and 2: distance 8 in 2 ticks.
		fxTmpV = vVec.getZ() - fxAcc;
		while (((fxTmpV > 0) && (fxAcc > 0)) || ((fxTmpV < 0) && (fxAcc < 0))){
			fxDistance.setValue(fxDistance.getValue() + fxTmpV);
			nControls.setValue(nControls.getValue() + 1);
			fxTmpV -= fxAcc;
		}
		
		if(nControls.getValue() == 0){ //there is no velocity
			return false;
		}
		
		//try to check if can move camera to mininum snap position
		MiniBgl.bglGetCameraAt(mOwner.mhCamera, vPos);
		vPos.setZ(vPos.getZ()+fxDistance.getValue());
		// The landing point is moved to the nearest fixed camera position, and the distance is
		// rebased to that point.
		super.calculateNearestCameraFixedPosition(vPos, vNewPos, POINT_NEAREST);
		MiniBgl.bglGetCameraAt(mOwner.mhCamera, vPos);
		fxDistance.setValue(vNewPos.getZ() - vPos.getZ());
		
		//check if out of boundary
		BglVector vEyePos = new BglVector();
		// If the snapped landing point is out of bounds, the flick speed is kept and only the tick
		// count is cut to reach the boundary. Otherwise the speed is recomputed so the same tick
		// count lands exactly on the snap point.
		if(mOwner.fixIfOutOfBoundary(vNewPos, vEyePos, true)){
			/* out of boundary, limit the move distance to boundary
			*  vEyePos is the target position fixed to boundary
			*  vPos is the current camera position
			*/
			ifxDistanceToStop = vEyePos.getZ() - vPos.getZ();
			//re-calculate distance to stop
			if (vVec.getZ()>0)
				fxAcc = mOwner.getInitData().mVecAcceleration.getZ();
			else
				fxAcc = -mOwner.getInitData().mVecAcceleration.getZ();
			
			fxTmpV = vVec.getZ() - fxAcc;
			fxDistance.setValue(0);
			nControls.setValue(0);
			//linear search
			while(Math.abs(fxDistance.getValue()) < Math.abs(ifxDistanceToStop)){
				fxDistance.setValue(fxDistance.getValue() + fxTmpV);
				nControls.setValue(nControls.getValue() + 1);
				fxTmpV -= fxAcc;
			}
		}
		else { //not out of boundary
			//set destination velocity is zero
			vVec.setZ(0);
			//solve velocity equation
			solveVelocityEquation(fxDistance, vVec, nControls);
		}
		
		//set velocity correction, here is important,
		//set n controlTimes first, then set remained m_fxVelocity.
		m_nControls = m_iControls = nControls.getValue();
		return true;
	}

}
