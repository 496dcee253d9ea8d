/*
 * Runs a scene controller subclass through BGLSceneSurfaceView and a BGLScenesRender. It checks,
 * against a shared static log, the order of lifecycle callbacks, message handling, pause and
 * resume, touch routing, the back key and teardown. Scene stores itself in sScene when built, so
 * the test can reach the instance the renderer creates. expect runs the looper one millisecond,
 * compares the whole log, then clears it. Touch handlers log a name plus the MotionEvent action
 * code.
 */
package com.sylerex.minibgl.util.scene;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.sylerex.minibgl.util.*;
import com.sylerex.opengl.renderer.BGLMessage;
import com.sylerex.opengles.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A scene controller run by the stand-in's renderer through BGLSceneSurfaceView. */
@RunWith(RobolectricTestRunner.class)
public class BGLSceneControllerTest {
    static final ArrayList<String> sLog = new ArrayList<String>();
    static Scene sScene;

    /**
     * A touchable object at the origin at depth z, converted to fixed point; ArrayList.add always
     * returns true, so each touch it gets counts as handled.
     */
    static class Touchable extends BGLObject {
        Touchable(BGLWorld world, String name, float z) {
            super(world, name, true);
            setPosition(new BglVector(0, 0, MiniBgl.EGL_FixedFromFloat(z)), 1);
        }

        public boolean onTouchEvent(BGLCamera camera, MotionEvent e) {
            return sLog.add(getName() + e.getAction());
        }

        protected void onRelease() {
            sLog.add(getName() + " release");
        }
    }

    public static class Scene extends BGLSceneController {
        BGLObject mNear;

        public Scene(String name, BGLScenesConductor render) {
            super(name, render);
            sScene = this;
        }

        public BGLWorld onInitialization() {
            sLog.add("init");
            // A camera with a 90 degree field of view, sized to the window's width and height.
            BglCamera c = new BglCamera();
            c.m_At.setZ(65536);
            c.m_Fov = MiniBgl.EGL_FixedFromFloat(90);
            mActiveCamera = new BGLCamera(c, getWindow().getWindowInfo().m_w, getWindow().getWindowInfo().m_h);
            return null;
        }

        public void onSceneCreated() {
            sLog.add("created");
            // The far object is deeper and scaled three times, so its box is wider; near is added
            // both as touchable and as a control object.
            mNear = new Touchable(mWorld, "near", 5);
            BGLObject far = new Touchable(mWorld, "far", 10);
            far.setScale(3, 3, 1);
            addTouchableObject(far);
            addTouchableObject(mNear);
            addControlObject(mNear);
            // The image covers 350 to 450 by 190 to 290, around the centre of the 800x480 view.
            addImage(new BGLImage(new Rect(350, 190, 450, 290)) {
                public boolean onTouchEvent(BGLCamera camera, MotionEvent e) {
                    return sLog.add("image" + e.getAction());
                }
            });
        }

        protected boolean onTouchEvent(MotionEvent e) {
            return sLog.add("scene" + e.getAction());
        }

        public void handleMessage(BGLMessage msg) {
            sLog.add("msg" + msg.what);
        }

        public void onSceneResume() {
            sLog.add("resume");
        }

        public void onScenePause() {
            sLog.add("pause");
        }

        public void onSceneDestroy() {
            sLog.add("destroy");
        }

        public void onFinalization() {
            sLog.add("final");
        }

        public void restoreResources() {
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(BGLSceneSurfaceView view, int x, int y, int... actions) {
        long t = SystemClock.uptimeMillis();
        for (int a : actions) view.onTouchEvent(MotionEvent.obtain(t, t, a, x, y, 0));
    }

    private static void expect(String... log) {
        idle(1);
        assertEquals(Arrays.asList(log), sLog);
        sLog.clear();
    }

    @Test
    public void renderRunsTheSceneControllerThroughItsLife() {
        sLog.clear();
        Activity activity = Robolectric.setupActivity(Activity.class);
        BGLSceneSurfaceView view = new BGLSceneSurfaceView(activity);
        view.layout(0, 0, 800, 480);
        // The renderer builds its root controller from the class returned here, which is Scene.
        view.setRenderer(new BGLScenesRender(activity, new FrameLayout(activity)) {
            public Class<? extends BGLSceneController> getClassOfRootController() {
                return Scene.class;
            }
        });
        // Setting the renderer alone yields init, created and resume.
        expect("init", "created", "resume");

        sScene.getHandler().sendEmptyMessage(7);
        expect("msg7");
        // A second pause while paused adds nothing to the log.
        view.onPause(true);
        view.onPause(true);
        expect("pause");
        view.onResume();
        expect("resume");

        // The image is over the centre; at x 460 both boxes are hit and the nearer one wins.
        touch(view, 400, 240, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        touch(view, 460, 240, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        touch(view, 780, 20, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE);
        // Action codes: 0 down, 1 up, 2 move. The touch at 400 falls on the image, the one at 460
        // falls past the image onto both boxes, and the one at 780, 20 misses all of them, so it
        // goes to the scene's own handler.
        expect("image0", "image1", "near0", "near2", "near1", "scene0", "scene2");
        // A touch-down that an object takes is reported as handled.
        long t = SystemClock.uptimeMillis();
        assertTrue(sScene.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 460, 240, 0)));
        sScene.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 460, 240, 0));
        expect("near0", "near1");

        // The back key's down alone leaves the activity running; the up finishes it.
        view.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(1);
        assertFalse(activity.isFinishing());
        view.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(1);
        assertTrue(activity.isFinishing());

        // Destroying the view pauses the scene, destroys it, releases near and finalizes, in that
        // order, and leaves no world.
        view.onDestroy();
        expect("pause", "destroy", "near release", "final");
        assertNotEquals(0, MiniBgl.bglGetObjectKeyFrame(sScene.mNear, new BglInt()));
        assertNull(sScene.getWorld());
    }
}
