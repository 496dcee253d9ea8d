/*
 * Robolectric tests for the 3D viewer's helper classes: a gesture detector that passes a camera
 * through to its listener, a photo object's pop-up, scaling and texture swapping, a Z-order
 * comparator, a hide listener, a camera move animation, a view-rect utility and a button's
 * placement. The gesture test records callback names in mLog and checks the whole sequence with
 * one assertion. Delayed callbacks such as tap confirmation and long press fire only when idle()
 * advances the paused main looper. Fixed-point values, where 65536 stands for 1.0, are built with
 * fix() and read back by dividing by 65536.
 */
package com.sylerex.videoviewer3d.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.sylerex.minibgl.util.*;
import com.sylerex.opengles.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Viewer3DHelpersTest {
    /**
     * Listener callbacks append here in the order they fire, so one assertEquals checks the whole
     * gesture sequence.
     */
    private final ArrayList<String> mLog = new ArrayList<String>();
    private final BGLWorld mWorld = new BGLWorld(true);
    /**
     * Every onTouchEvent call passes this 45-degree camera, so the confirmed-tap callback can
     * check it gets the same instance back.
     */
    private final BGLCamera mCam = camera(45);
    private BGLGestureDetector mDetector;
    /**
     * Down time of the current gesture. It is set on ACTION_DOWN and reused for every later event,
     * so all events of one gesture share a downTime.
     */
    private long mDown;

    /**
     * Converts a float to the 16.16 fixed-point form that MiniBgl uses. For example, 1.0 becomes
     * 65536, the same value camera() writes by hand.
     */
    private static int fix(float f) {
        return MiniBgl.EGL_FixedFromFloat(f);
    }

    /**
     * Sets the look-at point to z = 1.0 and the field of view in fixed point, then wraps it for an
     * 800x480 viewport.
     */
    private static BGLCamera camera(float fov) {
        BglCamera c = new BglCamera();
        c.m_At.setZ(65536);
        c.m_Fov = fix(fov);
        return new BGLCamera(c, 800, 480);
    }

    /**
     * Puts the object on the z axis and returns it, so a loop can place and collect objects in one
     * expression.
     */
    private static BGLObject at(BGLObject o, float z) {
        o.setPosition(new BglVector(0, 0, fix(z)), 1);
        return o;
    }

    /**
     * Runs the main looper's delayed messages that come due within ms of simulated time. This is
     * the only way the tests advance time for the detector.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Every event is at x = 100. dt offsets the event time without moving the clock, so the moves
     * of a drag get rising times 10 ms apart and the detector can compute a velocity for a fling.
     */
    private void send(int action, long dt, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) mDown = now;
        mDetector.onTouchEvent(MotionEvent.obtain(mDown, now + dt, action, 100, y, 0), mCam);
    }

    private void tap() {
        send(MotionEvent.ACTION_DOWN, 0, 100);
        send(MotionEvent.ACTION_UP, 0, 100);
    }

    @Test
    public void gestureDetectorReportsEachGesture() {
        mDetector = new BGLGestureDetector(RuntimeEnvironment.getApplication(),
                new BGLGestureDetector.SimpleOnGestureListener() {
                    public boolean onSingleTapUp(MotionEvent e, BGLCamera c) {
                        return mLog.add("up");
                    }

                    public boolean onSingleTapConfirmed(MotionEvent e, BGLCamera c) {
                        return mLog.add(c == mCam ? "confirmed" : "?");
                    }

                    public boolean onDoubleTap(MotionEvent e, BGLCamera c) {
                        return mLog.add("double");
                    }

                    public void onLongPress(MotionEvent e, BGLCamera c) {
                        mLog.add("long");
                    }

                    public boolean onScroll(BGLCamera c, MotionEvent a, MotionEvent b, float dx, float dy) {
                        return mLog.add("scroll" + dy);
                    }

                    public boolean onFling(BGLCamera c, MotionEvent a, MotionEvent b, float vx, float vy) {
                        return mLog.add(vy > 0 ? "fling" : "?");
                    }
                });
        // Just past the double-tap timeout, so a lone tap gets confirmed and the next tap starts a
        // fresh gesture.
        int wait = ViewConfiguration.getDoubleTapTimeout() + 10;
        // A lone tap logs "up" at once and "confirmed" only after the wait.
        tap();
        idle(wait);
        // The second tap comes 50 ms after the first, inside the double-tap timeout. It logs
        // "double" with no further "up", and no "confirmed".
        tap();
        idle(50);
        tap();
        idle(wait);
        // Holding longer than the tap timeout plus 2010 ms fires "long". The release afterwards
        // adds nothing to the log.
        send(MotionEvent.ACTION_DOWN, 0, 100);
        idle(ViewConfiguration.getTapTimeout() + 2010);
        send(MotionEvent.ACTION_UP, 0, 100);
        idle(wait);
        send(MotionEvent.ACTION_DOWN, 0, 100);
        // y = 101 stays inside the touch slop and logs nothing. Each scroll dy is the last
        // reported y minus the new y: 100 - 160 = -60, then 160 - 260 = -100.
        send(MotionEvent.ACTION_MOVE, 10, 101);
        send(MotionEvent.ACTION_MOVE, 20, 160);
        send(MotionEvent.ACTION_MOVE, 30, 260);
        // Releasing at y = 360 while still moving down gives a positive vy, which the listener
        // logs as "fling".
        send(MotionEvent.ACTION_UP, 40, 360);
        idle(wait);
        assertEquals(Arrays.asList("up", "confirmed", "up", "double", "long",
                "scroll-60.0", "scroll-100.0", "fling"), mLog);
    }

    @Test
    public void photoObjectPopsScalesAndSwapsTextures() {
        BGLPhotoObject photo = new BGLPhotoObject(mWorld, "photo.b3d", true);
        at(photo, 10);
        // Two pop-ups together move the photo 3.618 units toward negative z. restorePos then
        // returns it to exactly fix(10).
        photo.popUpGroup();
        photo.popUpGroup();
        assertEquals(10 - 3.618f, photo.getPosition(1).getZ() / 65536f, 0.001f);
        photo.restorePos();
        assertEquals(fix(10), photo.getPosition(1).getZ());

        // A ray along +z starting at x = 1.5 misses the unscaled photo. It hits once scaleToFit
        // has enlarged the photo.
        BglVector origin = new BglVector(fix(1.5f), 0, 0);
        BglVector ray = new BglVector(0, 0, 65536);
        assertFalse(photo.rayHitObject(origin, ray, null, 1));
        photo.scaleToFit(200, 100, 100, 100, 0.5f);
        assertTrue(photo.rayHitObject(origin, ray, null, 1));

        BGLTexture thumb = BGLTexture.loadTexture(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        BGLTexture big = BGLTexture.loadTexture(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // The texture is swapped on the "ndf" material of the "96x96" sub-object, which is where
        // the assertions look.
        BGLMaterial surface = photo.getObjectByName("96x96").getMaterialByName("ndf");
        photo.bindThumbnail(thumb);
        assertSame(thumb, surface.getTexture());
        photo.bindOriginImage(big);
        assertSame(big, surface.getTexture());
        assertTrue(photo.isOriginalImageBind());
        // release rebinds the thumbnail and unloads the full-size texture, which shows that the
        // thumbnail outlives the original image.
        photo.release();
        assertSame(thumb, surface.getTexture());
        assertTrue(big.isUnloaded());
    }

    @Test
    public void comparatorHideListenerCameraAnimationAndViewRect() {
        List<BGLObject> objects = new ArrayList<BGLObject>();
        // The objects are placed at z = 3, 1 and 2. Sorting by ascending z gives indices 1, 2, 0.
        for (float z : new float[] {3, 1, 2}) objects.add(at(new BGLObject(mWorld, "o", true), z));
        List<BGLObject> sorted = new ArrayList<BGLObject>(objects);
        sorted.sort(new BGLZComparator<BGLObject>());
        assertEquals(Arrays.asList(objects.get(1), objects.get(2), objects.get(0)), sorted);

        BGLObject o = objects.get(0);
        // The listener is built while o is at z = 3 and moved to 9 afterwards. On animation end it
        // hides o and puts it back at 3, the position it had when the listener was built.
        HideAnimationListener hide = new HideAnimationListener(o);
        at(o, 9);
        hide.onAnimationEnd(null);
        BglInt shown = new BglInt();
        MiniBgl.bglGetObjectVisibility(o, shown);
        assertEquals(0, shown.getValue());
        assertEquals(fix(3), o.getPosition(1).getZ());

        BGLCamera cam = camera(30);
        // The camera moves from z 0 to -10. Halfway through, the fov is 45 and the look-at z is
        // -4. After applyEndTransformation the fov is back to the camera's own 30 and the eye is
        // at z -10.
        BGLCameraMoveWithZAnimation move = new BGLCameraMoveWithZAnimation(cam.getCameraInfo(),
                new BGLFloatVector(0, 0, 0), new BGLFloatVector(0, 0, -10), false);
        move.applyTransformation(0.5f, cam);
        BGLCameraInfo info = cam.getCameraInfo();
        assertEquals(45f, info.getFov(), 0.01f);
        assertEquals(-4f, info.getAt().getZ(), 0.001f);
        move.applyEndTransformation(cam);
        info = cam.getCameraInfo();
        assertEquals(30f, info.getFov(), 0.001f);
        assertEquals(-10f, info.getFrom().getZ(), 0.001f);

        // The max corner of the view rect at depth 100 for a 90-degree camera comes back in fixed
        // point, hence the divisions by 65536.
        BglVector max = BGLCameraUtility.getViewRectOfCameraAtZDepth(camera(90), new BglVector(0, 0, fix(100)))
                .getMax().asBglVector();
        assertEquals(100f, max.getX() / 65536f, 0.01f);
        assertEquals(56.22f, max.getY() / 65536f, 0.01f);
    }

    @Test
    public void buttonMovesWhenPlacedAgain() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RelativeLayout layout = new RelativeLayout(activity);
        BgtButton button = new BgtButton(activity, 10, 20, 50, 30);
        layout.addView(button);
        activity.setContentView(layout);
        // Idling lets the layout pass run, so getLeft and getTop reflect the placement.
        idle(100);
        assertEquals(20, button.getTop());
        // Placing the button again moves it. Both coordinates change after the next layout.
        button.setPosition(40, 60);
        idle(100);
        assertEquals(40, button.getLeft());
        assertEquals(60, button.getTop());
    }
}
