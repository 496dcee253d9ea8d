/*
 * Checks the event pools. A recycled SceneEvent comes back from the generic obtain with its fields
 * cleared. The ControllerEvent pool keeps at most ten recycled events: of eleven recycled, eleven
 * obtains reuse exactly ten, each with its type reset to 0.
 */
package com.sylerex.minibgl.util.scene.event;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;

public class SceneEventTest {
    @Test
    public void poolsReuseClearedEventsUpToTen() {
        SceneEvent s = SceneEvent.obtainSceneEvent();
        s.duration = 3;
        s.target = e -> { };
        s.recycle();
        SceneEvent again = (SceneEvent) SceneEvent.obtain();
        assertSame(s, again);
        assertTrue(again.duration == 0 && again.target == null);

        ArrayList<ControllerEvent> recycled = new ArrayList<ControllerEvent>();
        for (int i = 0; i < 11; i++) recycled.add(ControllerEvent.obtain());
        for (ControllerEvent e : recycled) {
            e.type = 5;
            e.recycle();
        }
        int reused = 0;
        for (int i = 0; i < 11; i++) {
            ControllerEvent e = ControllerEvent.obtain();
            assertEquals(0, e.type);
            for (ControllerEvent r : recycled) reused += r == e ? 1 : 0;
        }
        assertEquals(10, reused);
    }
}
