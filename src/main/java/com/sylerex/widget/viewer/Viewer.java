/*
 * Lays out groups of MiniBgl 3D items as a grid of rows in a world, and moves a camera along Z so
 * that a window of rows is visible. Touch and wheel input is forwarded to the active State object.
 * Each inner item list starts on a fresh row, so a flat slot index also counts padding slots;
 * positionToItem, itemToPosition and setPositionByIndex convert between slots, list indexes and
 * world coordinates. The camera target is placed by row and clamped between an upper and a lower Z
 * boundary, and the first visible item, screen indexes and hit results are derived back from it.
 * control() runs the current State and promotes the pending one queued by changeState, and
 * destroyViewer skips deleting a world or camera that was handed in from outside.
 */
package com.sylerex.widget.viewer;

import android.util.Log;
import android.view.MotionEvent;

import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.opengles.BglHandle;
import com.sylerex.opengles.BglInt;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;
import com.sylerex.widget.description.PureShellInterface;

import java.util.ArrayList;

public class Viewer  {

	private static final String TAG = "Viewer";
	
	// Menu - View agent Element data structure
	public static InitData	DEFAULT_DATA =  new InitData();
	static {
			DEFAULT_DATA.mControlTimesPerSecond			= 30;
			DEFAULT_DATA.mSecFlick						= 250;
			DEFAULT_DATA.mSecReposition					= 100;
			DEFAULT_DATA.mSecRepositionOutOfBoundary	= 500;
			DEFAULT_DATA.mSecRowScrolling				= 500;
			DEFAULT_DATA.mItemCountPerRow				= 4;
			DEFAULT_DATA.mRowCountCameraTake			= 3;
			DEFAULT_DATA.mRowPerPage					= 3;
			DEFAULT_DATA.mSecPageScrolling				= 300;
			DEFAULT_DATA.mSecWheelScrolling				= 150;
			DEFAULT_DATA.mVFirst.setXYZ(MiniBgl.EGL_FixedFromFloat(-3.57f), 0, MiniBgl.EGL_FixedFromFloat(5.31f));
			DEFAULT_DATA.mXNextPos						= MiniBgl.EGL_FixedFromFloat(2.38f);
			DEFAULT_DATA.mZNextPos						= MiniBgl.EGL_FixedFromFloat(-3.5f);
			DEFAULT_DATA.mVecAcceleration.setXYZ(MiniBgl.EGL_FixedFromFloat(0), MiniBgl.EGL_FixedFromFloat(0), MiniBgl.EGL_FixedFromFloat(0.03f));
			DEFAULT_DATA.mCamera.m_From.setXYZ(MiniBgl.EGL_FixedFromFloat(0), MiniBgl.EGL_FixedFromFloat(7.317f), MiniBgl.EGL_FixedFromFloat(-11.49f));
			DEFAULT_DATA.mCamera.m_At.setXYZ(MiniBgl.EGL_FixedFromFloat(0), MiniBgl.EGL_FixedFromFloat(0), MiniBgl.EGL_FixedFromFloat(0));
			DEFAULT_DATA.mCamera.m_Fov					= MiniBgl.EGL_FixedFromFloat(45);
			DEFAULT_DATA.mCamera.m_Near_Clip			= 65536;
			DEFAULT_DATA.mCamera.m_Far_Clip				= MiniBgl.EGL_FixedFromFloat(22);
			DEFAULT_DATA.mSzBBoxObject			= "icon01";
			DEFAULT_DATA.mPressAlpha					= 0.3f;
	}
	// init data : for layout valiable  & call function create MiniBGL data
	private InitData mInitData;
	/**
	 * Filled by setDefaultInitData in each constructor and used as mInitData whenever the caller
	 * passes null.
	 */
	private InitData mDefaultData;
	// image obejct list
	private ArrayList<ArrayList<Item>> mVecItemList;
	private BglHandle mhWorld;
	public BglHandle mhCamera;
	private ArrayList<EventHandler> mVecEventHandlers;
	
	public int mViewType;
	public int mObjectType;
	
			
	/**
	 * Slot index of the first item in the top visible row; the paths that set it leave it at a row
	 * start, that is, a multiple of mItemCountPerRow.
	 */
	public BglInt mFirttCameraItem;	
	
	private State mState;		//< 檢視狀態。
	/**
	 * Queued by changeState and swapped in by control() once the current state's control() returns
	 * false.
	 */
	private State mStateNew;	//< 新的檢視狀態。
	private boolean mbKeyUpPressed;
	private boolean mbKeyDownPressed;
	/**
	 * Set by destroyViewer; keyframe and alpha calls then return early, before they touch the
	 * cleared item lists.
	 */
	private boolean mbObjectDestroyed;

	private boolean mbMouseDown;
	public int mnWheel;		//<這個參數叫wheel，但代表的是垂直移動數
	public int mScrollingDirection;
	
	//wigthandheight
	public int mWidth;
	public int mHeight;
	
	private boolean mIsUseExternal;
	private BGLWorld mExternalWorld;
	private BGLCamera mExteralCamera;
	
	
	/**
	 * Creates its own world and camera, lays the camera at row 0 and starts in StateEntering; a
	 * null pInit selects the instance defaults.
	 */
	public Viewer(InitData pInit) { 
		mInitData = null;
		mDefaultData = new InitData();
		mVecItemList = null;
		mhWorld = new BglHandle();
		mhCamera = new BglHandle();
		mVecEventHandlers = null;
		mViewType = 0;
		mObjectType  = ScrollingDirectionDef.ObjectType_otNormal;	
		mFirttCameraItem = new BglInt(0);
		mState					= null;
		mStateNew				= null;
		mbObjectDestroyed 		= false;
		//
		mbMouseDown				= false;
		mnWheel					= 0;
		mScrollingDirection 	= 0;
		//
		mWidth					= 0;
		mHeight					= 0;
		
		mIsUseExternal = false;
		mExternalWorld = null;
		mExteralCamera = null;
		
		setDefaultInitData();
		if (pInit == null)
			mInitData = mDefaultData; // use default initial data.
		else
			mInitData = pInit; // use defined initial data.
		
	    // A non-zero result is treated as failure, but it is only logged and construction
	    // continues with the handle as it is.
	    if (MiniBgl.bglNewWorld(0, mhWorld) != 0)
			Log.d(TAG, "Viewer >> NewWorld Error");
	    
		if (MiniBgl.bglNewCamera(mInitData.mCamera, mhCamera) != 0)
			Log.d(TAG, "Viewer >>NewCamera Error");

		// Create
		mVecItemList		= new ArrayList<ArrayList<Item>>();
		
		mVecEventHandlers	= new ArrayList<EventHandler>();
		
		setCameraPosition(mFirttCameraItem.getValue());
		
		// Initial state pointer.
		mState				= new StateEntering(this);
	}
	
 	/**
 	 * With pbExternal true, no world, camera, item lists, handlers or state are created here; they
 	 * exist only after createScene(BGLWorld, BGLCamera) is called. With false, createScene()
 	 * builds them the same way as the other constructor.
 	 */
 	public Viewer(InitData pInit, boolean pbExternal) {
 		mInitData = null;
		mDefaultData = new InitData();
		mhWorld = new BglHandle();
		mhCamera = new BglHandle();
		mVecItemList = null;
		mObjectType  = ScrollingDirectionDef.ObjectType_otNormal;
		mFirttCameraItem = new BglInt(0);
		mbObjectDestroyed = false;
		
		setDefaultInitData();
		
		if (pInit == null)
			mInitData = mDefaultData;
		else
			mInitData = pInit; // use defined initial		data.
		mIsUseExternal = pbExternal;		
		createScene();
	}
	
	private void createScene() {
		if (mIsUseExternal == false) {
			if (MiniBgl.bglNewWorld(0, mhWorld) != 0) {
				Log.d(TAG, "Viewer >> NewWorld Error");
			}

			if (MiniBgl.bglNewCamera(mInitData.mCamera, mhCamera) != 0)
				Log.d(TAG, "Viewer >>NewCamera Error");

			// Create
			mVecItemList = new ArrayList<ArrayList<Item>>();
			mVecEventHandlers = new ArrayList<EventHandler>();
			
			setCameraPosition(mFirttCameraItem.getValue());

			// Initial state pointer.
			mState = new StateEntering(this);
		}
	}
	 
	/**
	 * Adopts the given world and camera as the handles used for binding and camera moves, then
	 * builds the lists and the entering state. It does nothing unless the viewer was constructed
	 * with pbExternal true.
	 */
	public void createScene(BGLWorld pWorld, BGLCamera pCamera)
	{
		if (mIsUseExternal)
		{
			mExternalWorld = pWorld;
			mhWorld = pWorld;
			
			mExteralCamera = pCamera;
			// The external references stay set, so render3D skips drawing and destroyViewer skips
			// deleting these handles.
			mhCamera = pCamera;

			// Create
			mVecItemList = new ArrayList<ArrayList<Item>>();
			mVecEventHandlers = new ArrayList<EventHandler>();

			setCameraPosition(mFirttCameraItem.getValue());

			// Initial state pointer.
			mState = new StateEntering(this);
		}
	}
	
	/**
	 * Marks the viewer destroyed before clearing, so later keyframe or alpha calls return instead
	 * of reaching null lists. Both states are destroyed, the pending one first.
	 */
	public void destroyViewer() {
		mbObjectDestroyed = true;
		if (mVecEventHandlers != null) {
			mVecEventHandlers.clear();
			mVecEventHandlers = null;
		}
		if (mVecItemList != null) {
			mVecItemList.clear();
			mVecItemList = null;
		}
		if (mStateNew != null) {
			mStateNew.destroyState();
			mStateNew = null;
		}
		if (mState != null) {
			mState.destroyState();
			mState = null;
		}
			
		mInitData = null;
		mDefaultData = null;
		
		// A camera or world handed in through createScene is left to its owner; otherwise the
		// handle held here is deleted.
		if (mExteralCamera == null)
			MiniBgl.bglDeleteCamera(mhCamera);
		
		if (mExternalWorld == null)
			MiniBgl.bglDeleteWorld(mhWorld);
		
	}

	public InitData getInitData() { return mInitData; }
	
	public InitData getDefaultInitData() { return mDefaultData; }

	public BglHandle getBGLWorld() { return mhWorld; }

	public BglHandle getBGLCamera() { return mhCamera; }

	public void setVisibility( boolean bVisiblility) {
		MiniBgl.bglSetWorldVisibility(mhWorld, bVisiblility ? 1: 0);
	}

	/**
	 * Only stores the size; nothing else in this class reads mWidth or mHeight.
	 */
	public void setViewRenderRect(int winWidth, int winHeight)
	{
		mWidth = winWidth;
		mHeight = winHeight;
	}

	/**
	 * Appends the objects as a new group that starts on a fresh row. Objects that fail to bind are
	 * dropped, and the surviving ones take consecutive slots. Example with four per row and one
	 * group of 5: the next free slot is 5, which is rounded up to 8, so the new objects go to
	 * slots 8, 9 and so on. Returns false when no object binds.
	 */
	public boolean insertList(Item[] vecObjs, int nObjs) {
		if (nObjs == 0) return false;
		// Get the last row last icon index position.
		int iNextPos = findNextIndexPosition();

		// Set position should at the beginning of the row.
		iNextPos = findNextRowFirstIndexPosition(iNextPos);
		ArrayList<Item> vecFilter = new ArrayList<Item>();
		for (int i = 0; i < nObjs; i++) {
			// Filter those icons which failed to be binded to the view.
			if (0 == MiniBgl.bglBindObjectToWorld(vecObjs[i].mB3D, mhWorld)) {
				
				// Create an instance of BglVector.
				BglVector pos = new BglVector();
				// Only bound objects advance the slot counter, so rejected objects leave no gaps.
				setPositionByIndex(iNextPos++, pos);
				MiniBgl.bglSetObjectPosition(vecObjs[i].mB3D,	pos, 1);				
				vecFilter.add(vecObjs[i]);
			}
		}
		// If at least an icon was binded to the view.
		if (vecFilter.size() != 0) {
			if (mVecItemList == null)
				mVecItemList = new ArrayList<ArrayList<Item>>();
			mVecItemList.add(vecFilter);
			// Brings the new objects to the same keyframe rule as the rest: the last frame for the
			// normal type, otherwise frame 0.
			setKeyframeByObjectType();
			return true;
		}
		return false;
	}

	// Insert padding list.
	public boolean insertPaddingList(Item[] vecObjs, int nObjs)
	{
		if (nObjs == 0) return false;
		boolean result;
		result = false;
		
		ArrayList<Item> vecFilter = new ArrayList<Item>();
		boolean bPadding = false;
	    for (int i = 0; i < nObjs; i++)
		{
	      if (vecObjs[i].mB3D.getHandle() == 0)
	      {
	        if (!bPadding)
	        {
	          if (insertList(vecFilter))
	        	  result = true;
	          // Safe to clear and reuse, because insertList copies the items into a new array and
	          // stores its own new list.
	          vecFilter.clear();
	          bPadding = true;
	        }	        
	      }
	      else
	      {
	        vecFilter.add(vecObjs[i]);
	        bPadding = false;
	      }	      
	    }
	    // A trailing padding item already flushed the last run, so this flush runs only when the
	    // input ends with a real item.
	    if (!bPadding)
	    {
	      if (insertList(vecFilter))
	    	  result = true;        
	    }

	    return result;
	}

	/**
	 * With iList equal to the group count, it appends like insertList. With a smaller index, it
	 * replaces that whole group with the objects that bind, which may leave an empty group, and
	 * then re-lays every object.
	 */
	public boolean insertListByIndex(Item[] vecObjs, int nObjs, int iList) {
		if (nObjs == 0 || iList > mVecItemList.size()) return false;
		
		if (iList != mVecItemList.size()) {
			ArrayList<Item> vecFilter = new ArrayList<Item>();
			for (int i = 0; i < nObjs; i++) {
				if (0 == MiniBgl.bglBindObjectToWorld(vecObjs[i].mB3D, mhWorld))
					vecFilter.add(vecObjs[i]);
			}
			mVecItemList.set(iList, vecFilter);
			// Replacing a group can change its length, which shifts every later group, so all
			// positions are recomputed from slot 0.
			doReposition();
			setKeyframeByObjectType();			
			return true;
		}
		else { // Insert the list directly.
			return insertList(vecObjs, nObjs);
		}
	}

	/**
	 * Appends one item to the end of an existing group and re-lays all objects, because a group
	 * that grows past a row boundary pushes later groups down. A zero handle, an out-of-range
	 * group or a failed bind returns false.
	 */
	public boolean insertItemByIndex(Item item, int iList) {
		if (item.mB3D.getHandle() == 0 || iList >= mVecItemList.size()) return false;
		if (0 != MiniBgl.bglBindObjectToWorld(item.mB3D, mhWorld)) return false;
		
		mVecItemList.get(iList).add(item);
		doReposition();
		setKeyframeByObjectType();
		return true;
	}

	/**
	 * Inserts the item at iItem within the group; iItem equal to the group size appends it.
	 * Otherwise this behaves like the two-argument version.
	 */
	public boolean insertItemByIndex(Item item, int iList, int iItem) {
		if (item.mB3D.getHandle() == 0 || iList >= mVecItemList.size()) return false;
		if (iItem > mVecItemList.get(iList).size()) return false;
		if (0 != MiniBgl.bglBindObjectToWorld(item.mB3D, mhWorld)) return false;
		mVecItemList.get(iList).add(iItem, item);
		doReposition();
		setKeyframeByObjectType();
		return true;
	}

	/**
	 * Drops the group from the list only; the objects keep their world positions, and no
	 * reposition or keyframe update is done here.
	 */
	public boolean removeListByIndex(int iList) {
		if (iList >= mVecItemList.size()) return false;
		else {
			mVecItemList.remove(iList);
		}
		return true;
	}

	/**
	 * Removes one item from the list without moving the remaining objects and without deleting the
	 * group if it becomes empty.
	 */
	public boolean removeItemByIndex(int iList, int iItem) {
		if (iList >= mVecItemList.size()) return false;
		if (iItem >= mVecItemList.get(iList).size()) return false;
		mVecItemList.get(iList).remove(iItem);		
		return true;
	}

	/**
	 * Finds the first item with the same object handle and an equal mParam, removes it, and also
	 * removes its group if that group is now empty, so no empty group is left behind.
	 */
	public boolean removeItem(Item itm) {
		for (int i = 0; i < mVecItemList.size(); i++)
			for (int j = 0; j < mVecItemList.get(i).size(); j++) {
				if (mVecItemList.get(i).get(j).mB3D.getHandle() == itm.mB3D.getHandle() 
						&& mVecItemList.get(i).get(j).mParam.equals(itm.mParam)) {
					mVecItemList.get(i).remove(j);
					if (mVecItemList.get(i).isEmpty())
						mVecItemList.remove(i);
					return true;
				}
			}
		return false;
	}

	/**
	 * Resets the first visible item and moves the camera back to row 0 before clearing the groups;
	 * with no groups left, the lower boundary clamp falls back to slot 0.
	 */
	public void clearAll() {
		mFirttCameraItem.setValue(0);
		if (mInitData != null) setCameraPosition(mFirttCameraItem.getValue());
		if (mVecItemList != null) mVecItemList.clear();
	}

	/**
	 * Duplicates are detected by reference identity, so the same handler registered twice is kept
	 * once; null is ignored.
	 */
	public void registerEventHandler(EventHandler eh) {
		if (eh != null) {
    		for (int i = 0; i < mVecEventHandlers.size(); i++)
    			if (eh == mVecEventHandlers.get(i))
            		return;
    		mVecEventHandlers.add(eh);
    	}
    }


	/**
	 * Removes only the first entry that is the same object.
	 */
	public void unRegisterEventHandler(EventHandler eh) {
		if (eh != null) {
    		for (int i = 0; i < mVecEventHandlers.size(); i++) {
        		if ( eh == mVecEventHandlers.get(i) ) {
            		mVecEventHandlers.remove(i);
            		return;
            	}
            }
    	}
    }

	/**
	 * Each accepted type destroys both the current and the pending state and installs a new
	 * current one directly, without waiting for control(). Unknown types, and row scrolling
	 * requested while mViewType is not already row scrolling, return false and change nothing.
	 * mViewType itself is not updated here.
	 */
	public boolean setViewType(int viewType, Object param) {
		FadingParam fpTmp = null;
		FadingParam fpDef = new FadingParam();
		fpDef.mFadingType = ScrollingDirectionDef.FadingType_ftIn;
        fpDef.mSec = 500L;
        
		switch (viewType) {
		case ScrollingDirectionDef.ViewType_vtEntering:
			releaseState();
			mState = new StateEntering(this);
			break;
		case ScrollingDirectionDef.ViewType_vtExiting:
			releaseState();
			mState = new StateExiting(this);
			break;
		case ScrollingDirectionDef.ViewType_vtViewing:
			releaseState();
			mState = new StateViewing(this);
			mnWheel = 0; 
			break;
		case ScrollingDirectionDef.ViewType_vtRowScrolling:
			// Accepted only when mViewType is already ViewType_vtRowScrolling; otherwise the current
			// state is left untouched.
			if (mViewType == viewType) {			
				// param must be a non-null Integer here and for ViewType_vtPageScrolling; unboxing null
				// throws. Any direction other than ScrollingDirection_sdDown becomes ScrollingDirection_sdUp.
				int scrollingDirection = (Integer)param;
				// Check param validity.
				if (scrollingDirection != ScrollingDirectionDef.ScrollingDirection_sdUp && scrollingDirection != ScrollingDirectionDef.ScrollingDirection_sdDown)
		        	scrollingDirection = ScrollingDirectionDef.ScrollingDirection_sdUp;		          
				releaseState();
				mState = new StateRowScrolling(this, scrollingDirection);
				break;	
			} return false;
		case ScrollingDirectionDef.ViewType_vtFading:
			FadingParam pfp = (FadingParam)param;  
			// A missing fading param, or a type other than FadingType_ftIn or FadingType_ftOut, falls
			// back to FadingType_ftIn over 500 ms.
			if (pfp == null 
					|| (pfp.mFadingType != ScrollingDirectionDef.FadingType_ftIn 
					&& pfp.mFadingType != ScrollingDirectionDef.FadingType_ftOut)) {
				fpTmp = fpDef;
			}
			else {
				fpTmp = pfp;
			}
			releaseState();
			mState = new StateFading(this, fpTmp);
			break;            
		case ScrollingDirectionDef.ViewType_vtPageScrolling:
			int scrollingDirection = (Integer)param;
			// Check param validity.
			if (scrollingDirection != ScrollingDirectionDef.ScrollingDirection_sdUp && scrollingDirection != ScrollingDirectionDef.ScrollingDirection_sdDown)
				scrollingDirection = ScrollingDirectionDef.ScrollingDirection_sdUp;			            	
			releaseState();
			mState = new StatePageScrolling(this, scrollingDirection);
			break;
		default:
			return false;		        	
		}
		// Any accepted switch makes the world visible and forgets a press in progress, so the new
		// state does not inherit it.
		setVisibility(true);
		mbMouseDown = false;
		return true;
	}

	public void setObjectType(int objectType) {
		mObjectType = objectType;
		// ObjectType_otNormal shows the last keyframe, any other type frame 0. The length comes from
		// the first item only; with no items nothing is set.
		if (mObjectType == ScrollingDirectionDef.ObjectType_otNormal) {
			int n = getObjectKeyframeLength();
			setObjectKeyframe(n-1);
		}
		else {
			setObjectKeyframe(0);
		}		
	}

	/**
	 * @return 是否繼續重繪。false可以休息了。
	 */
	public boolean control(){
		boolean bRet = false;
		// Control.
		if (mState != null) {
			bRet = mState.control();
        }
		
		// State transition.
		if (mStateNew != null && !bRet) {

			mState.destroyState();
			mState = null;

			mState = mStateNew;
			mStateNew = null;
			bRet = mState.control();
		}
      return bRet;
	}
	
	/**
	 * The coordinates are truncated to int pixels before being passed to mouseEvent.
	 */
	public boolean dispathTouchEvent(MotionEvent event)
	{
		int x = (int)event.getX();
		int y = (int)event.getY();
		int state = -1;
		// Down, move and up map to their ST_MOUSE states. Any other action passes -1. ST_MOUSEWHEEL
		// never comes from touch.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			state = PureShellInterface.ST_MOUSEDOWN;
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			state = PureShellInterface.ST_MOUSEMOVE;
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			state = PureShellInterface.ST_MOUSEUP;	
		}
		
		return mouseEvent(x, y, state);
	}

	/**
	 * In viewing mode, tracks whether the pointer is pressed and counts wheel steps. For
	 * ST_MOUSEWHEEL, y carries the step: 120 counts as up, -120 as down, and other values are
	 * ignored. Steps in the same direction accumulate, while a change of direction restarts the
	 * count at 1. Example: up, up, down gives mnWheel 1, 2, then 1 with the direction set to down.
	 * The event always goes on to the current state.
	 */
	public boolean mouseEvent(int x, int y, int state) {
		
		if (mViewType == ScrollingDirectionDef.ViewType_vtViewing) {
			if (state == PureShellInterface.ST_MOUSEDOWN) {
				mbMouseDown = true; 
			}
			else if (state == PureShellInterface.ST_MOUSEUP) {
				mbMouseDown = false;	
			}
			else if (state == PureShellInterface.ST_MOUSEWHEEL) {
				// Wheel steps are counted only while the pointer is not pressed.
				if (!mbMouseDown) {
					if (y == 120) {
						if (mScrollingDirection == ScrollingDirectionDef.ScrollingDirection_sdUp)
							mnWheel++;
						else {
							mnWheel = 1;
							mScrollingDirection = ScrollingDirectionDef.ScrollingDirection_sdUp;
						}				            				
					}
					else if (y == -120) {
						if (mScrollingDirection == ScrollingDirectionDef.ScrollingDirection_sdDown)
							mnWheel++;
						else {
							mnWheel = 1;
							mScrollingDirection = ScrollingDirectionDef.ScrollingDirection_sdDown;
						}				            				
					}				        			
				}
			}

		}
		
		return mState.mouseEvent(x, y, state);
	}
	
	/**
	 * Key input is not handled; this always returns false.
	 */
	public boolean keyEvent(int code, int stKeyUpDown) {
		return false;
	}

	/**
	 * Draws only a world and camera owned by this viewer; with external ones set, drawing is left
	 * to their owner.
	 */
	public void render3D() {

	    if (mExternalWorld == null && mExteralCamera == null) {
	    	MiniBgl.bglRenderWorld(mhCamera, mhWorld);
	    }
	}	

	public int getControlTimes() {
		return mState.getControlTimes();
	}

	/**
	 * Re-derives the first visible slot from the camera target, with negative rows clamped to 0.
	 * If that slot is past the last used slot, it is pulled back to the start of the last used
	 * row. Example with four per row: 14 used slots and a camera slot of 16 gives 14 - 2 = 12. The
	 * item found there is copied field by field into pItem, and the slot index goes into pIndex.
	 * This always returns true.
	 */
	public boolean getFirstCameraItem(Item pItem, BglInt pIndex) {	
		// Get the first icon position of the top row.
		getFirstItemPositionByCameraPosition(mFirttCameraItem, true);
		
		// mStartItem beyond scope
		int iNext = findNextIndexPosition();
		if (mFirttCameraItem.getValue() >= iNext) {
			mFirttCameraItem.setValue(iNext - (iNext % mInitData.mItemCountPerRow));
		}

		if (pItem != null) {
			BglInt iList = new BglInt(0);
			BglInt iItem = new BglInt(0);
			if (positionToItem(mFirttCameraItem.getValue(), iList, iItem) == false)
				Log.d(TAG, "getFirstCameraItem >> internal index supposed to be always correct");
			else {
				Item p = mVecItemList.get(iList.getValue()).get(iItem.getValue());
				pItem.mIsTitle = p.mIsTitle;
				pItem.mB3D = p.mB3D;
				pItem.mParam = p.mParam;
			}
		}
		if (pIndex != null)
			pIndex.setValue(mFirttCameraItem.getValue());
		return true;
	}

	/**
	 * Makes index the first slot of the top visible row by placing it at screen slot 0.
	 */
	public boolean setFirstCameraItem(int index) {
		return setCameraPosition(index, 0);
	}

	// variable when set first item
	public boolean setCameraPosition(int iPos, int iScrn) {
		// Check if beyond scope.
		if (iPos < 0 || iPos >= findNextRowFirstIndexPosition(findNextIndexPosition()))
			return false;
		if (iScrn < 0 || iScrn >= mInitData.mItemCountPerRow * 5)
			return false;
	
		int iLast = findFirstCameraItemOnLowerBoundary();
		int i = iPos - (iScrn - mInitData.mItemCountPerRow);
		i = i - (i % mInitData.mItemCountPerRow);
		if (i >= iLast) i = iLast;
		setCameraPosition(i);
		
		// The stored first item is read back from the camera, so it reflects any boundary clamp
		// applied while the camera moved, and negative rows become 0.
		BglInt pos = new BglInt(i);
		getFirstItemPositionByCameraPosition(pos, true);
		mFirttCameraItem.setValue(pos.getValue());
		return true;
	}

	public Item getItemByIndex(int iList, int iItem) {
		if (iList >= mVecItemList.size())
			return null;
		if (iItem >= mVecItemList.get(iList).size())
			return null;
		return mVecItemList.get(iList).get(iItem);
	}

	public Item getItemByPosition(int iPos) {
		BglInt iList = new BglInt(0);
		BglInt iItem = new BglInt(0);
		if (!positionToItem(iPos, iList, iItem)) return null;
		return mVecItemList.get( iList.getValue() ).get(iItem.getValue());		
	}

	/**
	 * Walks the groups, giving each one its size rounded up to a whole row. Example with four per
	 * row and groups of 5 and 3: slot 9 is past group 0's 5 items, so 8 slots are subtracted,
	 * leaving 1, which is item 1 of group 1. Slot 6 falls in padding: 6 - 8 is negative, so the
	 * result is false.
	 */
	public boolean positionToItem(int iPos, BglInt iList, BglInt iItem) {
		if (iPos < 0) return false;

		int currentListPos = 0;
		int nextListPos = 0;
		for (int i = 0; i < mVecItemList.size(); i++) {
			int listSize = mVecItemList.get(i).size();
        	currentListPos = nextListPos;
        	nextListPos = findNextRowFirstIndexPosition(nextListPos + listSize);
        	if (iPos < listSize) {
        		iList.setValue(i);
        		iItem.setValue(iPos);
        		return true;
        	}
        	iPos -= (nextListPos - currentListPos);
        	if (iPos < 0) break;
        }
		return false;
	}

	/**
	 * Inverse of positionToItem: adds each earlier group's size rounded up to a row, then the item
	 * index. Example with groups 5 and 3: group 1, item 1 gives 8 + 1 = 9.
	 */
	public boolean itemToPosition(int iList, int iItem, BglInt iPos) {
		if (iList >= mVecItemList.size()) return false;
		if (iItem >= mVecItemList.get(iList).size()) return false;

		iPos.setValue(0);
		for (int i = 0; i < iList; i++) {
			int tmpe;
			tmpe = iPos.getValue() + mVecItemList.get(i).size();
			iPos.setValue(tmpe);
			iPos.setValue(findNextRowFirstIndexPosition(tmpe));
		}
		iPos.setValue(iPos.getValue() + iItem);		
		
		return true;
	}

	/**
	 * The screen index is the slot's offset from the camera's first visible slot plus a fixed 4,
	 * which does not depend on mItemCountPerRow. The row is not clamped here, so the camera may
	 * sit above row 0. This always returns true.
	 */
	public boolean getScreenIndexByPosition(int iPos, BglInt iScrn) {
		BglInt iFirst = new BglInt(0);
		getFirstItemPositionByCameraPosition(iFirst, false);
		iScrn.setValue(iPos - iFirst.getValue() + 4);

		return true;
	}

	/**
	 * Same values as DEFAULT_DATA except that the acceleration Z is 0.02; all positions are
	 * converted to MiniBgl fixed point.
	 */
	private void setDefaultInitData() {
		mDefaultData.mControlTimesPerSecond			= 30;
		mDefaultData.mSecFlick						= 250;
		mDefaultData.mSecReposition					= 100;
		mDefaultData.mSecRepositionOutOfBoundary	= 500;
		mDefaultData.mSecRowScrolling				= 500;
		mDefaultData.mItemCountPerRow				= 4;
		mDefaultData.mRowCountCameraTake			= 3;
		mDefaultData.mRowPerPage					= 3;
		mDefaultData.mSecPageScrolling				= 300;
		mDefaultData.mSecWheelScrolling				= 150;
		mDefaultData.mVFirst.setXYZ(MiniBgl.EGL_FixedFromFloat(-3.57f), 0, MiniBgl.EGL_FixedFromFloat(5.31f));
		mDefaultData.mXNextPos						= MiniBgl.EGL_FixedFromFloat(2.38f);
		mDefaultData.mZNextPos						= MiniBgl.EGL_FixedFromFloat(-3.5f);
		mDefaultData.mVecAcceleration.setXYZ(MiniBgl.EGL_FixedFromFloat(0), MiniBgl.EGL_FixedFromFloat(0), MiniBgl.EGL_FixedFromFloat(0.02f)); 
		mDefaultData.mCamera.m_From.setXYZ(MiniBgl.EGL_FixedFromFloat(0), MiniBgl.EGL_FixedFromFloat(7.317f), MiniBgl.EGL_FixedFromFloat(-11.49f));
		mDefaultData.mCamera.m_At.setXYZ(MiniBgl.EGL_FixedFromFloat(0), MiniBgl.EGL_FixedFromFloat(0), MiniBgl.EGL_FixedFromFloat(0));
		mDefaultData.mCamera.m_Fov					= MiniBgl.EGL_FixedFromFloat(45);
		mDefaultData.mCamera.m_Near_Clip			= 65536;
		mDefaultData.mCamera.m_Far_Clip				= MiniBgl.EGL_FixedFromFloat(22);
		mDefaultData.mSzBBoxObject			= "icon01";
		mDefaultData.mPressAlpha					= 0.3f;
	}

	/**
	 * Puts the camera target at the row that holds iPos, clamped between the boundaries without
	 * tolerance, then keeps the configured From-to-At offset for the camera position. Example with
	 * defaults: iPos 8 is row 2, so the target Z is 0 + 2 × -3.5 = -7.0.
	 */
	private void setCameraPosition(int iPos) {
		BglVector vAt = new BglVector();
		BglVector vFixed = new BglVector();
		
		int nRow = iPos / mInitData.mItemCountPerRow;
		vAt.setX ( mInitData.mCamera.m_At.getX() );
		vAt.setY ( mInitData.mCamera.m_At.getY() );
		vAt.setZ ( mInitData.mCamera.m_At.getZ() + mInitData.mZNextPos * nRow );
		
		if (fixIfOutOfBoundary(vAt, vFixed, false))
				{ vAt.setXYZ(vFixed.getX(), vFixed.getY(), vFixed.getZ()); }
		MiniBgl.bglSetCameraAt(mhCamera, vAt);
		
		// The From minus At offset is added to the clamped target, so the viewing angle stays the
		// same on every row.
		vAt.setX(vAt.getX() + mInitData.mCamera.m_From.getX() - mInitData.mCamera.m_At.getX());
		vAt.setY(vAt.getY() + mInitData.mCamera.m_From.getY() - mInitData.mCamera.m_At.getY());
		vAt.setZ(vAt.getZ() + mInitData.mCamera.m_From.getZ() - mInitData.mCamera.m_At.getZ());
		MiniBgl.bglSetCameraPos(mhCamera, vAt);
	}

	// If the position is out of the boundary, fix it.
	public boolean fixIfOutOfBoundary(BglVector vPos, BglVector vFix, boolean bTolerance) {
		if (vPos == null || vFix == null) return false;
		int zUpper = getUpperBoundary() - (bTolerance ? getUpperTolerance() : 0);
		int zLower = getLowerBoundary() + (bTolerance ? getLowerTolerance() : 0);
		if (vPos.getZ() > zUpper) 
			vFix.setZ(zUpper);
		else if (vPos.getZ() < zLower)
			vFix.setZ(zLower);
		else 
			return false;
		vFix.setX(vPos.getX());
		vFix.setY(vPos.getY());
		return true;
	}
	
	/**
	 * The camera target may go two rows of spacing above row 0; with defaults this is 7.0.
	 */
	private int getUpperBoundary() {
		return -(mInitData.mZNextPos*2);
	}
	
	/**
	 * The row offset of the lowest full page, which is the target Z the camera has when that
	 * page's first row is at the top. With defaults, slot 4 gives 1 × -3.5 = -3.5.
	 */
	private int getLowerBoundary() {
		BglVector vObj = new BglVector();
		int iPos = findFirstCameraItemOnLowerBoundary();
		setPositionByIndex(iPos, vObj);
		return vObj.getZ() - mInitData.mVFirst.getZ();
	}

	private int getUpperTolerance() {
		return mInitData.mZNextPos*2;
	}
	
	private int getLowerTolerance() {
		return mInitData.mRowCountCameraTake*mInitData.mZNextPos;
	}
	
	/**
	 * Column = index % per row and row = index / per row, each multiplied by its spacing and added
	 * to the first slot. With defaults, rows step toward negative Z.
	 */
	private void setPositionByIndex(int index, BglVector pos) {
		pos.setXYZ(mInitData.mVFirst.getX(), mInitData.mVFirst.getY(), mInitData.mVFirst.getZ());
		if (index != 0) {
			int x = pos.getX() + (index % mInitData.mItemCountPerRow) * mInitData.mXNextPos;
			int z = pos.getZ() + (index / mInitData.mItemCountPerRow) * mInitData.mZNextPos;
			pos.setX( x );
			pos.setZ( z );
		}
	}
	
	public int findFirstCameraItemOnLowerBoundary() {
	  // Get the last row last icon index position.	  
	  int iNextPos = findNextIndexPosition();
	  // One camera page holds mItemCountPerRow * mRowCountCameraTake slots (12 with the defaults).
	  // The result is the first slot of the lowest full page that still shows the last item.
	  // Example with defaults: 14 slots used gives nMod 2 and nRowBack 2, so 14 - 2 - 8 = 4, and
	  // rows 1 to 3 cover slots 4 to 15. 5 slots gives 5 - 5 - 4 = -4, which is clamped to 0. An
	  // exact multiple such as 12 goes to the else branch and gives 0. With no items that branch
	  // gives -12, which is clamped to 0 as well.
	  int nMod = iNextPos % ( mInitData.mItemCountPerRow * mInitData.mRowCountCameraTake );	  
	  if (nMod > 0) {
		  int nRowBack = mInitData.mRowCountCameraTake - ((nMod / mInitData.mItemCountPerRow) + 1);		  
		  iNextPos =  iNextPos - nMod - ( mInitData.mItemCountPerRow * nRowBack );
	    if (iNextPos < 0)
	      iNextPos = 0;
	  }
	  else {
		  iNextPos = iNextPos - ( mInitData.mItemCountPerRow * mInitData.mRowCountCameraTake );
	    if (iNextPos < 0)
	      iNextPos = 0;
	  }
	  return iNextPos;
	}

	/**
	 * Counts slots up to the end of the last group, including the padding after each earlier group
	 * but not after the last one. Example with four per row and groups 5 and 3: 5 rounds up to 8,
	 * plus 3 gives 11. With no groups, the count is 0.
	 */
	private int findNextIndexPosition() {
		int iPos = 0;
		for (int i = 0; i < mVecItemList.size(); i++) {
			iPos = findNextRowFirstIndexPosition(iPos);
			iPos += mVecItemList.get(i).size();
		}
	return iPos;
	}

	/**
	 * Rounds up to a multiple of mItemCountPerRow, so with four per row 5 gives 8, 8 stays 8 and 0
	 * stays 0.
	 */
	private int findNextRowFirstIndexPosition(int iCurrent) {
		int i = iCurrent / mInitData.mItemCountPerRow;	  
		if (iCurrent % mInitData.mItemCountPerRow != 0)
			i = (i + 1) * mInitData.mItemCountPerRow;
		else
			i = i * mInitData.mItemCountPerRow;
	  
	  return i;
	}
 
	/**
	 * Only queues the state; it becomes current in control() after the running state returns
	 * false. A state that was already queued is destroyed and replaced.
	 */
	public void changeState(State st) {
		if (mStateNew != null) {			
			mStateNew.destroyState();
			mStateNew = null;
		}
		mStateNew = st;
	}

	private void releaseState() {
		if (mState != null) {
			mState.destroyState();
			mState = null;
		}
		if (mStateNew != null) {
			mStateNew.destroyState();
			mStateNew = null;
		}
	}

	public void setObjectKeyframe(int kf) {
		if (mbObjectDestroyed) return ;
		for (int i = 0; i < mVecItemList.size(); i++) {
			for (int j = 0; j < mVecItemList.get(i).size(); j++) {
				assert(mVecItemList.get(i).get(j).mB3D.getHandle() != 0) : "Error : No Object Handler";
				MiniBgl.bglSetObjectKeyFrame(mVecItemList.get(i).get(j).mB3D, kf);
			}
		}
	}

	/**
	 * The first item of the first group stands for all items; 0 is returned when there are no
	 * items or the viewer is destroyed.
	 */
	public int getObjectKeyframe() {
		if (mbObjectDestroyed) return 0;
		if (mVecItemList.isEmpty() || mVecItemList.get(0).isEmpty()) return 0;
		if (mVecItemList.get(0).get(0).mB3D.getHandle() == 0 ) Log.d(TAG, "getObjectKeyframe >> NO Object Handle");
		BglInt nFrame = new BglInt();
		MiniBgl.bglGetObjectKeyFrame( mVecItemList.get(0).get(0).mB3D, nFrame);
		return nFrame.getValue();
	}

	public int getObjectKeyframeLength() {
		if (mbObjectDestroyed) return 0;
		if (mVecItemList.isEmpty() || mVecItemList.get(0).isEmpty()) return 0;
		if (mVecItemList.get(0).get(0).mB3D.getHandle() == 0 ) Log.d(TAG, "getObjectKeyframeLength >> NO Object Handle");
		BglInt nFrameLength = new BglInt();
		MiniBgl.bglGetObjectKeyFrameLength( mVecItemList.get(0).get(0).mB3D, nFrameLength);
		return nFrameLength.getValue();
	}

	public void setObjectAlpha(int alpha) {
		if (mbObjectDestroyed) return;		
		for (int i = 0; i < mVecItemList.size(); i++) 
			for (int j = 0; j < mVecItemList.get(i).size(); j++) {
				if (mVecItemList.get(i).get(j).mB3D.getHandle() == 0) Log.d(TAG, "setObjectAlpha >> NO Object Handle");
				MiniBgl.bglSetObjectAlpha(mVecItemList.get(i).get(j).mB3D, alpha);
			}		
	}

	/**
	 * Casts a ray from the camera through the screen point and tests each item's sub-object named
	 * by mSzBBoxObject. Items lacking that sub-object are skipped. Groups and items are tested
	 * from last to first, and the first hit in that order is reported, not necessarily the
	 * nearest.
	 */
	public boolean hitObjectTest(int x, int y, BglInt iList, BglInt iItem) {
		BglVector sv = new BglVector(); //Shooting vector.
		if (MiniBgl.bglGetShootingVector(mhCamera, x, y, sv) == 0) {
			BglVector vCamera = new BglVector();
			BglVector vHit = new BglVector();
			MiniBgl.bglGetCameraPos(mhCamera, vCamera);
			for (int i = mVecItemList.size() - 1; i >= 0; i--) {
				for (int j = mVecItemList.get(i).size() - 1; j >= 0; j--) {
					if (mVecItemList.get(i).get(j).mB3D.getHandle() == 0) Log.d(TAG, "hitObjectTest >> NO Object Handle");
					BglHandle obj = new BglHandle();
					MiniBgl.bglGetObjectByName(mVecItemList.get(i).get(j).mB3D, mInitData.mSzBBoxObject, obj);
					if (obj.getHandle() != 0) {
						if (MiniBgl.bglRayHitObject(vCamera, sv, obj, vHit, 1) == 0) {
							iList.setValue(i);
							iItem.setValue(j);
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * For each registered handler, reports a pressed icon together with its slot index and its
	 * screen index. The screen index is derived from the object's world position relative to the
	 * camera target. One tenth of the spacing is added before each integer division, so small
	 * position drift does not drop a column or a row. Example with defaults, slot 9 and the camera
	 * on row 2: ix is 1, iz is 1, so iScrn is 1 + 4 = 5, which matches getScreenIndexByPosition.
	 */
	public void doHitObjectRespond(int iList, int iItem) {
		for (int i = 0; i < mVecEventHandlers.size(); i++) {
			BglInt iPos = new BglInt(0);
			if (itemToPosition(iList, iItem, iPos) == false)
				Log.d(TAG, "doHitObjectRespond >> itemToPosition Return Fasle");
			BglHandle hB3D = mVecItemList.get(iList).get(iItem).mB3D;
			BglVector vError = new BglVector(mInitData.mXNextPos/10,0,mInitData.mZNextPos/10);
	    	BglVector vPos = new BglVector();
	    	BglVector vAt = new BglVector();
	    	MiniBgl.bglGetObjectPosition(hB3D, vPos, 1);
	    	MiniBgl.bglGetCameraAt(mhCamera, vAt);
			int ix = (vPos.getX() + vError.getX() - mInitData.mVFirst.getX()) / mInitData.mXNextPos;
			int iz = (vPos.getZ() - (vAt.getZ() - mInitData.mVFirst.getZ()) - vError.getZ()) / mInitData.mZNextPos + 4;
			int iScrn = ix + (mInitData.mItemCountPerRow*iz);	    	 
			mVecEventHandlers.get(i).CallBack(mVecEventHandlers.get(i), ScrollingDirectionDef.EventType_etIconPressed, mVecItemList.get(iList).get(iItem), iList, iItem, iPos.getValue(), iScrn);
		}
		Log.d(TAG, "doHitObjectRespond, index = " + iItem);
	}

	/**
	 * Counts as on the boundary when the Z value is within 0.1 units of it.
	 */
	public boolean ifOnUpperBoundary(BglVector vPos) {
		if (vPos == null) return false;
		int fxError = MiniBgl.EGL_FixedFromFloat(0.1f);
		if (Math.abs(vPos.getZ() - getUpperBoundary()) < fxError) 
			return true;
		else 
			return false;
	}

	public boolean ifOnLowerBoundary(BglVector vPos) {
		if (vPos == null) return false;
		int fxError = MiniBgl.EGL_FixedFromFloat(0.1f);
		if (Math.abs(vPos.getZ() - getLowerBoundary()) < fxError)
			return true;
		else 
			return false;
	}

	/**
	 * Rounds the camera target's Z to a row, adding 0.1 so that a target slightly short of a row
	 * still counts as that row. Example with defaults: Z -7.0 gives (7.0 + 0.1) / 3.5 = 2, which
	 * is slot 8. With bFix, rows above row 0 become row 0.
	 */
	public void getFirstItemPositionByCameraPosition(BglInt iPos, boolean bFix) {
		BglVector vAt = new BglVector();
		int fxError = MiniBgl.EGL_FixedFromFloat(0.1f);
		MiniBgl.bglGetCameraAt(mhCamera, vAt);
		int nRow = (-vAt.getZ() + fxError) / -mInitData.mZNextPos;
		if (bFix && nRow < 0) nRow = 0;
		iPos.setValue( mInitData.mItemCountPerRow * nRow );
	}

	/**
	 * Lays out every item again in order, using the same row-start rule as insertList, so slots
	 * stay consistent with positionToItem.
	 */
	private void doReposition() {	
		int iPos = 0;
		for (int i = 0; i < mVecItemList.size(); i++) {
			for (int j = 0; j < mVecItemList.get(i).size(); j++) {
				BglVector vPos = new BglVector();
				setPositionByIndex(iPos++, vPos);

				MiniBgl.bglSetObjectPosition(mVecItemList.get(i).get(j).mB3D, vPos, 1);
			}
			iPos = findNextRowFirstIndexPosition(iPos);
		}
	}

	/**
	 * Returns the camera to its configured From and At, which is row 0 with no boundary clamp.
	 */
	public void setDefaultCameraPosition(){
		BglVector vPos = new BglVector( mInitData.mCamera.m_From.getX(), mInitData.mCamera.m_From.getY(), mInitData.mCamera.m_From.getZ());
		BglVector vAt = new BglVector( mInitData.mCamera.m_At.getX(), mInitData.mCamera.m_At.getY(), mInitData.mCamera.m_At.getZ());
		MiniBgl.bglSetCameraPos(mhCamera, vPos);
		MiniBgl.bglSetCameraAt(mhCamera, vAt);   	
	}
	
	/**
	 * Same rule as setObjectType without changing the type; each insert calls it so that newly
	 * bound objects match the rest.
	 */
	public void setKeyframeByObjectType() {
		if (mObjectType == ScrollingDirectionDef.ObjectType_otNormal) {
	        int n = getObjectKeyframeLength();
	        setObjectKeyframe(n-1);
		}
		else {
			setObjectKeyframe(0);
		}
	}
	
	/**
	 * Copies the list into an array so the grouping goes through the public insert path and gets
	 * its own stored list.
	 */
	private boolean insertList(ArrayList<Item> v) {
		Item[] pItem = new Item[v.size()];
		for (int i = 0; i < v.size(); i++) {
			pItem[i] = v.get(i);
		}
		boolean bRet = insertList(pItem, v.size());
		pItem = null;
		return bRet;
	}

	
	
}
