/*
 * Tests a minimal CellWidget subclass whose handlers log which thread they run on. The worker
 * handler posts a UI message numbered what + 1, so one postMessage produces two log entries: one
 * from the worker thread and one from the main looper. Calling onWidgetCreated again ends the
 * earlier handler thread, and onWidgetRemoved ends the current one, after which posted messages
 * are dropped.
 */
package com.sylerex.widget.description;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A cell widget's worker thread, and UI messages on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class CellWidgetTest {
    static class Cell extends CellWidget {
        /**
         * A blocking queue because the worker thread writes while the test thread waits with poll
         * timeouts.
         */
        final LinkedBlockingQueue<String> mLog = new LinkedBlockingQueue<String>();

        Cell(Context context) {
            super(context);
        }

        /**
         * A 1x1 span and layout id 0 are fixed values that are enough to build and run the widget
         * here.
         */
        public int getCellSpanX() {
            return 1;
        }

        public int getCellSpanY() {
            return 1;
        }

        public int getLayoutId() {
            return 0;
        }

        protected void handleWidgetMessage(Message msg) {
            // Posts before logging, so message 2 is already queued on the main looper when entry 1
            // shows up.
            postUiMessage(msg.what + 1, null);
            mLog.add(msg.what + " " + Thread.currentThread().getName());
        }

        protected void handleUiWidgetMessage(Message msg) {
            mLog.add(msg.what + (Looper.myLooper() == Looper.getMainLooper() ? " main" : " other"));
        }
    }

    @Test
    public void messagesRunOnTheWorkerThreadUntilRemoved() throws Exception {
        Cell cell = new Cell(RuntimeEnvironment.getApplication());
        // The second create replaces the handler thread, and the first thread must finish within
        // the 5-second join.
        cell.onWidgetCreated(null);
        HandlerThread first = cell.mHandlerThread;
        cell.onWidgetCreated(null);
        first.join(5000);
        assertFalse(first.isAlive());
        cell.postMessage(1, null);
        // The worker thread is named after the widget's class. The poll waits up to 5 seconds for
        // it.
        assertEquals("1 " + Cell.class.getName(), cell.mLog.poll(5, TimeUnit.SECONDS));
        // The UI message stays queued on the paused main looper until idle() runs it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 main", cell.mLog.poll());

        cell.onWidgetRemoved();
        cell.mHandlerThread.join(5000);
        assertFalse(cell.mHandlerThread.isAlive());
        // After removal, message 3 reaches neither thread, so the log stays empty.
        cell.postMessage(3, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cell.mLog.isEmpty());
    }
}
