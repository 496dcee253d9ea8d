/*
 * Abstract base for a multi-screen container view that is a drop target, a drag source and a drag
 * scroller at once. It declares the placement, screen navigation, drag-and-drop and long-press
 * operations that subclasses must supply. It holds no state and implements nothing beyond
 * constructor chaining, so every behavior, layout included, comes from a subclass. Children are
 * placed by cell position and span, either on the current screen or on a numbered screen.
 */
package com.sylerex.workspace;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sylerex.widget.description.PureWidgetInterface;
import com.sylerex.widget.description.ShellInterface;

public abstract class Workspace extends ViewGroup implements BGTDropTarget, BGTDragSource, BGTDragScroller {
    public Workspace(Context context) {
        super(context);
    }

    public Workspace(Context context, AttributeSet attrs) {
        // Delegates to the three-argument constructor with a default style of 0, so construction
        // from attributes follows a single path.
        this(context, attrs, 0);
    }

    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	public abstract void addInCurrentScreen(View child, int x, int y, int xSpan, int ySpan, boolean insert);

	/**
	 * Adds the shiftIfOccupied flag to the five-argument form; what that flag does is defined by
	 * the implementing subclass.
	 */
	public abstract void addInCurrentScreen(View child, int x, int y, int xSpan, int ySpan, boolean insert, boolean shiftIfOccupied);
	
	@Override
	public abstract boolean acceptDrop(BGTDragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

	public abstract void addInScreen(View child, int screen, int x, int y, int xSpan, int ySpan, boolean insert);

	/**
	 * Widest placement overload, adding the shiftIfOccupied and isFromShell flags to the
	 * screen-indexed form.
	 */
	public abstract void addInScreen(View child, int screen, int x, int y, int xSpan, int ySpan, boolean insert, boolean shiftIfOccupied, boolean isFromShell);

	public abstract int getScreenForView(View v);
	
	public abstract Screen getCurrentScreenView();
	
	public abstract int getCurrentScreen();
	
	public abstract Screen getCurrentDropScreen();
	
	public abstract void snapToScreen(int whichScreen);

	public abstract void setCurrentScreen(int currentScreen);

	public abstract void startDrag(CellInfo cellInfo);

	/**
	 * The drop-target callbacks share one argument list: source, pointer position, offsets, the
	 * floating drag view and the payload.
	 */
	@Override
	public abstract void onDrop(BGTDragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

	@Override
	public abstract void onDragEnter(BGTDragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);
	
	@Override
	public abstract void onDragExit(BGTDragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);
	
	@Override
	public abstract void onDragOver(BGTDragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

	@Override
	public abstract void onDropCompleted(View target, boolean success);

	@Override
	public abstract void onDropCompleted(PureWidgetInterface target, boolean success);

	/**
	 * External-drop entry points take the target Screen directly rather than a screen index.
	 */
	public abstract void onDropExternal(int x, int y, Object dragInfo, Screen cellLayout);

	public abstract void onDropExternal(int x, int y, Object dragInfo, Screen cellLayout, boolean insertAtFirst);
	
	public abstract void setAllowLongPress(boolean allowLongPress);
	
	public abstract boolean allowLongPress();

	public abstract boolean isDefaultScreenShowing();

	public abstract int getScreenCount();

	public abstract int getDefaultScreenIndex();
	
	public abstract void setShell(ShellInterface shell);
	
	public abstract void moveToDefaultScreen(boolean animate);
	
	public abstract void showDefaultScreen();

	/**
	 * Satisfies BGTDragSource; scrollLeft and scrollRight below satisfy BGTDragScroller.
	 */
	@Override
	public abstract void setDragController(DragController dragger);

	@Override
	public abstract void scrollLeft();

	@Override
	public abstract void scrollRight();

	/**
	 * Layout stays abstract, so subclasses must position their children themselves.
	 */
	@Override
	protected abstract void onLayout(boolean changed, int l, int t, int r, int b);
}
