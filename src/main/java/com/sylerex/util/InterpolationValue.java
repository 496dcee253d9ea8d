package com.sylerex.util;

/**
 * Holds the start, end and current integers of a value being stepped between two bounds.
 */
public class InterpolationValue 
{
	public int start;
	public int end;
	public int current;	
	public InterpolationValue()
	{		
	}
}
