/*
 * Opens ShowErrorActivity as a caller would, through ShowErrorActivity.show on a plain activity,
 * then builds it from the intent that caller started for a result. Each test sets screen
 * qualifiers and tells which layout was inflated from the text size of the content view.
 */
package com.sylerex.videoviewer3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The three layouts tell apart by their text size: 26 (1280), 22 (1024), 18 (others). */
@RunWith(RobolectricTestRunner.class)
public class ShowErrorActivityTest {

    /**
     * Captures the intent that show started for a result and sets ShowErrorActivity up from it, so
     * the title and message arrive as the caller passed them.
     */
    private static ActivityController<ShowErrorActivity> open(String message) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ShowErrorActivity.show(caller, "title", message, true);
        return Robolectric.buildActivity(ShowErrorActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup();
    }

    private static TextView content(Activity activity) {
        return (TextView) activity.findViewById(R.id.content);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void picksTheExLayoutFor1280() {
        assertEquals(26f, content(open("m").get()).getTextSize(), 0.01f);
    }

    @Test
    @Config(qualifiers = "w1024dp-h600dp-land")
    public void picksTheDialogLayoutFor1024AndKeepsTheMessageOnRotation() {
        ActivityController<ShowErrorActivity> controller = open("broken file");
        ShowErrorActivity activity = controller.get();
        TextView before = content(activity);
        assertEquals(22f, before.getTextSize(), 0.01f);

        // Rotates to portrait at the same size class: the activity instance stays, but its content
        // view is a new one that again uses the 22 size and keeps the message.
        RuntimeEnvironment.setQualifiers("w600dp-h1024dp-port");
        controller.configurationChange();
        assertSame(activity, controller.get());
        TextView after = content(activity);
        assertNotSame(before, after);
        assertEquals(22f, after.getTextSize(), 0.01f);
        assertEquals("broken file", after.getText().toString());
    }

    @Test
    public void picksTheNormalLayoutOtherwiseAndLeaveCloses() {
        ShowErrorActivity activity = open("m").get();
        assertEquals(18f, content(activity).getTextSize(), 0.01f);
        activity.findViewById(R.id.lvl_leave).performClick();
        assertTrue(activity.isFinishing());
    }
}
