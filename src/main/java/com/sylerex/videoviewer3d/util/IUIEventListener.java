/*
 * Callback for UI clicks. OnUIClickedEvent receives one of the UI_* action codes declared here,
 * which are implicitly public static final.
 */
package com.sylerex.videoviewer3d.util;

public interface IUIEventListener {
	
	static final int UI_BUTTON_MODE =1;
	static final int UI_BUTTON_BACK =2;
	static final int UI_BUTTON_USB  =3;
	static final int UI_ALL_MODE = 4;
	static final int UI_GROUP_MODE = 5;
	static final int UI_BUTTON_SD  =6;
	static final int UI_EXIT = 7;
	static final int UI_USB  = 8;
	static final int UI_SD  = 9;
	static final int UI_EXTERNAL_CLOSE = 10;
	
	public void OnUIClickedEvent(int action);

}
