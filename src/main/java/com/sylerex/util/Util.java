package com.sylerex.util;

import com.sylerex.opengles.MiniBgl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Static helpers for stepping values toward a target, hit-testing a rectangle and filling a
 * BitSetMap from a file or an int array. Both loaders read the map's width and height first, call
 * Init and SetPosition, then copy GetArraySize bit words straight into the map's array.
 */
public class Util {

	/**
	 * Note the argument order start, current, end, which differs from the field order.
	 */
	public static void SetInterpolationValue(InterpolationValue pValue,
			int start, int current, int end) {
		pValue.start = start;
		pValue.end = end;
		pValue.current = current;
	}

	// moves currentValue toward endValue by the fixed-point fraction Incp
	// of the range, clamped at endValue
	public static int GotoValue(int endValue, int startValue,
			int currentValue, int Incp) {
		int ret = 0;
		int newValue = 0;
		boolean decrease = true;

		// The sign of the range picks the clamp direction, e.g. start 0, end 100, current 90 and a
		// step of 20 give 110, clamped to 100; start 100, end 0, current 10 and a step of -20 give
		// -10, clamped to 0.
		int Range = (endValue - startValue);

		int fInc = MiniBgl.EGL_Mul(Range, Incp);

		newValue = currentValue + fInc;

		if (Range >= 0) {
			decrease = false;
		}

		// no step is taken, so the value is not kept below endValue
		if (fInc == 0) {
			decrease = true;
		}

		if (decrease) // decrease
		{
			if (newValue >= endValue) {
				ret = newValue;
			} else {
				ret = endValue;
			}

		} else {
			if (newValue <= endValue) {
				ret = newValue;
			} else {
				ret = endValue;
			}
		}

		return ret;
	}

	// --------------------------------------------------------------------
	public static boolean mouseDownInRect(int x, int y, int rect_x,
			int rect_y, int rect_w, int rect_h) {
		boolean bPressed = false;

		int top = rect_y;
		int left = rect_x;
		int right = rect_x + rect_w;
		int bottom = rect_y + rect_h;

		// Edges are inclusive, so x 10 with width 5 accepts 10 through 15, unlike
		// BitSetMap.IsSetXY.
		if ((x <= right) && (x >= left) && (y <= bottom) && (y >= top)) {
			bPressed = true;
		}

		return bPressed;

	}

	// --------------------------------------------------------------------
	// steps currentframe by one toward dest
	public static int gotoKeyFrame(int dest, int currentframe) {
		// Returns currentframe unchanged once it equals dest.
		if (currentframe > dest) {
			currentframe--;
		} else if (currentframe < dest) {
			currentframe++;

		}

		return currentframe;
	}

	// --------------------------------------------------------------------
	// load a bit-wise map from a file
	public static boolean LoadBitSetMap(BitSetMap pBsm, String fn, int x, int y) {
		int temp;
		int w, h;
		byte[] firstbyteArray = new byte[4];
		FileInputStream input = null;
		try {
			input = new FileInputStream(new File(fn));
			
			// read the first 8 bytes in little endian
			input.read(firstbyteArray, 0, 4);
			// byteArrayToInt assembles the bytes big-endian and reverseBytes swaps them, so bytes
			// 08 00 00 00 yield 8.
			temp = byteArrayToInt(firstbyteArray);
			w = Integer.reverseBytes(temp);

			input.read(firstbyteArray, 0, 4);
			temp = byteArrayToInt(firstbyteArray);
			h = Integer.reverseBytes(temp);

			// init bit-wise map
			pBsm.Init(w, h);

			pBsm.SetPosition(x, y);

			for (int i = 0; i < pBsm.GetArraySize(); i++) {
				input.read(firstbyteArray, 0, 4);
				temp = byteArrayToInt(firstbyteArray);
				pBsm.GetbitsArray()[i] = Integer.reverseBytes(temp);
			}

			input.close();

		} catch (Exception e) {
			try {
				if (input != null) input.close();
			} catch (IOException ignored) {
			}
			return false;
		}

		return true;
	}
	
	// --------------------------------------------------------------------
	// read from memory
	public static boolean LoadBitSetMapFromMemory(BitSetMap pBsm, int[] Src, int x, int y)
	{
		boolean bLoad = false;
	
		// Src holds width, height, then the bit words, so it needs at least GetArraySize()+2
		// entries or the copy throws ArrayIndexOutOfBoundsException.
		if(Src.length != 0)
		{
			int w = 0;
			int h = 0;
			
			w = Src[0];
			h = Src[1];
			
			// init bit-wise map
			pBsm.Init(w, h);
	
			pBsm.SetPosition(x, y);
			
			if(pBsm.GetbitsArray() != null)
			{
				for (int i = 0; i < pBsm.GetArraySize(); i++) {
					pBsm.GetbitsArray()[i] = Src[i+2];
				}
				bLoad = true;
			}
		}
		
		return bLoad;
	}

	// --------------------------------------------------------------------

	private static int byteArrayToInt(byte[] b) {
		return byteArrayToInt(b, 0);
	}

	/**
	 * Treats b[offset] as the most significant byte.
	 */
	private static int byteArrayToInt(byte[] b, int offset) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			int shift = (4 - 1 - i) * 8;
			value += (b[i + offset] & 0x000000FF) << shift;
		}
		return value;
	}

}
