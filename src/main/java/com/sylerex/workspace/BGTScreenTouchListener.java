/*
 * Callback reporting either which view was touched or that none was.
 */
package com.sylerex.workspace;

import android.view.View;

public interface BGTScreenTouchListener{
	public abstract void onViewTouched(View touchedView);
	public abstract void onNoViewTouched();
}
