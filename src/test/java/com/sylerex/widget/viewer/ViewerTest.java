/*
 * Tests the Viewer's tile layout, its mapping between positions and list items, camera bounds,
 * touch handling and state machine. setUp sets the render rect, builds a camera from the viewer's
 * default init data and creates the scene in the test's world. items() then adds lists of tiles.
 * The assertions show rows of four slots, each new list starting on a fresh row, and the camera
 * looking at row r when its look-at z is -r * ROW. runStates pumps control() for a fixed number of
 * frames and counts the busy ones, which lets tests pin how many frames each state takes.
 */
package com.sylerex.widget.viewer;

import static org.junit.Assert.*;

import com.sylerex.minibgl.util.*;
import com.sylerex.opengles.*;
import com.sylerex.widget.description.PureShellInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 3D wall on an external world and camera, set up as VideoRootController does. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    /**
     * Z distance between rows. Row r is in view when the camera's look-at z is -r * ROW.
     */
    private static final float ROW = 3.5f;
    private BGLWorld mWorld = new BGLWorld(true);
    private BGLCamera mCamera;
    private Viewer mViewer = new Viewer(null, true);

    @Before
    public void setUp() {
        mViewer.setViewRenderRect(800, 480);
        mCamera = new BGLCamera(mViewer.getDefaultInitData().mCamera, 800, 480);
        mViewer.createScene(mWorld, mCamera);
    }

    /**
     * Each tile gets its own object from the same model, and the whole array goes in as one list.
     * The array is returned so tests can reach individual tiles.
     */
    private Item[] items(int n) {
        Item[] a = new Item[n];
        for (int i = 0; i < n; i++) {
            a[i] = new Item();
            a[i].mB3D = new BGLObject(mWorld, "4video.b3d", true);
        }
        mViewer.insertList(a, n);
        return a;
    }

    private static BglVector z(float z) {
        return new BglVector(0, 0, MiniBgl.EGL_FixedFromFloat(z));
    }

    /**
     * The camera's look-at z, converted from fixed point to a float.
     */
    private float atZ() {
        BglVector v = new BglVector();
        MiniBgl.bglGetCameraAt(mCamera, v);
        return v.getZ() / 65536f;
    }

    /** Frames (of 40) in which the states had work; a hand-over takes a frame of its own. */
    private int runStates() {
        int n = 0;
        // The 40-frame cap is above the longest count the tests expect, which is 30.
        for (int i = 0; i < 40; i++) {
            if (mViewer.control()) n++;
        }
        return n;
    }

    @Test
    public void listsStartOnNewRowsAndPositionsSkipThePadding() {
        items(5);
        Item[] b = items(3);
        BglInt list = new BglInt();
        BglInt item = new BglInt();
        // Five items fill slots 0-4, and the second list starts on the next row at slot 8.
        // Position 9 is therefore list 1, item 1, encoded as 11.
        assertTrue(mViewer.positionToItem(9, list, item));
        assertEquals(11, list.getValue() * 10 + item.getValue());
        // Slots 5-7 are row padding and belong to no item.
        assertFalse(mViewer.positionToItem(6, list, item));
        assertTrue(mViewer.itemToPosition(1, 2, item));
        assertEquals(10, item.getValue());
        BglVector p = ((BGLObject) b[1].mB3D).getPosition(1);
        // b[1] sits at slot 9, which is row 2. Its z is 5.31 minus two rows.
        assertEquals(5.31f - 2 * ROW, p.getZ() / 65536f, 0.01f);

        Item[] c = new Item[5];
        for (int i = 0; i < 5; i++) {
            c[i] = new Item();
            // Items 2 and 3 carry a bare BglHandle instead of a BGLObject. Their slots give no
            // item back.
            c[i].mB3D = i == 2 || i == 3 ? new BglHandle() : new BGLObject(mWorld, "4video.b3d", true);
        }
        // The padding list starts after row 2 at slot 12, which puts c[2] at 14 and c[4] at 16.
        assertTrue(mViewer.insertPaddingList(c, 5));
        assertNull(mViewer.getItemByPosition(14));
        assertSame(c[4], mViewer.getItemByPosition(16));

        // 17 slots are used, so the lowest camera row is row 2.
        assertTrue(mViewer.setFirstCameraItem(16));
        // Slot 16 is clamped to row 2, so the first camera item is 2 rows x 4 = 8.
        assertEquals(-2 * ROW, atZ(), 0.001f);
        mViewer.getFirstCameraItem(null, item);
        assertEquals(8, item.getValue());
        // Slot 20 lies beyond the 17 slots in use.
        assertFalse(mViewer.setFirstCameraItem(20));

        BglVector fix = new BglVector();
        // A z of 8 lies above 2 * ROW = 7, the upper bound the drag test snaps back to.
        assertTrue(mViewer.fixIfOutOfBoundary(z(8), fix, false));
        assertTrue(mViewer.ifOnUpperBoundary(fix));
        assertFalse(mViewer.fixIfOutOfBoundary(z(8), fix, true));
        // A z of -8 is clamped to the lowest camera row, -2 * ROW.
        assertTrue(mViewer.fixIfOutOfBoundary(z(-8), fix, false));
        assertEquals(-2 * ROW, fix.getZ() / 65536f, 0.001f);
    }

    @Test
    public void tapOnATileCallsTheHandlerOnRelease() {
        Item[] a = items(8);
        mViewer.setViewType(ScrollingDirectionDef.ViewType_vtViewing, null);
        final Object[] hit = new Object[2];
        mViewer.registerEventHandler(new EventHandler() {
            public void CallBack(EventHandler h, int type, Item item, int list, int index, int pos, int scrn) {
                hit[0] = item;
                hit[1] = type * 100 + pos;
            }
        });
        BglVector s = ((BGLObject) a[5].mB3D).getScreenPosition(mCamera).asBglVector();
        // Shifting the fixed-point screen coordinates right by 16 gives whole pixels.
        mViewer.mouseEvent(s.getX() >> 16, s.getY() >> 16, PureShellInterface.ST_MOUSEDOWN);
        mViewer.mouseEvent(s.getX() >> 16, s.getY() >> 16, PureShellInterface.ST_MOUSEUP);
        assertSame(a[5], hit[0]);
        // The handler records type * 100 + pos. 1305 is type 13 at position 5.
        assertEquals(1305, hit[1]);
    }

    @Test
    public void dragMovesTheCameraSnapsBackOutOfBoundsAndFlicksToARow() {
        items(8);
        items(8);
        items(8);
        mViewer.setViewType(ScrollingDirectionDef.ViewType_vtViewing, null);
        mViewer.mouseEvent(400, 100, PureShellInterface.ST_MOUSEDOWN);
        // A 20-pixel move leaves the camera at z 0.
        mViewer.mouseEvent(400, 120, PureShellInterface.ST_MOUSEMOVE);
        assertEquals(0f, atZ(), 0f);
        // Dragging to y 470 lifts the camera past the upper bound. On release it snaps back to 2 *
        // ROW in 15 frames.
        mViewer.mouseEvent(400, 470, PureShellInterface.ST_MOUSEMOVE);
        assertTrue(atZ() > 2 * ROW);
        mViewer.mouseEvent(400, 470, PureShellInterface.ST_MOUSEUP);
        assertEquals(15, runStates());
        assertEquals(2 * ROW, atZ(), 0.01f);

        mViewer.mouseEvent(400, 400, PureShellInterface.ST_MOUSEDOWN);
        // A quick upward drag through y 380, 340 and 300 leaves a flick that runs for several
        // frames. Each step is no larger than the first and never negative, and the flick stops on
        // a whole row.
        for (int y = 380; y >= 300; y -= 40) mViewer.mouseEvent(400, y, PureShellInterface.ST_MOUSEMOVE);
        mViewer.mouseEvent(400, 300, PureShellInterface.ST_MOUSEUP);
        float z = atZ();
        assertTrue(mViewer.control());
        float first = z - atZ();
        float last = first;
        int n = 1;
        for (z = atZ(); mViewer.control(); z = atZ(), n++) last = z - atZ();
        assertTrue(n > 3 && first > last && last >= 0);
        float rows = -atZ() / ROW;
        assertEquals(Math.round(rows), rows, 0.01f);
    }

    @Test
    public void statesRunTheirStepsAndEndWhereTheySay() {
        items(8);
        items(8);
        items(8);
        // Entering starts the camera 4 rows up at keyframe 0. After 30 frames it is at z 0 on the
        // last keyframe.
        mViewer.setViewType(ScrollingDirectionDef.ViewType_vtEntering, null);
        assertEquals(4 * ROW, atZ(), 0.001f);
        assertEquals(0, mViewer.getObjectKeyframe());
        assertEquals(30, runStates());
        assertEquals(0f, atZ(), 0f);
        assertEquals(MiniBgl.KEY_FRAME_LENGTH - 1, mViewer.getObjectKeyframe());

        // Exiting takes 15 frames and rewinds the keyframe to 0.
        mViewer.setViewType(ScrollingDirectionDef.ViewType_vtExiting, null);
        assertEquals(15, runStates());
        assertEquals(0, mViewer.getObjectKeyframe());

        FadingParam fade = new FadingParam();
        fade.mFadingType = ScrollingDirectionDef.FadingType_ftIn;
        fade.mSec = 500;
        mViewer.setViewType(ScrollingDirectionDef.ViewType_vtFading, fade);
        // The first control() call of the fade-in is busy, and 14 more frames follow, for 15 in
        // all.
        assertTrue(mViewer.control());
        assertEquals(14, runStates());
        fade.mFadingType = ScrollingDirectionDef.FadingType_ftOut;
        mViewer.setViewType(ScrollingDirectionDef.ViewType_vtFading, fade);
        assertEquals(15, runStates());

        // Scrolling down one row takes 15 frames, lands at -ROW and sets the view type back to
        // viewing.
        mViewer.changeState(new StateRowScrolling(mViewer, ScrollingDirectionDef.ScrollingDirection_sdDown));
        assertEquals(15, runStates());
        assertEquals(-ROW, atZ(), 0.001f);
        assertEquals(ScrollingDirectionDef.ViewType_vtViewing, mViewer.mViewType);

        // A page down from row 1 stops at the lowest camera row, 3.
        mViewer.setViewType(ScrollingDirectionDef.ViewType_vtPageScrolling, ScrollingDirectionDef.ScrollingDirection_sdDown);
        assertEquals(9, runStates());
        assertEquals(-3 * ROW, atZ(), 0.001f);
        // Row 3 x 4 slots = first camera item 12.
        assertEquals(12, mViewer.mFirttCameraItem.getValue());

        // From 2.4 rows down, fixed positioning settles on the nearest row, 2, in 3 frames.
        MiniBgl.bglSetCameraAt(mCamera, z(-2.4f * ROW));
        mViewer.changeState(new StateFixedPositioning(mViewer));
        assertEquals(3, runStates());
        assertEquals(-2 * ROW, atZ(), 0.001f);
    }

    @Test
    public void anEmptyViewerLooksAtRowZeroAndFillsTheFirstItemOnceItHasOne() {
        // An empty viewer looks at row 0. getFirstCameraItem still succeeds, with index 0 and
        // nothing to fill.
        mViewer.clearAll();
        assertEquals(0f, atZ(), 0f);
        Item first = new Item();
        BglInt index = new BglInt(-1);
        assertTrue(mViewer.getFirstCameraItem(first, index));
        assertEquals(0, index.getValue());
        Item[] a = items(8);
        // Once a list exists, the same call fills in the first tile's object.
        mViewer.getFirstCameraItem(first, index);
        assertSame(a[0].mB3D, first.mB3D);
    }

    @Test
    public void anItemInsertedByIndexIsBoundToTheShownWorld() {
        items(2);
        Item[] b = new Item[2];
        for (int i = 0; i < 2; i++) {
            b[i] = new Item();
            // These objects are built in a separate world. Inserting them by index makes them
            // visible in the viewer's world.
            b[i].mB3D = new BGLObject(new BGLWorld(false), "4video.b3d", true);
        }
        // The two- and three-argument overloads are both checked.
        assertTrue(mViewer.insertItemByIndex(b[0], 0));
        assertTrue(mViewer.insertItemByIndex(b[1], 0, 0));
        BglInt shown = new BglInt();
        for (Item it : b) {
            MiniBgl.bglGetObjectVisibility(it.mB3D, shown);
            assertEquals(1, shown.getValue());
        }
    }

    @Test
    public void aSlowReleaseAfterADragStillSnapsToARow() throws Exception {
        items(8);
        items(8);
        items(8);
        mViewer.setViewType(ScrollingDirectionDef.ViewType_vtViewing, null);
        mViewer.mouseEvent(400, 400, PureShellInterface.ST_MOUSEDOWN);
        mViewer.mouseEvent(400, 380, PureShellInterface.ST_MOUSEMOVE);
        mViewer.mouseEvent(400, 330, PureShellInterface.ST_MOUSEMOVE);
        // Sleeps in real time, not on the looper, for longer than mSecFlick, so the release no
        // longer comes straight after the fast part of the drag.
        Thread.sleep(mViewer.getInitData().mSecFlick + 50);
        mViewer.mouseEvent(400, 331, PureShellInterface.ST_MOUSEMOVE);
        mViewer.mouseEvent(400, 330, PureShellInterface.ST_MOUSEUP);
        runStates();
        float rows = -atZ() / ROW;
        assertEquals(Math.round(rows), rows, 0.01f);
    }

    @Test
    public void aPageDownFromTheUpperBoundaryAdvances() {
        items(8);
        items(8);
        items(8);
        mViewer.setViewType(ScrollingDirectionDef.ViewType_vtViewing, null);
        // Paging up from row 0 reaches the upper bound at 2 * ROW.
        mViewer.setViewType(ScrollingDirectionDef.ViewType_vtPageScrolling, ScrollingDirectionDef.ScrollingDirection_sdUp);
        runStates();
        assertEquals(2 * ROW, atZ(), 0.001f);
        // Paging down from there lands at -ROW, which is row 1.
        mViewer.setViewType(ScrollingDirectionDef.ViewType_vtPageScrolling, ScrollingDirectionDef.ScrollingDirection_sdDown);
        runStates();
        assertEquals(-ROW, atZ(), 0.001f);
    }
}
