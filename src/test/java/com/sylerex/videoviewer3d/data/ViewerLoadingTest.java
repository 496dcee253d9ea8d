/*
 * Tests the loaders directly, without an activity: the thumbnail task queues of BglBitmapKeeper
 * and BglBitmapCache, the list adapter's bitmap recycling, the window of tiles that LoadingManager
 * loads around the wall's focus, VideoDataKeeper's release, and LoadingThread's pause state. Most
 * tests leave the LoadingThread unstarted, so queued tasks stay in its queue and can be counted.
 */
package com.sylerex.videoviewer3d.data;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.opengles.BglInt;
import com.sylerex.opengles.MiniBgl;
import com.sylerex.videoviewer3d.util.BGLVideoObject;
import com.sylerex.widget.viewer.Item;
import com.sylerex.widget.viewer.Viewer;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The viewer's loaders: the list's thumbnail keeper, the wall's loading window, the data fetch. */
@RunWith(RobolectricTestRunner.class)
public class ViewerLoadingTest {

    /**
     * Only the id and the title "v" + id are set; every other field keeps its default.
     */
    private static VideoDataHelper.VideoData video(long id) {
        VideoDataHelper.VideoData data = new VideoDataHelper.VideoData();
        data.mId = id;
        data.mTitle = "v" + id;
        return data;
    }

    @Test
    public void aThumbnailTaskQueuedWithoutARowCanBeDropped() {
        LoadingThread thread = new LoadingThread();
        BglBitmapKeeper keeper = new BglBitmapKeeper(thread);
        BglBitmapCache cache = new BglBitmapCache(thread);
        // Each queue gets a task for id 1 that is removed again; that a second add returns true
        // shows the removal cleared the pending entry. The thread is never started, so nothing
        // runs.
        keeper.addRunnable(1, video(1));
        cache.addRunnable(1, video(1));
        keeper.removeRunnable(1);
        cache.removeRunnable(1);
        assertTrue(keeper.addRunnable(1, video(1)));
        assertTrue(cache.addRunnable(1, video(1)));
    }

    @Test
    public void thumbnailsOfRowsOffScreenAreKeptNoFurtherThanTheCacheLimit() {
        // No list view is attached to the adapter, so no row is on screen and each finished bitmap
        // counts as off screen.
        ExpandableListDataAdapter adapter = new ExpandableListDataAdapter(RuntimeEnvironment.getApplication());
        adapter.setLoadingThread(new LoadingThread());
        Bitmap first = null;
        Bitmap last = null;
        // Feeds 502 finished thumbnails for children 0 to 501 of group 0. The first bitmap stays
        // usable and the last one is recycled once the cache limit has been passed.
        for (int id = 0; id < 502; id++) {
            ThumbnailRunnable tr = new ThumbnailRunnable(video(id), 94, 68, 1);
            tr.mBitmap = last = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
            first = first == null ? last : first;
            tr.setTag(ExpandableListView.getPackedPositionForChild(0, id));
            adapter.onFinishedEx(tr);
        }
        assertFalse(first.isRecycled());
        assertTrue(last.isRecycled());
    }

    /** Binds a wall of two groups of 40 videos with the camera at the given item; every tile in
     *  the window (focus - 16 to focus + 31) is shown and queued, and no other. */
    private static void checkWindow(int cameraItem, int focus) {
        // Each list has 41 items: a title at index 0 with no data, then 40 videos with ids list *
        // 100 + i.
        Viewer viewer = new Viewer(null);
        BGLWorld world = new BGLWorld(true);
        ArrayList<ArrayList<Item>> lists = new ArrayList<ArrayList<Item>>();
        for (int list = 0; list < 2; list++) {
            ArrayList<Item> items = new ArrayList<Item>();
            for (int i = 0; i <= 40; i++) {
                Item item = new Item();
                item.mIsTitle = i == 0;
                item.mParam = i == 0 ? null : video(list * 100 + i);
                BGLVideoObject tile = new BGLVideoObject(world, "4video.b3d", true);
                // Tiles start hidden, so a visible tile shows that the binding made it visible.
                tile.setVisibility(0);
                item.mB3D = tile;
                items.add(item);
            }
            viewer.insertList(items.toArray(new Item[0]), items.size());
            lists.add(items);
        }
        LoadingManager manager = new LoadingManager(RuntimeEnvironment.getApplication());
        manager.setViewer(viewer);
        manager.setItemList(lists);
        // Zero leaves the camera where the viewer puts it.
        if (cameraItem > 0) {
            viewer.setFirstCameraItem(cameraItem);
        }
        manager.firstTimeBinding(false);
        assertEquals(focus, manager.getFocusIndex());

        int queued = 0;
        BglInt position = new BglInt();
        BglInt shown = new BglInt();
        for (int list = 0; list < 2; list++) {
            for (int i = 0; i <= 40; i++) {
                viewer.itemToPosition(list, i, position);
                // The window is measured in wall positions, for example positions 12 to 59 for a
                // focus of 28.
                boolean inWindow = position.getValue() >= focus - 16 && position.getValue() <= focus + 31;
                MiniBgl.bglGetObjectVisibility(lists.get(list).get(i).mB3D, shown);
                assertEquals("tile " + list + "/" + i, inWindow ? 1 : 0, shown.getValue());
                // Title tiles in the window are shown but not queued, since they have no data to
                // load.
                queued += inWindow && i > 0 ? 1 : 0;
            }
        }
        // Nothing runs on the unstarted thread, so its queue holds exactly the queued tiles.
        assertEquals(queued, manager.getThread().getQueueSize());
    }

    @Test
    public void theWallLoadsJustTheTilesAroundItsFocus() {
        // For focus 0 the window runs from -16 to 31, so it covers only positions 0 to 31.
        checkWindow(0, 0);  // the window within the first group
        checkWindow(24, 28); // from the middle of the first group into the second
    }

    @Test
    public void aFetchReleasedBeforeItsResultIsHandledReportsNothing() {
        int[] reports = {0};
        // The third argument counts the reports that reach the main looper.
        VideoDataKeeper keeper = new VideoDataKeeper(RuntimeEnvironment.getApplication(),
                new Handler(Looper.getMainLooper()), () -> reports[0]++);
        // Runs the fetch on the test thread and releases the keeper before the main looper handles
        // what it posted; after idling, the count must still be 0.
        keeper.run();
        keeper.release();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, reports[0]);
    }

    @Test
    public void aTaskAddedAsTheLoaderPausesStillRuns() throws Exception {
        LoadingThread thread = new LoadingThread();
        CountDownLatch ran = new CountDownLatch(1);
        VideoRunnable task = new ThumbnailRunnable(video(1), 94, 68, 1) {
            @Override
            public void run() {
                ran.countDown();
            }
        };
        // Starts the thread and spins until it waits with a timeout, which is taken as waiting on
        // its empty queue.
        thread.start();
        while (thread.getState() != Thread.State.TIMED_WAITING) {
            Thread.sleep(1);
        }
        // As LoadingManager.pause marks it, while it waits on its queue.
        thread.toPauseState();
        // Adding a task after the pause mark must still lead to it running within 2 s.
        thread.addRunnable(task);
        boolean done = ran.await(2, TimeUnit.SECONDS);
        // Shut down before the assert, so the thread ends even when the task did not run.
        thread.toShutDown();
        assertTrue(done);
    }
}
