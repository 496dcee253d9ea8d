/*
 * Robolectric test that starts BgtViewer and checks that the first child of its content frame is a
 * visible TextView reading "Ad".
 */
package com.sylerex.BgtViewer;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BgtViewerTest {

    @Test
    public void opensAndShowsTheBanner() {
        BgtViewer activity = Robolectric.setupActivity(BgtViewer.class);
        View content = activity.findViewById(android.R.id.content);
        // The cast fails the test if the first child of the content view is not a TextView.
        TextView banner = (TextView) ((android.view.ViewGroup) content).getChildAt(0);
        assertEquals("Ad", banner.getText().toString());
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
