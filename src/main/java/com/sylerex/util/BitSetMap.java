package com.sylerex.util;

import java.util.Arrays;

/**
 * Stores a w-by-h grid of flags packed 32 to an int, at bit index x + w*y in row-major order, and
 * places the grid at an offset so IsSetXY can take absolute coordinates. Init must run before any
 * other call, since the array is null until then; Util fills the array directly through
 * GetbitsArray.
 */
public class BitSetMap {
	private static final int BITS_PERWORD = 32;
	private static final int BITS_SHIFT = 5;
	private static final int BITS_MASK = 31;
		
	private int m_bits[] = null;
	private int m_w = 0;
	private int m_h = 0;
	private int m_x = 0;
	private int m_y = 0;
	
	private int m_ArraySize;
	
	
	//----------------------------------------------------------------------
	public boolean Init(int w, int h)
	{		
		int numberOfBits = w * h;		
		m_w = w;
		m_h = h;
		
		
		
		// One word more than the integer quotient, e.g. 64 bits gives 3 words and 100 bits gives
		// 4.
		m_ArraySize = numberOfBits / BITS_PERWORD + 1;
		m_bits = new int[m_ArraySize];		
		Arrays.fill(m_bits, 0);
		
		ClearAll();
		
		return true;
	}
	//----------------------------------------------------------------------
	public void SetPosition(int x, int y)
	{
		m_x = x;
		m_y = y;
	}
	//----------------------------------------------------------------------
	public void ClearAll()
	{		
		Arrays.fill(m_bits, 0x0);;
	}
	//----------------------------------------------------------------------
	public void SetAll()
	{
		Arrays.fill(m_bits, 0xffffffff);;
	}
	//----------------------------------------------------------------------
	public void Clear(int bitNumber)
	{
		
		// The shift picks the word and the mask picks the bit in it: bit 37 is word 1, bit 5; Set
		// and IsSet use the same mapping.
		m_bits[bitNumber  >> BITS_SHIFT] &= ~(1 << (bitNumber & BITS_MASK));	
		
			
	}
	//----------------------------------------------------------------------
	public void Set(int bitNumber)
	{
		m_bits[bitNumber >> BITS_SHIFT] |= 1 << (bitNumber & BITS_MASK);
	}
	//----------------------------------------------------------------------
	public boolean IsSet(int bitNumber)
	{			
		boolean bIsSet = false;		
		int iGet = (m_bits[bitNumber >> BITS_SHIFT] & (1 << (bitNumber & BITS_MASK)));
		bIsSet = (iGet != 0);		
		return bIsSet;
	}
	
	public boolean IsSetXY(int x, int y)
	{
		int top = m_y;
		int left = m_x;
		int right = m_x + m_w;
		int bottom = m_y + m_h;
		
		boolean bIsSet = false;
		
		// Half-open bounds: a map at x 10 with width 8 covers x 10 through 17; points outside
		// return false without touching the array.
		if(x < right && x >= left &&
			y < bottom && y >= top)
		{
			int new_x = x - m_x;
			int new_y = y - m_y;
			// E.g. position (10,20), width 8: point (13,22) maps to bit 3 + 8*2 = 19.
			int bitNumber = new_x + m_w * new_y;
			
			bIsSet =  IsSet(bitNumber);;
		}
	
		return bIsSet;
	}
	//----------------------------------------------------------------------
	public int GetArraySize()
	{
		return m_ArraySize;
	}
	//----------------------------------------------------------------------
	public int[] GetbitsArray()
	{
		return m_bits;
	}
}
