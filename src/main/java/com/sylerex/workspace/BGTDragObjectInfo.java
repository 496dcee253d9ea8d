/*
 * Mutable holder pairing a dragged widget with the listener for its drag.
 */
package com.sylerex.workspace;

import com.sylerex.widget.description.GenericWidget;

public class BGTDragObjectInfo{
	public GenericWidget mWidget = null;
	public BGTDragListener mListener = null;
}
