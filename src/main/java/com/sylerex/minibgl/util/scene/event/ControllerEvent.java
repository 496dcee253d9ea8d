/*
 * Recycles event objects through a static free list of at most ten: obtain pops the head under
 * sPoolSync or allocates a new event, and recycle clears type and target and pushes the event
 * back, so a caller must not touch an event after recycling it.
 */
package com.sylerex.minibgl.util.scene.event;

import com.sylerex.minibgl.util.scene.BGLBaseController;

public class ControllerEvent
{
	public static final int EVENT_IDENTIFIER = -2;
	
	public int type;
	
	public BGLBaseController.ControlEventHandler target = null;
	
	private static final int MAX_POOL_SIZE = 10;

	private static Object sPoolSync = new Object();

	private static ControllerEvent sPool = null;

	private static int sPoolSize;

	static
	{
		sPoolSize = 0;
	}

	/**
	 * Links pooled events together; null while the event is handed out.
	 */
	ControllerEvent next;

	public static ControllerEvent obtain()
	{
		synchronized (sPoolSync)
		{
			if (sPool != null)
			{
				sPoolSize--;
				ControllerEvent m = sPool;
				sPool = m.next;
				m.next = null;

				return m;
			}
		}

		return new ControllerEvent();
	}
	
	public void recycle()
	{
		synchronized (sPoolSync)
		{
			if (sPoolSize < MAX_POOL_SIZE)
			{
				sPoolSize++;

				clearForRecycle();
				
				next = sPool;
				sPool = this;
			}
		}
	}
	
	void clearForRecycle()
	{
		type = 0;
		target = null;
	}

}
