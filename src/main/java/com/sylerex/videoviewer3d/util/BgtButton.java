/*
 * Extends Button so it can be placed at pixel offsets inside a RelativeLayout through top-left
 * margins. Its background can also change with the pressed, focused and enabled states.
 */
package com.sylerex.videoviewer3d.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

public class BgtButton extends Button {

	private ViewGroup.MarginLayoutParams mMarginParams;
	private RelativeLayout.LayoutParams mParam;

	public BgtButton(final Context context) {
		super(context);
	}

	public BgtButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only this constructor creates the layout params, so setPosition needs an instance built this
	 * way.
	 */
	public BgtButton(final Context context,
			final int x, final int y, final int w, final int h) {
		super(context);
		mMarginParams = new ViewGroup.MarginLayoutParams(w, h);
		mMarginParams.setMargins(x, y, 0, 0);
		mParam = new RelativeLayout.LayoutParams(mMarginParams);
		setLayoutParams(mParam);
	}

	/**
	 * StateListDrawable uses the first state that matches, so pressed is checked before focused
	 * and focused before plain enabled. The empty set catches everything else.
	 */
	public void setListDrawable(final Drawable normal, final Drawable selected, final Drawable pressed) {
		final StateListDrawable states = new StateListDrawable();
		states.addState(View.PRESSED_ENABLED_STATE_SET, pressed);
		states.addState(View.ENABLED_FOCUSED_STATE_SET, selected);
		states.addState(View.ENABLED_STATE_SET, normal);
		states.addState(View.FOCUSED_STATE_SET, selected);
		states.addState(View.EMPTY_STATE_SET, normal);

		setBackgroundDrawable(states);
	}

	public void setPosition(final int x, final int y) {
		mMarginParams.setMargins(x, y, 0, 0);
		mParam.setMargins(x, y, 0, 0);
		requestLayout();
	}
}
