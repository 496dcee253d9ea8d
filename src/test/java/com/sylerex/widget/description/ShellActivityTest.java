/*
 * Builds a ShellActivity on the application context, attaches a set-up activity and checks that
 * starting activities, running on the UI thread, finding views and making dialog builders all
 * reach that activity. It then clears mActivityRef and checks that every call is dropped: no
 * activity is started on either context, the runnable does not run, and lookups return null.
 */
package com.sylerex.widget.description;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** ShellActivity hands activity calls to the attached activity while it lives. */
@RunWith(RobolectricTestRunner.class)
public class ShellActivityTest {
    @Test
    public void forwardsToTheActivityAndDropsOnceItIsGone() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        // A known id lets findViewById be checked through the shell.
        view.setId(42);
        activity.setContentView(view);
        ShellActivity shell = new ShellActivity(app);
        shell.attachActivity(activity);

        shell.startActivity(new Intent("a"));
        assertEquals("a", shadowOf(activity).getNextStartedActivity().getAction());
        shell.startActivityForResult(new Intent("b"), 7);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("b", started.intent.getAction());
        assertEquals(7, started.requestCode);
        final int[] runs = new int[1];
        // On the main thread the runnable runs at once, so the count is already 1.
        shell.runOnUiThread(() -> runs[0]++);
        assertEquals(1, runs[0]);
        assertSame(view, shell.findViewById(42));
        AlertDialog.Builder builder = shell.newAlertDialogBuilder();
        // The builder's context wraps the attached activity, not the application.
        assertSame(activity, ((ContextWrapper) builder.getContext()).getBaseContext());

        // Clearing the started-activity records here means the later null checks see only calls
        // made after the reference is gone.
        shadowOf(activity).clearNextStartedActivities();
        shell.mActivityRef.clear(); // what the collector does once the activity is gone
        shell.startActivity(new Intent("c"));
        shell.startActivityForResult(new Intent("d"), 8);
        shell.runOnUiThread(() -> runs[0]++);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Checks that nothing falls back to the application context once the activity is gone.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, runs[0]);
        assertNull(shell.findViewById(42));
        assertNull(shell.newAlertDialogBuilder());
    }
}
