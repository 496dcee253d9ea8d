/*
 * Drives a HomeWidget subclass through mouseEvent codes and checks its click and long-click
 * listeners, its pressed state, message delivery on the main looper, hit tests through the shell's
 * common camera, and the position, scale and rotation of its 3D home object. setUp builds the
 * shell on a set-up activity and checks that the centre is not a hit before creation. It then runs
 * onStartCreateWidget and onWidgetCreated in that order and caches the shell size for screen
 * coordinates. Rotations are read back through reflection as x, y, z, w quaternions.
 */
package com.sylerex.widget.description;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;
import android.os.Message;
import android.view.ViewConfiguration;

import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.opengles.BglLocalWorld;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;
import com.sylerex.standin.HomeShell;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** A home widget hosted by the shell stand-in: touch, messages, hit test and its 3D object. */
@RunWith(RobolectricTestRunner.class)
public class GenericWidgetTest {
    static class Box extends HomeWidget {
        final ArrayList<String> mLog = new ArrayList<String>();
        /**
         * Decides what the long-click listener returns. When false, the release after a long press
         * still clicks.
         */
        boolean mConsumeLongClick = true;

        Box(HomeShell shell) {
            super(shell, shell.getShellActivity());
            setOnClickListener(v -> mLog.add("click"));
            // ArrayList.add always returns true, so the listener returns exactly
            // mConsumeLongClick.
            setOnLongClickListener(v -> mLog.add("long") && mConsumeLongClick);
        }

        protected void createHomeObject() {
            // The home object lives in the shell's common "W-Home" world, which is created with
            // the widget's camera if needed.
            mHomeObj = new BGLObject(mShell.getCommonWorld("W-Home", true, mCamera), "box", true);
        }

        public ComponentName getComponentName() {
            return null;
        }

        public boolean isNeedConfigure() {
            return false;
        }

        protected void handleUiWidgetMessage(Message msg) {
        }

        protected void handleWidgetMessage(Message msg) {
            // Logs what, obj and whether the handler runs on the main looper. For example,
            // postMessage(7, "x") gives "7 xtrue".
            mLog.add(msg.what + " " + msg.obj + (Looper.myLooper() == Looper.getMainLooper()));
        }
    }

    private HomeShell mShell;
    private Box mBox;
    private int mW;
    private int mH;

    @Before
    public void setUp() {
        mShell = new HomeShell(Robolectric.buildActivity(Activity.class).setup().get());
        mBox = new Box(mShell);
        assertFalse(mBox.doHitTest(mShell.getWidth() / 2, mShell.getHeight() / 2));
        mBox.onStartCreateWidget(null);
        mBox.onWidgetCreated(null);
        mW = mShell.getWidth();
        mH = mShell.getHeight();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void penDownUpClicksAndLongPressConsumesTheClick() {
        // A 2-pixel move stays inside the slop, so the release clicks. Idling afterwards adds no
        // long press, because the release cancels it.
        mBox.mouseEvent(10, 10, PureShellInterface.ST_MOUSEDOWN);
        mBox.mouseEvent(12, 10, PureShellInterface.ST_MOUSEMOVE);
        mBox.mouseEvent(12, 10, PureShellInterface.ST_MOUSEUP);
        assertEquals("[click]", mBox.mLog.toString());
        assertFalse(mBox.isPressed());
        idle(ViewConfiguration.getLongPressTimeout());
        assertEquals("[click]", mBox.mLog.toString());

        // Held past the long-press timeout, the consumed long click stops the click on release.
        mBox.mouseEvent(10, 10, PureShellInterface.ST_MOUSEDOWN);
        idle(ViewConfiguration.getLongPressTimeout());
        mBox.mouseEvent(10, 10, PureShellInterface.ST_MOUSEUP);
        assertEquals("[click, long]", mBox.mLog.toString());
        assertFalse(mBox.isPressed());

        // An unconsumed long click lets the release click as well, so both are logged.
        mBox.mConsumeLongClick = false;
        mBox.mouseEvent(10, 10, PureShellInterface.ST_MOUSEDOWN);
        idle(ViewConfiguration.getLongPressTimeout());
        mBox.mouseEvent(10, 10, PureShellInterface.ST_MOUSEUP);
        assertEquals("[click, long, long, click]", mBox.mLog.toString());
    }

    @Test
    public void aMovePastTheSlopOrADisabledWidgetGivesNoClick() {
        mBox.mouseEvent(10, 10, PureShellInterface.ST_MOUSEDOWN);
        // One pixel past the scaled touch slop cancels the press. Neither a long press nor a click
        // follows, as the empty log at the end of this test confirms.
        mBox.mouseEvent(10, 10 + ViewConfiguration.get(mShell.getActivity()).getScaledTouchSlop() + 1,
                PureShellInterface.ST_MOUSEMOVE);
        idle(ViewConfiguration.getLongPressTimeout());
        mBox.mouseEvent(10, 10, PureShellInterface.ST_MOUSEUP);
        assertFalse(mBox.isPressed());

        // A disabled widget reports neither a click nor a long press.
        mBox.setEnabled(false);
        mBox.mouseEvent(10, 10, PureShellInterface.ST_MOUSEDOWN);
        idle(ViewConfiguration.getLongPressTimeout());
        mBox.mouseEvent(10, 10, PureShellInterface.ST_MOUSEUP);
        assertEquals("[]", mBox.mLog.toString());
    }

    @Test
    public void postMessageRunsOnTheShellQueue() {
        // The message is queued on the main looper. Nothing runs until the looper is idled, and
        // then the handler runs on the main thread.
        mBox.postMessage(7, "x");
        assertEquals("[]", mBox.mLog.toString());
        idle(0);
        assertEquals("[7 xtrue]", mBox.mLog.toString());
    }

    @Test
    public void hitTestAndMoveGoThroughTheCommonCamera() {
        // The widget uses the shell's common camera named "W-Home.000".
        assertSame(mShell.getCommonCamera("W-Home.000", null, null), mBox.getCamera());
        // The object starts centred 10 units from the camera. It covers the screen centre but not
        // the point a quarter of the way across.
        assertTrue(mBox.doHitTest(mW / 2, mH / 2));
        assertFalse(mBox.doHitTest(mW / 4, mH / 2));
        assertEquals(10, mBox.getDistanceFromCamera(), 0.01);

        // moveTo keeps the object 10 units from the camera, so moving it sideways also changes its
        // z, which ends up above 0.
        mBox.moveTo(mW / 4, mH / 2);
        assertTrue(mBox.doHitTest(mW / 4, mH / 2));
        assertFalse(mBox.doHitTest(mW / 2, mH / 2));
        assertEquals(10, mBox.getDistanceFromCamera(), 0.01);
        assertTrue(mBox.getPosition().getZ() > 0);
    }

    /**
     * Copies the home object's transform and reads its private mRotation quaternion, ordered x, y,
     * z, w. The identity is {0, 0, 0, 1}.
     */
    private float[] rotation() {
        BglLocalWorld local = new BglLocalWorld();
        mBox.mHomeObj.getTransformMatrix(local);
        return ReflectionHelpers.getField(local, "mRotation");
    }

    @Test
    public void homeObjectPositionScaleAndRotation() {
        // At z = 4 the distance to the camera is 6, consistent with the starting distance of 10 at
        // z = 0.
        mBox.setPosition(new BGLFloatVector(0, 0, 4));
        assertEquals(4, mBox.getPosition().getZ(), 0.001);
        assertEquals(6, mBox.getDistanceFromCamera(), 0.001);
        mBox.setPosition(new BGLFloatVector(0, 0, 0));
        // Scaling x by 4 widens the box enough to cover the quarter-width point.
        mBox.scale(4, 1, 1);
        assertTrue(mBox.doHitTest(mW / 4, mH / 2));

        BglVector y = new BglVector(0, 65536, 0);
        // Two 90-degree deltas about y compose to 180 degrees: (0, sin 90, 0, cos 90) = (0, 1, 0,
        // 0). A half turn about y keeps the wide x extent, so the point still hits.
        mBox.rotateQuatDelta(y, MiniBgl.EGL_FixedFromFloat(90));
        mBox.rotateQuatDelta(y, MiniBgl.EGL_FixedFromFloat(90));
        assertArrayEquals(new float[] {0, 1, 0, 0}, rotation(), 0.001f);
        assertTrue(mBox.doHitTest(mW / 4, mH / 2));

        // rotateQuat sets an absolute 90 degrees: (0, sin 45, 0, cos 45) ≈ (0, 0.7071, 0, 0.7071).
        // The widened side no longer spans x, so the point misses.
        mBox.rotateQuat(y, MiniBgl.EGL_FixedFromFloat(90));
        assertArrayEquals(new float[] {0, 0.7071f, 0, 0.7071f}, rotation(), 0.001f);
        assertFalse(mBox.doHitTest(mW / 4, mH / 2));

        mBox.scale(4, 1, 1);
        // Resetting drops both the new scale and the rotation, so the quaternion is the identity
        // and the point misses.
        mBox.resetTransformMatrixToInitial();
        assertArrayEquals(new float[] {0, 0, 0, 1}, rotation(), 0.001f);
        assertFalse(mBox.doHitTest(mW / 4, mH / 2));
    }
}
