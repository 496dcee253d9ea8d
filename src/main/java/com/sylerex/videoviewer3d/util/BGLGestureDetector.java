/*
 * Turns single-pointer MotionEvents into tap, double-tap, show-press, long-press, scroll and fling
 * callbacks, and passes each one the BGLCamera that came with the event. onTouchEvent keeps
 * per-gesture state: the current down copy, the previous up copy, the tap-region flags and a
 * velocity tracker. It also posts delayed SHOW_PRESS, LONG_PRESS and TAP messages to a BGLHandler,
 * whose handleMessage reads that same state when they fire. A down schedules the timed messages;
 * leaving the touch slop, an up, a cancel or any event with two or more pointers removes them.
 */
package com.sylerex.videoviewer3d.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.opengl.renderer.BGLHandler;
import com.sylerex.opengl.renderer.BGLMessage;

public class BGLGestureDetector {
	/**
	 * Equals 400, the square of 20 pixels, and is not scaled by density. If the finger moves
	 * farther than this during the tap phase, isConsideredDoubleTap rejects this down as the first
	 * half of a double tap.
	 */
	private int mBiggerTouchSlopSquare = 20 * 20;
	/**
	 * Set by any multi-pointer event and cleared by the next down. While set, an up reports
	 * neither a single tap nor a double-tap event.
	 */
	private boolean wasMultiTouched = false;
	public static interface OnGestureListener{
	    boolean onDown(MotionEvent e, BGLCamera camera);
	    void onShowPress(MotionEvent e, BGLCamera camera);
	    boolean onSingleTapUp(MotionEvent e, BGLCamera camera);
	    boolean onScroll(BGLCamera camera, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
	    void onLongPress(MotionEvent e, BGLCamera camera);
	    boolean onFling(BGLCamera camera, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
	}

	public static interface OnDoubleTapListener{
	    boolean onSingleTapConfirmed(MotionEvent e, BGLCamera camera);
	    boolean onDoubleTap(MotionEvent e, BGLCamera camera);
	    boolean onDoubleTapEvent(MotionEvent e, BGLCamera camera);
	}
	
	/**
	 * Supplies no-op callbacks that return false, so a subclass overrides only what it needs.
	 * Passing an instance to the constructor also registers it as the double-tap listener.
	 */
	public static class SimpleOnGestureListener implements OnGestureListener, OnDoubleTapListener{
	    public boolean onSingleTapUp(MotionEvent e, BGLCamera camera) { return false;}
	    public void onLongPress(MotionEvent e, BGLCamera camera) {}
	    public boolean onScroll(BGLCamera camera, MotionEvent e1, MotionEvent e2, float distanceX,
				    float distanceY) {return false;}
	    public boolean onFling(BGLCamera camera, MotionEvent e1, MotionEvent e2, float velocityX,
				   float velocityY) {return false;}
	    public void onShowPress(MotionEvent e, BGLCamera camera) {}
	    public boolean onDown(MotionEvent e, BGLCamera camera) { return false; }
	    public boolean onDoubleTap(MotionEvent e, BGLCamera camera) { return false; }
	    public boolean onDoubleTapEvent(MotionEvent e, BGLCamera camera) { return false; }
	    public boolean onSingleTapConfirmed(MotionEvent e, BGLCamera camera) { return false;}
	}

	private int mTouchSlopSquare;
	private int mDoubleTapSlopSquare;

	private static final int SHOW_PRESS = 1;
	private static final int LONG_PRESS = 2;
	private static final int TAP = 3;

	private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
	/**
	 * Counted on top of TAP_TIMEOUT, so a long press fires tap timeout plus 2000 ms after the
	 * down.
	 */
	private static final int LONGPRESS_TIMEOUT = 2000;
	private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
	private final OnGestureListener mListener;
	private OnDoubleTapListener mDoubleTapListener;

	private boolean mStillDown;
	private boolean mInLongPress;
	private boolean mAlwaysInTapRegion;
	private boolean mAlwaysInBiggerTapRegion;

	private MotionEvent mCurrentDownEvent;
	private MotionEvent mPreviousUpEvent;
	private boolean mIsDoubleTapping;

	private float mLastMotionY;
	private float mLastMotionX;

	private boolean mIsLongpressEnabled;

	private VelocityTracker mVelocityTracker;

	private int mMinimumFlingVelocity;
	private int mMaximumFlingVelocity;

	/**
	 * Used when no handler is supplied. msg.obj is the camera that onTouchEvent attached when it
	 * posted the message.
	 */
	private class GestureHandler extends BGLHandler {
		GestureHandler() {
		}

		@Override
		public void handleMessage(BGLMessage msg) {
			BGLCamera camera = (BGLCamera)msg.obj;
			switch(msg.what){
			case SHOW_PRESS:
				mListener.onShowPress(mCurrentDownEvent, camera);
				break;
			case LONG_PRESS:
				dispatchLongPress(camera);
				break;
			case TAP:
				// TAP fires DOUBLE_TAP_TIMEOUT after a down that had no second down. A single tap
				// is confirmed only if the finger has already lifted by then.
				if(mDoubleTapListener != null && !mStillDown){
					mDoubleTapListener.onSingleTapConfirmed(mCurrentDownEvent, camera);
				}
				break;
			default:
				throw new RuntimeException("Unknown message " + msg);
			}
		}
	}

	private final BGLHandler mHandler;

	@Deprecated
	public BGLGestureDetector(OnGestureListener listener)
	{
		this(null, listener, null);
	}

	@Deprecated
	public BGLGestureDetector(OnGestureListener listener, BGLHandler handler)
	{
		this(null, listener, handler);
	}

	public BGLGestureDetector(Context context, OnGestureListener listener)
	{
		this(context, listener, null);
	}

	/**
	 * A supplied handler replaces GestureHandler, so the posted messages are acted on only as that
	 * handler decides. mHandler is assigned before init can throw on a null listener.
	 */
	public BGLGestureDetector(Context context, OnGestureListener listener, BGLHandler handler)
	{
		if(handler == null)
		{
			mHandler = new GestureHandler();
		}
		else
		{
			mHandler = handler;
		}

		mListener = listener;

		if( listener instanceof OnDoubleTapListener)
		{
    		setOnDoubleTapListener((OnDoubleTapListener)listener);
		}

		init(context);
	}

	/**
	 * Without a context, the unscaled deprecated touch slop is used and the double-tap slop is a
	 * fixed 100 pixels.
	 */
	private void init(Context context)
	{
		if(mListener == null)
		{
			throw new NullPointerException("OnGestureListener must not be null");
		}

		mIsLongpressEnabled = true;

		int touchSlop, doubleTapSlop;
		if(context == null)
		{
			//noinspection deprecation
			touchSlop = ViewConfiguration.getTouchSlop();
			doubleTapSlop = 100;
			mMinimumFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
			mMaximumFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
		}
		else
		{
			ViewConfiguration configuration = ViewConfiguration.get(context);
			touchSlop = configuration.getScaledTouchSlop();
			doubleTapSlop = configuration.getScaledDoubleTapSlop();
			mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
			mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		}
		// Slops are stored squared so that distance checks need no square root; a slop of 8
		// becomes 64.
		mTouchSlopSquare = touchSlop * touchSlop;
		mDoubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
	}

	public void setOnDoubleTapListener(OnDoubleTapListener onDoubleTapListener) {
		mDoubleTapListener = onDoubleTapListener;
	}

	public void setIsLongpressEnabled(boolean isLongpressEnabled) {
		mIsLongpressEnabled = isLongpressEnabled;
	}

	public boolean isLongpressEnabled() {
		return mIsLongpressEnabled;
	}

	/**
	 * Returns true when any callback invoked for this event reported it handled, except on a move
	 * past the slop, where only onScroll's result counts.
	 */
	public boolean onTouchEvent(MotionEvent ev, BGLCamera camera)
	{
		int pointerCount = ev.getPointerCount();
		
		// A second pointer aborts all pending timed messages and leaves the flags as they are, so
		// the event is never reported.
		if (pointerCount > 1) {
			wasMultiTouched = true;
			cancelEveryThing();
			return false;
		}
		
		final int action = ev.getAction();
		final float y = ev.getY();
		final float x = ev.getX();

		boolean handled = false;

		// Obtained lazily and recycled on up and cancel, so each gesture starts with a fresh
		// tracker.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		switch (action)
		{
		case MotionEvent.ACTION_DOWN: {
			wasMultiTouched = false;
			
			if(mDoubleTapListener != null)
			{
				// A second down counts as a double tap only while the first tap's TAP message is
				// still pending. Removing that message keeps onSingleTapConfirmed from firing for
				// the first tap.
				boolean hadTapMessage = mHandler.hasMessages(TAP);
				if(hadTapMessage) mHandler.removeMessages(TAP);
				if(mCurrentDownEvent != null && mPreviousUpEvent != null
						&& hadTapMessage
				&& isConsideredDoubleTap(mCurrentDownEvent, mPreviousUpEvent, ev))
				{
					mIsDoubleTapping = true;

					handled |= mDoubleTapListener.onDoubleTap(mCurrentDownEvent, camera);
					handled |= mDoubleTapListener.onDoubleTapEvent(ev, camera);
				}
				else
				{
					mHandler.sendMessageDelayed(mHandler.obtainMessage(TAP, camera), DOUBLE_TAP_TIMEOUT);
				}
			}

			mLastMotionX = x;
			mLastMotionY = y;
			// The framework may reuse the event it passes in, so a copy is kept, and the old copy
			// is recycled first.
			if (mCurrentDownEvent != null) mCurrentDownEvent.recycle();
			mCurrentDownEvent = MotionEvent.obtain(ev);
			mAlwaysInTapRegion = true;
			mAlwaysInBiggerTapRegion = true;
			mStillDown = true;
			mInLongPress = false;

			if(mIsLongpressEnabled){
				mHandler.removeMessages(LONG_PRESS);
				// The time is absolute uptime based on the down time, not a delay counted from
				// now.
				mHandler.sendMessageAtTime(mHandler.obtainMessage(LONG_PRESS, camera),
						mCurrentDownEvent.getDownTime() + TAP_TIMEOUT + LONGPRESS_TIMEOUT);
			}
			mHandler.sendMessageAtTime(mHandler.obtainMessage(SHOW_PRESS, camera),
					mCurrentDownEvent.getDownTime() + TAP_TIMEOUT);

			handled |= mListener.onDown(ev, camera);
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// After a long press has fired, moves are ignored until the up.
			if (mInLongPress) {
				break;
			}

			// Distance is the last position minus the current one, so dragging right gives a
			// negative scrollX.
			float scrollX = mLastMotionX - x;
			float scrollY = mLastMotionY - y;

			if(mIsDoubleTapping)
			{
				handled |= mDoubleTapListener.onDoubleTapEvent(ev, camera);
			}
			else if(mAlwaysInTapRegion)
			{
				// Down at (10,10) and a move to (15,17) give deltas 5 and 7 and a distance of 74.
				// With a slop of 8 (64), scrolling starts; since 74 < 400, the down still
				// qualifies for a double tap.
				int deltaX = (int)(x - mCurrentDownEvent.getX());
				int deltaY = (int)(y - mCurrentDownEvent.getY());
				int distance = (deltaX * deltaX) + (deltaY * deltaY);
				if(distance > mTouchSlopSquare)
				{
					handled = mListener.onScroll(camera, mCurrentDownEvent, ev, scrollX, scrollY);
					mLastMotionX = x;
					mLastMotionY = y;
					mAlwaysInTapRegion = false;
					// Once scrolling begins, the pending TAP, SHOW_PRESS and LONG_PRESS messages
					// are dropped, so a drag never reports a press.
					cancelEveryThing();
				}
				if (distance > mBiggerTouchSlopSquare) {
					mAlwaysInBiggerTapRegion = false;
				}
			}
			else
			{
				// The last position is updated only when a scroll is reported, so sub-pixel moves
				// add up until they reach 1 pixel on some axis.
				if((Math.abs(scrollX) >= 1) || (Math.abs(scrollY) >= 1))
				{
					handled = mListener.onScroll(camera, mCurrentDownEvent, ev, scrollX, scrollY);
					mLastMotionX = x;
					mLastMotionY = y;
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			mStillDown = false;
			MotionEvent currentUpEvent = MotionEvent.obtain(ev);
			// Only one outcome is reported per up, checked in order: double tap, long press,
			// single tap, otherwise a fling.
			if(mIsDoubleTapping && !wasMultiTouched)
			{
				handled |= mDoubleTapListener.onDoubleTapEvent(ev, camera);
			}

			else if(mInLongPress)
			{
				mHandler.removeMessages(TAP);
				mInLongPress = false;
			}
			
			else if(mAlwaysInTapRegion && !wasMultiTouched)
			{
				handled = mListener.onSingleTapUp(ev, camera);
			}
			else
			{
				final VelocityTracker velocityTracker = mVelocityTracker;
				// Velocities are in pixels per second, capped at the maximum fling velocity. A
				// fling needs either axis above the minimum.
				velocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
				final float velocityY = velocityTracker.getYVelocity();
				final float velocityX = velocityTracker.getXVelocity();

				if((Math.abs(velocityY) > mMinimumFlingVelocity)
						|| (Math.abs(velocityX) > mMinimumFlingVelocity))
				{
					handled = mListener.onFling(camera, mCurrentDownEvent, currentUpEvent, velocityX, velocityY);
				}
			}
			currentUpEvent.recycle();
			if (mPreviousUpEvent != null) mPreviousUpEvent.recycle();
			// Kept so that the next down can test the time gap and distance for a double tap.
			mPreviousUpEvent = MotionEvent.obtain(ev);
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mIsDoubleTapping = false;
			mHandler.removeMessages(SHOW_PRESS);
			mHandler.removeMessages(LONG_PRESS);
			break;
		}
		case MotionEvent.ACTION_CANCEL:
			cancelEveryThing();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mIsDoubleTapping = false;
			mStillDown = false;
            if (mInLongPress) {
                mInLongPress = false;
            }
		}
		return handled;
	}

	private void cancelEveryThing()
	{
		mHandler.removeMessages(TAP);
		mHandler.removeMessages(SHOW_PRESS);
		mHandler.removeMessages(LONG_PRESS);
	}

	/**
	 * First down at (100,100) and second down at (120,130) give 400 + 900 = 1300, which is under
	 * the fixed 100-pixel slop squared (10000). That pair is a double tap if the time check also
	 * passes.
	 */
	private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown)
	{
        if (!mAlwaysInBiggerTapRegion) {
            return false;
        }
        // The gap is measured from the first up to the second down.
        if (secondDown.getEventTime() - firstUp.getEventTime() > DOUBLE_TAP_TIMEOUT)
		{
			return false;
		}

		int deltaX = ((int)firstDown.getX()) -((int)secondDown.getX());
		int deltaY = ((int)firstDown.getY()) -((int)secondDown.getY());
		return ((deltaX *deltaX)+ (deltaY *deltaY)) <mDoubleTapSlopSquare;
	}

	/**
	 * Removing TAP stops a single-tap confirmation after a long press. mInLongPress makes later
	 * moves ignored and makes the up skip the tap path.
	 */
	private void dispatchLongPress(BGLCamera camera)
	{
		mHandler.removeMessages(TAP);
		mInLongPress = true;
		mListener.onLongPress(mCurrentDownEvent, camera);
	}
}
