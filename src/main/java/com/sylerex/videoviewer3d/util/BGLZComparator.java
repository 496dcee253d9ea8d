/*
 * Orders BGLObjects by ascending fixed-point Z from getPosition(1), and equal objects compare as
 * 0; Z values 5 and 8 give -3.
 */
package com.sylerex.videoviewer3d.util;

import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.opengles.BglVector;

import java.util.Comparator;

public class BGLZComparator<T extends BGLObject> implements Comparator<T> {

	@Override
	public int compare(T left, T right) {
		int rtn = 0;
		if (left.equals(right)) {
			return 0;
		} else {
			BglVector l = left.getPosition(1);
			BglVector r = right.getPosition(1);
			int lz = l.getZ();
			int rz = r.getZ();
			
			rtn = lz - rz;
		}
		return rtn;
	}

}
