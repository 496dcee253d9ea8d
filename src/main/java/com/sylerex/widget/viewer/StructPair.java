/*
 * Pairs a millisecond timestamp with a pointer y, sampled for flick speed.
 */
package com.sylerex.widget.viewer;

class StructPair {
	public long	mTime = 0;
	public int mY = 0;

	public StructPair(long aTime, int a_y) {
		mTime = aTime;
		mY = a_y;
	}
}
