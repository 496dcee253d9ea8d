/*
 * Adds emotion-eye timing fields to ControllerEvent and keeps its own ten-slot pool, separate from
 * the base pool; obtain and obtainSceneEvent both draw from it.
 */
package com.sylerex.minibgl.util.scene.event;

import com.sylerex.minibgl.util.scene.BGLSceneController;

public class SceneEvent extends ControllerEvent
{
	public static final int EVENT_IDENTIFIER = -3;

	public static final int EMOTION_CLOSED_EYE = 1;

	public static final int EMOTION_OPEN_EYE = 2;

	public int duration;

	public int nextType;

	/**
	 * Hides ControllerEvent.target, so code holding this event as a ControllerEvent reads and
	 * writes the other field; clearForRecycle resets both.
	 */
	public BGLSceneController.EmotionEventHandler target;

	private static final int MAX_POOL_SIZE = 10;

	private static Object sPoolSync = new Object();

	private static SceneEvent sPool = null;

	private static int sPoolSize;

	static
	{
		sPoolSize = 0;
	}

	SceneEvent next;

	/**
	 * Hides ControllerEvent.obtain so that SceneEvent.obtain() draws from this class's own pool;
	 * obtainSceneEvent returns the concrete type.
	 */
	public static ControllerEvent obtain()
	{
		return obtainSceneEvent();
	}
	
	public static SceneEvent obtainSceneEvent()
	{
		synchronized (sPoolSync)
		{
			if (sPool != null)
			{
				sPoolSize--;
				SceneEvent m = sPool;
				sPool = m.next;
				m.next = null;

				return m;
			}
		}

		return new SceneEvent();
	}

	/**
	 * Overrides the base recycle so the event returns to this class's pool; when ten are already
	 * pooled it is simply left for garbage collection.
	 */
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
		super.clearForRecycle();

		duration = 0;
		nextType = 0;
		target = null;
	}
}
