/*
 * Callback pair notified when a drag begins and when it ends, with its outcome.
 */
package com.sylerex.workspace;

import android.view.View;

public interface BGTDragListener{
	public abstract void onDragStart(View v, BGTDragSource source, Object dragInfo, int fromWhere);

	public abstract void onDragEnd(float x, float y, boolean isSuccessful, Object dragInfo);
}
