/*
 * The contract every widget meets: its owning package, type and placement on a numbered screen
 * with a cell span, plus its view and layout. It also covers message posting, the lifecycle, drag
 * and slide callbacks, and an opaque byte array through which its state can be saved and restored.
 * Callers drive the widget through these callbacks, and the widget reaches its package through
 * getPackage.
 */
package com.sylerex.widget.description;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

public interface PureWidgetInterface {
    /**
     * These are the same values as WidgetDescriptionInterface's WIDGET_TYPE_HOME and
     * WIDGET_TYPE_CELL, so a type read from a description compares directly with getType.
     */
    static final public int WIDGET_TYPE_HOME= 1;
    static final public int WIDGET_TYPE_CELL= 2;
    static final public int SYLEREX_WIDGET_START_ID = 0x200;

    /**
     * The action string and extra key are kept as constants so both sides of a configure request
     * use exactly the same text.
     */
    static final public String ACTION_WIDGET_CONFIGURE = "com.sylerex.widget.action.WIDGET_CONFIGURE";
    static final public String EXTRA_WIDGET_ID = "widgetID";

    /**
     * Set reference to its own package
     * @param pkg the widget's package
     */
    public abstract void setPackage(PureWidgetPackageInterface pkg);
    abstract public PureWidgetPackageInterface getPackage();

    /**
     * Get widget type
     * @return widget type
     */
    abstract int getType();

    /**
     * set widget's position on desktop
     */
    public abstract void setScreenIndex(int index);
    abstract public int getScreenIndex();
    abstract public boolean isOnScreen(int screenIndex);
    abstract public int getCellSpanX();
    abstract public int getCellSpanY();

    abstract public void onDrop();
    abstract public int getLayoutId();
    abstract public View getWidgetView();

    //----------------------------------------------------
    // Message Function
    //----------------------------------------------------
    abstract public void postMessage(int message, Object data);
    abstract public void postUiMessage(int message, Object data);

    //----------------------------------------------------
    // State machine Function
    //----------------------------------------------------
    abstract public String getName();
    abstract public void onWidgetCreated(View view);
    abstract public void onStartCreateWidget(View view);
    abstract public void onStartDrag();

    /*
     * Will invoke this method when the widget is removed from workspace.
     */
    abstract public void onWidgetRemoved();

    abstract public void onActivityResult(int requestCode, int resultCode, Intent intent);

    abstract public void onResume();
    abstract public void onPause();
    abstract public void onStart();
    abstract public void onStop();

    //----------------------------------------------------
    // State values
    //----------------------------------------------------
    abstract public void setStateValues(byte [] values);

    /**
     * setStateValues and getStateValues exchange raw bytes, so each widget defines the array
     * layout and must keep it the same for both calls.
     */
    abstract public byte [] getStateValues();


    abstract public void setTag(Object obj);
    abstract public Object getTag();

    abstract public ComponentName getComponentName();
    abstract public boolean isNeedConfigure();

    abstract public void onSlideIn();
    abstract public void onSlideOut();
}
