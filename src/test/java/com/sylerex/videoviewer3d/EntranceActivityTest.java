/*
 * Drives EntranceActivity under Robolectric against an installed MediaStoreProvider, writing clips
 * and non-video files below external storage and then checking the portrait list, the landscape
 * wall of tiles, the busy cursor, back handling and media rescans. Each test calls start, which
 * pauses the choreographer, installs the provider, sets the activity up and can wait for given
 * visible rows. tearDown then runs endScene, which destroys the activity and joins the loader
 * threads. waitFor and idle move the paused main looper on in small steps while sleeping in real
 * time, so the background loaders can post their results between steps.
 */
package com.sylerex.videoviewer3d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylerex.media.TestClips;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.opengles.BglInt;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;
import com.sylerex.standin.MediaStoreProvider;
import com.sylerex.videoviewer3d.controller.VideoConstants;
import com.sylerex.videoviewer3d.controller.VideoRootController;
import com.sylerex.videoviewer3d.data.LoadingThread;
import com.sylerex.videoviewer3d.data.VideoDataKeeper;
import com.sylerex.videoviewer3d.util.BGLVideoObject;
import com.sylerex.videoviewer3d.util.BusyCursor;
import com.sylerex.videoviewer3d.util.GroupItemView;
import com.sylerex.videoviewer3d.util.VideoItemView;
import com.sylerex.widget.viewer.Item;
import com.sylerex.widget.viewer.ScrollingDirectionDef;
import com.sylerex.widget.viewer.Viewer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The viewer's jobs, run through EntranceActivity on the media store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EntranceActivityTest {
    /**
     * Paths given to clip and notAVideo are relative to this directory.
     */
    private final File mRoot = Environment.getExternalStorageDirectory();
    private MediaStoreProvider mMediaStore;
    private ActivityController<EntranceActivity> mController;
    private EntranceActivity mActivity;
    private ExpandableListView mList;

    /**
     * Writes a test clip at the given path below the storage root and returns that file.
     */
    private File clip(String path) throws Exception {
        return TestClips.make(new File(mRoot, path), 1);
    }

    /**
     * Writes plain text under an .mp4 path to serve as the unplayable entry; the parent folders
     * are made first because Files.write does not create missing directories.
     */
    private File notAVideo(String path) throws Exception {
        File file = new File(mRoot, path);
        file.getParentFile().mkdirs();
        return Files.write(file.toPath(), "not a video".getBytes()).toFile();
    }

    /**
     * Rows are the expected labels of the laid-out rows in order, "Name (count)" for a group and
     * the title for a video. With no rows, start returns right after setup without waiting.
     */
    private void start(String... rows) throws Exception {
        // The views' frames come as the test lets time pass, without moving the clock on their own.
        ShadowChoreographer.setPaused(true);
        mMediaStore = MediaStoreProvider.install();
        mController = Robolectric.buildActivity(EntranceActivity.class).setup();
        mActivity = mController.get();
        mList = mActivity.getExpandableLayoutController().getListView();
        // The loaders fill the list asynchronously, so the labels are polled until they match
        // exactly, in order and in count.
        if (rows.length > 0) {
            waitFor(() -> rows().equals(Arrays.asList(rows)));
        }
    }

    @After
    public void tearDown() throws Exception {
        // endScene sets mController to null, so a test that already ended the scene is not
        // destroyed twice.
        if (mController != null) {
            endScene();
        }
    }

    /** Destroys the activity, then waits for the scene's threads to end; true if all of them did. */
    private boolean endScene() throws Exception {
        // Runs the lifecycle down in its normal order, then lets 100 ms of app time pass so that
        // work posted during teardown can run before the joins.
        mController.pause().stop().destroy();
        mController = null;
        idle(100);
        boolean ended = true;
        // Each LoadingThread or VideoDataKeeper among the live threads gets up to 10 s to end; any
        // one still alive after that makes the result false.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof LoadingThread || thread instanceof VideoDataKeeper) {
                thread.join(10000);
                ended &= !thread.isAlive();
            }
        }
        return ended;
    }

    /** Lets the app's time pass until the condition holds, giving its threads real time too. */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        // The deadline is 20 s of real time. Each pass gives the app 50 ms and the other threads 5
        // ms of real sleep, and the final assert fails if the deadline ran out first.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(50);
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Moves the paused main looper's clock on by ms and runs every task that falls due within that
     * span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A GroupItemView row yields its groupinfo text and any other row its videopath text. Only
     * attached children count, so the videos of a collapsed group are absent.
     */
    private List<String> rows() {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < mList.getChildCount(); i++) {
            View row = mList.getChildAt(i);
            rows.add(((TextView) (row instanceof GroupItemView ? row.findViewById(R.id.groupinfo)
                    : row.findViewById(R.id.videopath))).getText().toString());
        }
        return rows;
    }

    private void click(int position) {
        // Clicks the row at a list position, then gives the resulting layout 100 ms of app time.
        mList.performItemClick(mList.getChildAt(position), position, mList.getItemIdAtPosition(position));
        idle(100);
    }

    private int thumbnailRed(int position) {
        ImageView image = ((VideoItemView) mList.getChildAt(position)).getImageView();
        // Reads the red channel at one fixed pixel of the row's thumbnail bitmap.
        return Color.red(((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(47, 34));
    }

    private boolean shows(int textId) {
        return shows(mActivity.getWindow().getDecorView(), mActivity.getString(textId));
    }

    /**
     * Searches the view tree depth first for a TextView with exactly this text; isShown also
     * requires every ancestor to be visible.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Reads the activity's private mRender through reflection; the root controller may still be
     * null before the scene has set it up.
     */
    private VideoRootController root() {
        VideoRender render = ReflectionHelpers.getField(mActivity, "mRender");
        return render.getVideoContext().getRootController();
    }

    private Intent startedPlayer() {
        // getNextStartedActivity takes the intent off the queue, so each started activity is
        // consumed once; with none started, the getComponent call throws.
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void listsTheFoldersAsSortedGroupsWithTitledRowsAndThumbnails() throws Exception {
        clip("Movies/B.mp4");
        clip("Movies/a.mp4");
        clip("Camera/c.mp4");
        start("Camera (1)", "c", "Movies (2)");
        // The grey placeholder (0x66) gives way to the clip's thumbnail, a grey frame of 0x80.
        waitFor(() -> thumbnailRed(1) > 0x70);

        // Clicking Movies at position 2 opens it and closes Camera, so only one group is open at a
        // time.
        click(2);
        assertEquals(Arrays.asList("Camera (1)", "Movies (2)", "a", "B"), rows());
        // Movies has moved up to position 1; a click there collapses it, and a second click opens
        // it again.
        click(1);
        assertEquals(Arrays.asList("Camera (1)", "Movies (2)"), rows());
        click(1);
        assertEquals(Arrays.asList("Camera (1)", "Movies (2)", "a", "B"), rows());
    }

    @Test
    public void withoutVideosTheNoDataPanelShowsAndTheBackButtonCloses() throws Exception {
        start();
        // With no videos, the ProgressDialog was made but no longer shows.
        waitFor(() -> shows(R.string.nodata_warning));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The back icon does not finish the activity at once: after 200 ms it is still running,
        // and finishing comes later.
        mActivity.findViewById(R.id.backicon).performClick();
        idle(200);
        assertFalse(mActivity.isFinishing());
        waitFor(mActivity::isFinishing);
    }

    @Test
    public void tapOnARowPlaysItsFileOrWarnsOfAnUnsupportedOne() throws Exception {
        File clip = clip("Movies/a.mp4");
        notAVideo("Movies/bad.mp4");
        start("Movies (2)", "a", "bad");
        // Waits until the loader has flagged the text file's row data as unsupported.
        waitFor(() -> ((VideoItemView) mList.getChildAt(2)).getData().mIsUnSupport);

        // An unsupported row starts no activity and only shows a toast with file_warning.
        click(2);
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertEquals(mActivity.getString(R.string.file_warning), ShadowToast.getTextOfLatestToast());
        // A supported row starts VideoPlayerActivity with the clip's file URI as its data.
        click(1);
        assertEquals(Uri.fromFile(clip), startedPlayer().getData());
    }

    @Test
    @Config(qualifiers = "land")
    public void wallTilesShowTheirTexturesAndATapFlipsToThePlayerOrWarns() throws Exception {
        File clip = clip("Movies/a.mp4");
        notAVideo("Movies/bad.mp4");
        clip("Camera/c.mp4");
        start("Camera (1)", "c", "Movies (2)");
        Viewer viewer = root().getVideoViewer();
        // On the wall each group is a list whose index 0 is its title tile; Movies holds a at 1
        // and bad at 2. The test waits until all three video tiles have loaded.
        waitFor(() -> tile(viewer, 1, 2) != null && tile(viewer, 1, 2).getLoaded() && tile(viewer, 0, 1).getLoaded()
                && tile(viewer, 1, 1).getLoaded());
        // In landscape the wall replaces the list.
        assertFalse(mList.isShown());
        // Both title tiles carry a texture on the video material of their icon01 part.
        for (int list = 0; list < 2; list++) {
            assertNotNull(tile(viewer, list, 0).getObjectByName("icon01").getMaterialByName("video").getTexture());
        }
        // The Camera clip tile has its frame texture, and Movies' a tile its text texture.
        assertNotNull(tile(viewer, 0, 1).getMaterialByName("video").getTexture());
        assertNotNull(tile(viewer, 1, 1).getMaterialByName("word").getTexture());
        assertTrue(tile(viewer, 1, 2).IsUnSupportFormat());

        // A tap on the unsupported tile shows file_warning as text in a view rather than as a
        // toast, and starts nothing.
        tap(viewer, 1, 2);
        assertTrue(shows(R.string.file_warning));
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        idle(100); // the box's layout pass, which holds back the next touch until it runs

        // A tap on a playable tile hides that tile at once, and the player starts only once later
        // frames have run.
        tap(viewer, 1, 1);
        BglInt shown = new BglInt();
        MiniBgl.bglGetObjectVisibility(tile(viewer, 1, 1), shown);
        assertEquals(0, shown.getValue());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        // peek leaves the intent queued so that startedPlayer can take and check it.
        waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        assertEquals(Uri.fromFile(clip), startedPlayer().getData());
    }

    /**
     * Null when the viewer has no item at that place, otherwise the item's model cast to a
     * BGLVideoObject.
     */
    private static BGLVideoObject tile(Viewer viewer, int list, int index) {
        Item item = viewer.getItemByIndex(list, index);
        return item == null ? null : (BGLVideoObject) item.mB3D;
    }

    private void tap(Viewer viewer, int list, int index) {
        // The screen position comes back in 16.16 fixed point, the same scale that
        // FlipTransitionTest reads with / 65536f, so >> 16 drops the fraction and gives whole
        // pixels.
        BglVector at = ((BGLObject) tile(viewer, list, index)).getScreenPosition(root().getCamera()).asBglVector();
        View surface = mActivity.findViewById(R.id.glview);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and point form one tap.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.getX() >> 16, at.getY() >> 16, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.getX() >> 16, at.getY() >> 16, 0));
        // The scene takes the touch, and the UI thread its answer, with no time passing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backPlaysTheExitAnimationThenClosesAndTheLoadersEnd() throws Exception {
        clip("Movies/a.mp4");
        start("Movies (1)", "a");
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(200);
        assertEquals(ScrollingDirectionDef.ViewType_vtExiting, root().getVideoViewer().mViewType);
        assertFalse(mActivity.isFinishing());
        waitFor(mActivity::isFinishing);
        // Ending the scene here also checks that the loader threads ended; tearDown then skips it.
        assertTrue(endScene());
    }

    @Test
    public void rotationSwitchesListAndWallAndTheClickedGroupLeadsTheWall() throws Exception {
        // Four rows of tiles, so that the wall can put the second one first.
        for (String folder : new String[] {"Camera", "Movies", "Series", "Trips"}) {
            clip(folder + "/" + folder.toLowerCase() + ".mp4");
        }
        start("Camera (1)", "camera", "Movies (1)", "Series (1)", "Trips (1)");
        // The back icon's parent is the control bar, which is hidden in portrait.
        View controlBar = (View) mActivity.findViewById(R.id.backicon).getParent();
        assertFalse(controlBar.isShown());
        // Clicks Movies, the group that the wall must then lead with.
        click(2);

        // "+land" adds to the current qualifiers before the configuration change is delivered.
        RuntimeEnvironment.setQualifiers("+land");
        mController.configurationChange(mActivity.getResources().getConfiguration());
        waitFor(() -> !mList.isShown() && controlBar.isShown());
        Viewer viewer = root().getVideoViewer();
        BglInt first = new BglInt();
        BglInt moviesTitle = new BglInt();
        // The wall position at the camera's front must equal the position of Movies' title tile,
        // item 0 of list 1.
        viewer.getFirstCameraItem(null, first);
        viewer.itemToPosition(1, 0, moviesTitle);
        assertEquals(moviesTitle.getValue(), first.getValue());

        // Turning back to portrait shows the list again and hides the control bar.
        RuntimeEnvironment.setQualifiers("+port");
        mController.configurationChange(mActivity.getResources().getConfiguration());
        waitFor(() -> mList.isShown() && !controlBar.isShown());
    }

    @Test
    public void aFinishedMediaScanRefreshesTheList() throws Exception {
        // A clip added after start appears only once the provider scans and broadcasts, and the
        // group count goes from 1 to 2.
        clip("Movies/a.mp4");
        start("Movies (1)", "a");
        clip("Movies/b.mp4");
        mMediaStore.scanAndBroadcast();
        waitFor(() -> rows().equals(Arrays.asList("Movies (2)", "a", "b")));
    }

    @Test
    @Config(qualifiers = "land")
    public void aMediaScanReloadsTheWallsTilesFromTheThumbnailsItWrote() throws Exception {
        clip("Movies/a.mp4");
        clip("Camera/c.mp4");
        start("Camera (1)", "c", "Movies (1)");
        Viewer viewer = root().getVideoViewer();
        waitFor(() -> tile(viewer, 0, 1).getLoaded() && tile(viewer, 1, 1).getLoaded());
        // Kept so that the wait below can tell when the wall has put a new tile object in its
        // place.
        BGLVideoObject before = tile(viewer, 1, 1);
        // The rows come again, and the tiles load the 128x128 thumbnails that the wall wrote.
        mMediaStore.scanAndBroadcast();
        waitFor(() -> tile(viewer, 1, 1) != before && tile(viewer, 1, 1).getLoaded());
        // The reloaded tile counts as supported and has a frame texture.
        assertFalse(tile(viewer, 1, 1).IsUnSupportFormat());
        assertNotNull(tile(viewer, 1, 1).getMaterialByName("video").getTexture());
    }

    @Test
    public void busyCursorAnimatesAndHidesAtThePollAfterStop() throws Exception {
        start();
        waitFor(() -> shows(R.string.nodata_warning));
        BusyCursor cursor = mActivity.getUIController().getBusyCursor();
        ImageView image = (ImageView) mActivity.findViewById(R.id.fore_cursor);
        AnimationDrawable animation = (AnimationDrawable) image.getDrawable();
        assertFalse(image.isShown());
        // After 100 ms the cursor shows and its animation has moved past its first frame.
        cursor.start();
        idle(100);
        assertTrue(image.isShown());
        assertTrue(animation.isRunning());
        assertNotSame(animation.getFrame(0), animation.getCurrent());

        // Hiding waits for the cursor's next check: it still shows 400 ms after stop and is gone
        // 200 ms later, with its animation stopped.
        cursor.stop();
        idle(400);
        assertTrue(image.isShown());
        idle(200);
        assertFalse(image.isShown());
        assertFalse(animation.isRunning());
    }

    @Test
    @Config(qualifiers = "land")
    public void theWallScrolledWithinTheFirstGroupLeavesThatGroupOpenInTheList() throws Exception {
        // Camera gets four clips, while Movies and Series get one each.
        for (String name : new String[] {"a", "b", "c", "d"}) clip("Camera/" + name + ".mp4");
        clip("Movies/m.mp4");
        clip("Series/s.mp4");
        start();
        waitFor(() -> rows().contains("Camera (4)"));
        // A drag up brings Camera's second row (its fourth clip) to the top of the wall.
        View surface = mActivity.findViewById(R.id.glview);
        long now = SystemClock.uptimeMillis();
        // The first event is a DOWN at y 400, then MOVEs every 20 px up to y 200, each followed by
        // 33 ms of app time, and finally an UP.
        for (int y = 400, action = MotionEvent.ACTION_DOWN; y >= 200; y -= 20, action = MotionEvent.ACTION_MOVE) {
            surface.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 400, y, 0));
            idle(33);
        }
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 400, 200, 0));
        waitFor(() -> root().getViewLoadingManager().getFocusIndex() == 4);

        // Back in portrait, the list opens the group the wall was scrolled within, Camera, and
        // leaves Movies closed.
        RuntimeEnvironment.setQualifiers("+port");
        mController.configurationChange(mActivity.getResources().getConfiguration());
        waitFor(mList::isShown);
        assertTrue(mList.isGroupExpanded(0));
        assertFalse(mList.isGroupExpanded(1));
    }

    @Test
    public void aContextUpdateBeforeTheSceneHasARootControllerIsDropped() {
        // create() alone runs no start or resume, so the scene has no root controller yet.
        EntranceActivity activity = Robolectric.buildActivity(EntranceActivity.class).create().get();
        VideoContext context = ((VideoRender) ReflectionHelpers.getField(activity, "mRender")).getVideoContext();
        assertNull(context.getRootController());
        // Passes if setUpdate returns without throwing while the root controller is null.
        context.setUpdate(VideoConstants.MSG_STORAGE_STOP_SCAN);
    }

    @Test
    public void busyCursorClosedWhileRunningLeavesTheScreenAtItsNextPoll() throws Exception {
        start();
        waitFor(() -> shows(R.string.nodata_warning));
        View cursorLayout = (View) mActivity.findViewById(R.id.fore_cursor).getParent();
        // An array, so that the anonymous listener can record the onDestroy call.
        boolean[] destroyed = {false};
        BusyCursor cursor = mActivity.getUIController().getBusyCursor();
        cursor.setListener(new BusyCursor.BusyCursorListener() {
            public void onStop() {
            }

            public void onDestroy() {
                destroyed[0] = true;
            }
        });
        cursor.start();
        idle(100);
        // Ends the scene while the cursor is still running. Within 600 ms the listener hears
        // onDestroy and the cursor's layout has been removed from its parent.
        endScene();
        idle(600);
        assertTrue(destroyed[0]);
        assertNull(cursorLayout.getParent());
    }
}
