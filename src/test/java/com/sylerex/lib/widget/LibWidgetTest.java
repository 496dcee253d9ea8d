/*
 * Robolectric tests of Counter's lower bound, of FrameCounter's FPS text in a TextView, and of the
 * log lines written by two MemoryInfoUtil classes under one tag.
 */
package com.sylerex.lib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LibWidgetTest {

    @Test
    public void counterDecrementStopsAtZero() {
        // Three decrements from 2 must stop at 0 rather than reach -1, and an increment must then
        // give 1.
        Counter counter = new Counter(2);
        counter.decrement();
        counter.decrement();
        counter.decrement();
        assertEquals(0, counter.getCount());
        counter.increment();
        assertEquals(1, counter.getCount());
    }

    @Test
    public void frameCounterReportsFpsAfterMoreThanASecond() throws InterruptedException {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TextView tv = new TextView(activity);
        activity.setContentView(tv);
        FrameCounter counter = new FrameCounter();
        counter.start();
        // Eighty-nine counts, the sleep and a ninetieth count span between 1.05 and 3 seconds, so
        // the reported FPS must lie between 30 and about 85.7.
        for (int i = 0; i < 89; i++) {
            counter.count("1.5", tv);
        }
        // FrameCounter reads the wall clock
        Thread.sleep(1050);
        counter.count("1.5", tv);
        // Runs the tasks queued on the main looper, so a text update posted there is applied
        // before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        String text = tv.getText().toString();
        assertTrue(text, text.startsWith("FPS:") && text.endsWith(", Zoom : 1.5"));
        // The number between "FPS:" and the first comma.
        float fps = Float.parseFloat(text.substring(4, text.indexOf(',')));
        assertTrue(text, fps > 90 * 1000f / 3000 && fps <= 90 * 1000f / 1050);
        assertEquals("0", counter.toString());
    }

    @Test
    public void memoryInfoUtilsLogTheirFigures() {
        Context context = RuntimeEnvironment.getApplication();
        // Both classes log under the same tag, so clearing before each call keeps their lines
        // apart.
        ShadowLog.clear();
        MemoryInfoUtil.printMemoryStatus(context);
        List<ShadowLog.LogItem> widgetLogs = ShadowLog.getLogsForTag("MemoryInfoUtil");
        assertTrue(contains(widgetLogs, "Is low memory: false"));
        assertTrue(contains(widgetLogs, "Maximum memory may be used by Dalvik VM: "));

        ShadowLog.clear();
        com.sylerex.media.test.MemoryInfoUtil.printMemoryStatus(context);
        List<ShadowLog.LogItem> testLogs = ShadowLog.getLogsForTag("MemoryInfoUtil");
        assertTrue(contains(testLogs, "Total available memory on system: "));
        assertTrue(contains(testLogs, "Native heap size: "));
        // The test-package version must not log the low-memory line that the widget version
        // writes.
        assertFalse(contains(testLogs, "Is low memory"));
    }

    /**
     * Matches by prefix because these lines end with figures that vary from run to run.
     */
    private static boolean contains(List<ShadowLog.LogItem> logs, String text) {
        for (ShadowLog.LogItem item : logs) {
            if (item.msg.startsWith(text)) {
                return true;
            }
        }
        return false;
    }
}
