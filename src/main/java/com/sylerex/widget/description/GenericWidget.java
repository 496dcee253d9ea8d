/*
 * Base for widgets drawn into the 3D home scene rather than as Android views. postMessage sends to
 * a BGLHandler on the shell's message queue, and its callback copies each BGLMessage into an
 * Android Message for handleWidgetMessage. Enabled, visible, clickable and long-clickable state
 * are bits in mViewFlags and the pressed state is a bit in mPrivateFlags. mouseEvent turns down,
 * move, up and abort events into clicks and delayed long clicks on the UI handler. Screen points
 * become rays through mCamera for hit tests and moves, so onStartCreateWidget must set the camera
 * first; transform, render and drag hooks are stubs for subclasses.
 */
package com.sylerex.widget.description;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Message;
import android.view.View;
import android.view.ViewConfiguration;

import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.opengl.renderer.BGLHandler;
import com.sylerex.opengl.renderer.BGLMessage;
import com.sylerex.opengles.BglVector;
import com.sylerex.workspace.BGTDragListener;
import com.sylerex.workspace.BGTDragSource;
import com.sylerex.workspace.BGTDropTarget;
import com.sylerex.workspace.DragView;

public abstract class GenericWidget extends AbstractWidget implements BGTDropTarget,BGTDragListener{
	
	private static final String TAG = "GenericWidget" ;
	
	/**
	 * Bits stored in mViewFlags; VISIBILITY_MASK covers the INVISIBLE and GONE bits, and
	 * ENABLED_MASK covers the DISABLED bit.
	 */
	static final int ENABLED = 0x00000000;
    static final int DISABLED = 0x00000020;
    
    static final int VISIBLE = 0x00000000;
    static final int INVISIBLE = 0x00000004;
    static final int GONE = 0x00000008;
    
    static final int VISIBILITY_MASK = 0x0000000C;
    
    static final int ENABLED_MASK = 0x00000020;
    static final int CLICKABLE = 0x00004000;
    static final int LONG_CLICKABLE = 0x00200000;

    /**
     * Same value as CLICKABLE, but it lives in mPrivateFlags, so the two bits never share a field.
     */
    private static final int PRESSED = 0x00004000;

    protected ShellInterface mShell ;
	protected Context mContext ;
	protected BGLHandler mRenderHandler ;
	protected BGLCamera mCamera;
	protected int mViewFlags;
	protected int mPrivateFlags;
	/**
	 * -1 means not yet measured; moveTo(int, int) fills it on first use and reuses that value
	 * afterwards.
	 */
	protected float mDistanceFromCamera = -1;
	
	public GenericWidget(ShellInterface shell, Context widgetContext) {
		mShell = shell ;
		mContext = widgetContext ;
		
		// mHandlerCallback is a field initializer, so it is already set when the constructor body
		// reaches here; mShell must be non-null.
		mRenderHandler = new BGLHandler(mShell.getMessageQueue(), mHandlerCallback) ;
		
		ViewConfiguration configuration = ViewConfiguration.get(mShell.getActivity());
        // Scaled for screen density; mouseEvent uses it as the largest movement allowed before a
        // press is cancelled.
        mTouchSlop = configuration.getScaledTouchSlop();
	}

	@Override
	public void finish() {
		super.finish();
		// Dropping the shell after super.finish leaves the widget without a package or a shell.
		mShell = null ;
	}

	public int getType () {
		return WIDGET_TYPE_HOME ;
	}

	public int getCellSpanX () {
		return 0 ;
	}

	public int getCellSpanY() {
		return 0 ;
	}

	public int getLayoutId() {
		return -1 ;
	}

	public View getWidgetView() {
		return null ;
	}
	
	public byte[] getStateValues() {
	    return null;
	}
	
	public void setStateValues(byte[] values) {
	}

	public void postMessage (int what, Object obj) {

		BGLMessage msg = BGLMessage.obtain() ;
		msg.what = what ;
		msg.obj = obj ;
		mRenderHandler.sendMessage(msg) ;
	}

	private BGLHandler.Callback mHandlerCallback = new BGLHandler.Callback() {

		public boolean handleMessage (BGLMessage msg) {

			// Only what and obj are copied into the Android message that handleWidgetMessage
			// receives.
			Message wMsg = Message.obtain() ;
			wMsg.what = msg.what ;
			wMsg.obj = msg.obj ;

			handleWidgetMessage(wMsg) ;
			return true ;
		}
	} ;

	public void onStartCreateWidget (View receiverView) {
	    // The only place mCamera is set; until then doHitTest(int, int) returns false. The three
	    // strings are passed to the shell unchanged.
	    mCamera = mShell.getCommonCamera(
                "W-Home.000",
                "BGT_HS.B3Z",
                "W-Home.b3d"
        );
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onStop() {	
	}

	public void onStart() {	
	}

	public void onWidgetRemoved() {
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode,
	        Intent data) {
	}

    public void destroy () {
    }

	public void unload () {
	}

	public ShellInterface getShell () {
		return mShell ;
	}

	public void control () {
	}

	public void renderBackgroundImage () {
	}

	public void render3D () {
	}

	public void renderImage() {
	}

	public BGLWorld getWorld () {
		return null ;
	}

	public BGLCamera getCamera () {
		return mCamera;
	}

	public void releaseResources () {
	}

	public void restoreResources () {
	}

	public void clearMessages() {
	}

	void setFlags(int flags, int mask) {
        // Only bits inside mask change. For example, with mViewFlags 0x4004, setVisible(true)
        // computes (0x4004 & ~0xC) | 0 = 0x4000 and leaves CLICKABLE untouched.
        mViewFlags = (mViewFlags & ~mask) | (flags & mask);
	}
	
    public boolean isVisible() {
        // True only when neither INVISIBLE nor GONE is set; setVisible(false) sets INVISIBLE and
        // never GONE.
        return ((mViewFlags & VISIBILITY_MASK) == VISIBLE);
    }
    
    public boolean isPressed() {
        return ((mPrivateFlags & PRESSED) == PRESSED);
    }
    
    public boolean isEnabled() {
        return (mViewFlags & ENABLED_MASK) == ENABLED;
    }
    
    public boolean isClickable() {
        return (mViewFlags & CLICKABLE) == CLICKABLE;
    }
    
    public boolean isLongClickable() {
        return (mViewFlags & LONG_CLICKABLE) == LONG_CLICKABLE;
    }
    
    protected void setLongClickable(boolean longClickable) {
        setFlags(longClickable ? LONG_CLICKABLE : 0, LONG_CLICKABLE);
    }
    
    public void setVisible(boolean visible) {
        setFlags(visible? VISIBLE : INVISIBLE, VISIBILITY_MASK);
    }
    
    public void setEnabled(boolean enabled) {
        // Skips setFlags when the enabled state already matches.
        if (enabled != isEnabled()) {
            setFlags(enabled ? ENABLED : DISABLED, ENABLED_MASK);
        }
    }
    
    protected void setClickable(boolean clickable) {
        setFlags(clickable ? CLICKABLE : 0, CLICKABLE);
    }
    
    protected void setPressed(boolean pressed) {
        if (pressed) {
            mPrivateFlags |= PRESSED;
        } else {
            mPrivateFlags &= ~PRESSED;
        }

    }
    
    public void setOnClickListener(OnWidgetClickListener l) {
        // Registering a listener also sets the flag, so mouseEvent starts tracking presses;
        // passing null leaves the flag set.
        if (!isClickable()) {
            setClickable(true);
        }
        mOnClickListener = l;
    }
    
    public void setOnLongClickListener(OnWidgetLongClickListener l) {
        // Same pattern as setOnClickListener, which also lets ST_MOUSEDOWN schedule the long-press
        // check.
        if (!isLongClickable()) {
            setLongClickable(true);
        }
        mOnLongClickListener = l;
    }
    
    /**
     * Call this widget's OnClickListener, if it is defined.
     *
     * @return True there was an assigned OnClickListener that was called, false
     *         otherwise is returned.
     */
    protected boolean performClick() {
        boolean handled = false;
        if (mOnClickListener != null) {
            mOnClickListener.onClick(this);
            handled = true;
        }
        return handled;
    }
	

    /**
     * Call this widget's OnLongClickListener, if it is defined.
     * 
     * @return True if there was an assigned OnLongClickListener that was
     *         called and handled the long click, false otherwise is returned.
     */
    protected boolean performLongClick() {
        boolean handled = false;
        if (mOnLongClickListener != null) {
            handled = mOnLongClickListener.onLongClick(this);
        }
        return handled;
    }

    class CheckForLongPress implements Runnable {
        public void run() {
            // Runs after the long-press timeout. If the press was released, moved away or aborted
            // in the meantime, PRESSED is clear and nothing happens. Setting
            // mHasPerformedLongPress stops the following ST_MOUSEUP from also clicking.
            if (isPressed() && performLongClick()) {
                mHasPerformedLongPress = true;
            }
        }
    }
    
    private void postCheckForLongClick() {
        // Reset on each scheduled check so an earlier long press does not suppress this tap; a
        // single runnable is reused across presses.
        mHasPerformedLongPress = false;
        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new CheckForLongPress();
        }

        // Uses the system long-press timeout, and the check runs on the main-looper UI handler.
        mUiHandler.postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout());
    }
    
    /**
     * <p>Removes the specified Runnable from the UI handler's message queue.</p>
     *
     * @param action The Runnable to remove.
     *
     * @return always true
     */
    public boolean removeCallbacks(Runnable action) {
        mUiHandler.removeCallbacks(action);
        return true;
    }
    
    /**
     * Clears the pressed state and cancels a pending long press check.
     */
    public void cancelPressed() {
        // Does nothing when the widget is not pressed.
        if ((mPrivateFlags & PRESSED) != 0) {
            if (mPendingCheckForLongPress != null) {
                removeCallbacks(mPendingCheckForLongPress);
            }
            mPrivateFlags &= ~PRESSED;
        }
    }
    
    private CheckForLongPress mPendingCheckForLongPress;
    
    private boolean mHasPerformedLongPress;
    
    private int mTouchSlop;
    
    /**
     * The y location of the last touch event.
     */
    private float mLastMotionY;
    
    /**
     * The x location of the last touch event.
     */
    private float mLastMotionX;
    
    
    protected OnWidgetClickListener mOnClickListener;
    protected OnWidgetLongClickListener mOnLongClickListener;

	public BGLFloatVector getScreenPosition() {
		return null;
	}

	public BGLFloatVector getPosition() {
		return null;
	}

	public void setPosition(BGLFloatVector pos) {
	}

	public void resetTransformMatrixToInitial() {
	}

	public void scale(float scaleX, float scaleY, float scaleZ) {
	}

	public void rotateQuat(BglVector v, int angle) {
	}

	public void rotateQuatDelta(BglVector v, int angle) {
	}

	public float getDistanceFromCamera() {
		return 0;
	}
	
	// state: ST_MOUSEUP, ST_MOUSEDOWN, ST_MOUSEMOVE or ST_MOUSEABORT (cancel)
	public void mouseEvent(int x, int y, int state) {
		// A disabled widget ignores every event, and a widget with neither click flag does no
		// press tracking at all.
		int viewFlags = mViewFlags;
		if ((viewFlags & ENABLED_MASK) == DISABLED) {
			return;
		}
		if ((viewFlags & CLICKABLE) == CLICKABLE || (viewFlags & LONG_CLICKABLE) == LONG_CLICKABLE) {
	        switch (state) {
	        case PureShellInterface.ST_MOUSEDOWN :
	        	// Stored as the reference point for the ST_MOUSEMOVE slop test.
	        	mLastMotionX = x;
	            mLastMotionY = y;
	        	mPrivateFlags |= PRESSED;
                   if ((mViewFlags & LONG_CLICKABLE) == LONG_CLICKABLE) {
                       postCheckForLongClick();
                   }
	        	break;
	        case PureShellInterface.ST_MOUSEUP :
	        	// A release without PRESSED, because the press was already cancelled by movement
	        	// or abort, produces no click.
	        	if ((mPrivateFlags & PRESSED) != 0) {
	        		// This is a tap, so remove the longpress check
                    if (!mHasPerformedLongPress) {

                       if (mPendingCheckForLongPress != null) {
                           removeCallbacks(mPendingCheckForLongPress);
                       }

                        // The click fires only if the long-press check has not already run for
                        // this press.
                        performClick();
                   }
                    mPrivateFlags &= ~PRESSED;
               }
	        	break;
	        case PureShellInterface.ST_MOUSEMOVE:
	            // With a slop of 16, a move from (100,100) to (110,120) gives 10 and 20. Since 20
	            // > 16 the press is cancelled, and the later release makes no click.
	            final int xDiff = (int) Math.abs(x - mLastMotionX);
                final int yDiff = (int) Math.abs(y - mLastMotionY);

                int touchSlop = mTouchSlop;
                boolean moved = xDiff > touchSlop || yDiff > touchSlop;
                if (moved) {
                    if ((mPrivateFlags & PRESSED) != 0) {
                        if (mPendingCheckForLongPress != null) {
                            removeCallbacks(mPendingCheckForLongPress);
                        }

                        // Need to switch from pressed to not pressed
                        mPrivateFlags &= ~PRESSED;
                    }
                }
                break;
	        case PureShellInterface.ST_MOUSEABORT:
	        	// The pending long-press check is removed, so it cannot fire for a later press.
	        	if (mPendingCheckForLongPress != null) {
	        	    removeCallbacks(mPendingCheckForLongPress);
	        	}
	        	// Clears the press so a following ST_MOUSEUP does not click.
	        	mPrivateFlags &= ~PRESSED;
	        	break;
	        default:
	        	break;
	        }
		}
	}
	
	public void keyEvent(int keyEv, int stKeyUpDown) {
		// for subclasses to handle
	}
	
    protected boolean isObjectHitByRay (BGLObject obj, BglVector vOrigin,
            BglVector vRay) {
        
        BglVector v = new BglVector () ;
        
        // v receives the hit point but is then discarded; only whether the ray hit counts. A null
        // object counts as a miss.
        if (obj != null && obj.rayHitObject(vOrigin, vRay, v, 1)) {
            return true;
        } 
        return false ;
            
    }
    
    /**
     * The default misses every ray; HomeWidget tests its home object instead.
     */
    public boolean doHitTest(BglVector vOrigin, BglVector vRay) {
        return false;
    }
    
    public boolean doHitTest(int x, int y) {
        boolean hit = false;
        
        if (mCamera != null) {
            // Turns the screen point into a ray from the camera position and tests it with the ray
            // overload.
            BglVector v = mCamera.getShootingVector(x, y);
            hit = doHitTest(mCamera.getCameraPosition(), v);
        }
        else {
        	hit = false;
        }
        
        return hit;
    }
    
    public void moveTo(BglVector pos) {
    }
    
    public void moveTo(int x, int y) {
        // Requires mCamera to be set. The distance is cached on the first call, so later moves
        // keep the widget at that distance along each new ray from the camera.
        BglVector v = mCamera.getShootingVector(x, y);
        if (mDistanceFromCamera == -1)  mDistanceFromCamera = getDistanceFromCamera(); 
        BglVector pos =  mCamera.getCameraPosition().addScaleVector(v, mDistanceFromCamera);
        moveTo(pos);
    }
    
    public void onSlideIn() {
	}

	public void onSlideOut() {
	}

	public void onStartDrag () {
	}

  public void onDrop() {
  }
	
	@Override
	public boolean acceptDrop(BGTDragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		return false;
	}

	@Override
	public void onDrop(BGTDragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
	}

	@Override
	public void onDragEnter(BGTDragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
	}

	@Override
	public void onDragOver(BGTDragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
	}

	@Override
	public void onDragExit(BGTDragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
	}

	@Override
	public void onDragStart(View v,
            BGTDragSource source,
            Object info,
            int dragAction) {
	}

	@Override
	public void onDragEnd(float x, float y, boolean success, Object dragInfo) {
	}

	@Override
	public Rect estimateDropLocation(BGTDragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo, Rect recycle) {
		// null means no drop location is proposed.
		return null;
	}

	@Override
	public void getHitRect(Rect outRect) {
	}

	@Override
	public void getLocationOnScreen(int[] loc) {
	}

	@Override
	public int getLeft() {
		// Reports 0 here; subclasses with a real screen location override this and getTop.
		return 0;
	}

  @Override
	public int getTop() {
		return 0;
	}
}
