/*
 * Extends TextView with only the context and attribute-set constructors and adds no behaviour of
 * its own.
 */
package com.sylerex.videoviewer3d.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BgtTextView extends TextView {

	public BgtTextView(Context context) {
		super(context);
	}

	public BgtTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
