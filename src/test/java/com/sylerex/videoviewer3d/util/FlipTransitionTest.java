/*
 * Builds BGLVideoObjects and turn frames from .b3d model files in one BGLWorld and checks how
 * their textures follow the group name, the bitmaps given and the unsupported flag. It then runs a
 * FlipTransition over five frames, polling control until it reports the flip done.
 */
package com.sylerex.videoviewer3d.util;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.sylerex.minibgl.util.*;
import com.sylerex.opengles.*;
import com.sylerex.widget.viewer.Item;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlipTransitionTest {
    private final BGLWorld mWorld = new BGLWorld(true);

    private static int height(BGLObject o, String material) {
        return o.getMaterialByName(material).getTexture().getHeight();
    }

    /**
     * Reads visibility from MiniBgl: 1 when shown, 0 when hidden.
     */
    private static int shown(BGLObject o) {
        BglInt v = new BglInt();
        MiniBgl.bglGetObjectVisibility(o, v);
        return v.getValue();
    }

    @Test
    public void videoObjectTexturesAndTheFlipShowingItsFramesInTurn() throws Exception {
        // A title tile with a group name gets a 128-high texture on its icon part and counts as
        // loaded at once.
        BGLVideoObject title = new BGLVideoObject(mWorld, "4video.b3d", true);
        title.setGroupName("Movies");
        assertEquals(128, height(title.getObjectByName("icon01"), "video"));
        assertTrue(title.getLoaded());
        BGLVideoObject video = new BGLVideoObject(mWorld, "4video.b3d", true);
        // A tile named "dummy" is not loaded, and restoreResource leaves it unloaded with a
        // 128-high texture.
        video.setGroupName("dummy");
        assertFalse(video.getLoaded());
        video.restoreResource();
        assertFalse(video.getLoaded());
        assertEquals(128, height(video, "video"));
        video.setGroupName(null);
        // A video bitmap 54 high gives a texture 54 high, and a text bitmap 32 high gives a word
        // texture 32 high; with both set, the tile counts as loaded.
        video.setBitmap(Bitmap.createBitmap(96, 54, Bitmap.Config.RGB_565));
        assertEquals(54, height(video, "video"));
        video.setTextBitmap(Bitmap.createBitmap(256, 32, Bitmap.Config.ARGB_8888));
        assertEquals(32, height(video, "word"));
        assertTrue(video.getLoaded());
        // restoreResource puts back the 128-high texture and clears the unsupported flag.
        video.setIsUnsupportFormat(true);
        video.restoreResource();
        assertEquals(128, height(video, "video"));
        assertFalse(video.IsUnSupportFormat());

        Item item = new Item();
        item.mB3D = video;
        ArrayList<BGLObject> frames = new ArrayList<BGLObject>();
        // Five frames are loaded, from TURN00.B3D to TURN04.B3D.
        for (int i = 0; i < 5; i++) frames.add(new BGLObject(mWorld, "TURN0" + i + ".B3D", false));
        FlipTransition flip = new FlipTransition();
        flip.addObject(frames);
        BglCamera c = new BglCamera();
        // The camera sits at z -10, in fixed point, and the view is 800 by 480.
        c.m_From.setZ(MiniBgl.EGL_FixedFromFloat(-10));
        // Starting the flip hides the tapped tile and gives the turn part of frame 3 a 128-high
        // video texture.
        flip.start(new BGLCamera(c, 800, 480), item);
        assertEquals(0, shown(video));
        assertEquals(128, height(frames.get(3).getObjectByName("turn"), "video"));

        long start = System.currentTimeMillis();
        // Polls control every 40 ms until it returns true. Each pass finds the first visible
        // frame, which must never go back to an earlier one.
        for (int last = 0; !flip.control(); Thread.sleep(40)) {
            int now = 0;
            while (shown(frames.get(now)) == 0) now++;
            assertTrue(now >= last);
            last = now;
        }
        // The flip must take at least 750 ms.
        assertTrue(System.currentTimeMillis() - start >= 750);
        // It ends on frame 4, shown with frame 3 hidden, and frame 4's z is 2.621 units nearer
        // than the camera's -10 once the fixed-point value is divided by 65536.
        assertEquals(0, shown(frames.get(3)));
        assertEquals(1, shown(frames.get(4)));
        assertEquals(-10 + 2.621f, frames.get(4).getPosition(1).getZ() / 65536f, 0.001f);
    }
}
