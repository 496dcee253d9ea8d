/*
 * Covers assorted utilities: fixed-point easing toward a target, key frame stepping, point-in-rect
 * tests, bit maps loaded from a file or an int array, the frame timer and text bitmaps. ink gives
 * the bounding box of strong red pixels, so text placement can be measured. text builds a 64-high
 * red text bitmap at size 40 with the given width and alignment, optionally clipped with an
 * ellipsis.
 */
package com.sylerex.util;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.sylerex.opengles.MiniBgl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @Test
    public void valuesFramesRectsAndBitSetMaps() throws Exception {
        int step = MiniBgl.EGL_FixedFromFloat(0.25f);
        // The value moves by a quarter of the span between the first two arguments, toward the
        // first: 50 + 25 = 75, while 90 + 25 stops at 100; downward, 50 − 25 = 25, and 10 − 25
        // stops at 0.
        assertEquals(75, Util.GotoValue(100, 0, 50, step));
        assertEquals(100, Util.GotoValue(100, 0, 90, step));
        assertEquals(25, Util.GotoValue(0, 100, 50, step));
        assertEquals(0, Util.GotoValue(0, 100, 10, step));
        // One step toward the second argument: 5 goes to 4, and 1 goes to 2.
        assertEquals(4, Util.gotoKeyFrame(5, 3));
        assertEquals(2, Util.gotoKeyFrame(1, 3));
        // A point on the far corner counts as inside; one past it does not.
        assertTrue(Util.mouseDownInRect(10, 10, 0, 0, 10, 10));
        assertFalse(Util.mouseDownInRect(11, 5, 0, 0, 10, 10));

        // 10x10 bits at (100, 200); bit 23 is x 3, y 2.
        int[] words = {10, 10, 1 << 23, 0, 0, 0};
        // Six little-endian ints, 24 bytes: width, height, then the bits in rows, where bit 23 = 2
        // × 10 + 3.
        ByteBuffer b = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        for (int w : words) b.putInt(w);
        File file = mTmp.newFile();
        FileOutputStream out = new FileOutputStream(file);
        out.write(b.array());
        out.close();
        BitSetMap fromFile = new BitSetMap();
        assertTrue(Util.LoadBitSetMap(fromFile, file.getPath(), 100, 200));
        // A missing file returns false.
        assertFalse(Util.LoadBitSetMap(new BitSetMap(), file.getPath() + ".missing", 0, 0));
        BitSetMap fromMemory = new BitSetMap();
        assertTrue(Util.LoadBitSetMapFromMemory(fromMemory, words, 100, 200));
        for (BitSetMap m : new BitSetMap[] {fromFile, fromMemory}) {
            assertTrue(m.IsSetXY(103, 202));
            assertFalse(m.IsSetXY(104, 202));
            assertFalse(m.IsSetXY(3, 2));
        }
        // Sets every bit, so a point that was clear is now set.
        fromMemory.SetAll();
        assertTrue(fromMemory.IsSetXY(108, 200));
    }

    @Test
    public void bgtTimerMeasuresFramesAndFps() throws Exception {
        BgtTimer timer = new BgtTimer();
        timer.initTimer();
        for (int i = 0; i < 3; i++) timer.stepTimer();
        assertTrue(timer.sortTimer() < 1000);
        // Three steps within the first second report 0 frames a second.
        assertEquals(0, timer.GetTimerFPS());
        Thread.sleep(1050);
        long t = timer.sortTimer();
        assertTrue(t >= 1050 && t <= 2500);
        assertEquals(t / 1000f, timer.getTimerTimeInSec(), 0.0001f);
        // The rate is three frames over t milliseconds, within 1: for t 1050, 3000 / 1050 gives 2.
        assertEquals((int) (3000.0 / t), timer.GetTimerFPS(), 1);
    }

    /** {left, top, right, bottom} of the red pixels over half opaque. */
    private static int[] ink(Bitmap b) {
        // Starts inverted, so any ink pixel narrows it; with no ink it stays {width, height, -1,
        // -1}.
        int[] r = {b.getWidth(), b.getHeight(), -1, -1};
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (Color.alpha(b.getPixel(x, y)) > 128 && Color.red(b.getPixel(x, y)) > 128) {
                    r[0] = Math.min(r[0], x);
                    r[1] = Math.min(r[1], y);
                    r[2] = Math.max(r[2], x);
                    r[3] = Math.max(r[3], y);
                }
            }
        }
        return r;
    }

    private static int[] text(int w, TextBitmap.Align align, String s, boolean clip) {
        TextBitmapParam p = new TextBitmapParam(w, 64, 40, TextBitmap.Style.NORMAL, align, TextBitmap.VAlign.VCENTER, s);
        if (clip) p.setLineClip(TextBitmap.SingleLineClip.ELLIPSIS);
        p.setColor(Color.RED);
        return ink(TextBitmap.createTextBitmap(p));
    }

    @Test
    public void textBitmapAlignsAndClipsTheText() {
        int[] centred = text(300, TextBitmap.Align.CENTER, "Hi", false);
        // The centre of a 300x64 bitmap is (150, 32), allowing 3 px across and 4 px down.
        assertEquals(150, (centred[0] + centred[2]) / 2f, 3);
        assertEquals(32, (centred[1] + centred[3]) / 2f, 4);
        assertTrue(text(300, TextBitmap.Align.LEFT, "Hi", false)[0] <= 4);

        TextPaint paint = new TextPaint();
        paint.setTextSize(40);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        float m = paint.measureText("M");
        // Just wide enough for "MM…" plus half an M, measured with a bold paint at size 40.
        int w = (int) (paint.measureText("MM\u2026") + m / 2);
        // Ten M's left unclipped run into the last column, w − 1.
        assertEquals(w - 1, text(w, TextBitmap.Align.LEFT, "MMMMMMMMMM", false)[2]);
        int right = text(w, TextBitmap.Align.LEFT, "MMMMMMMMMM", true)[2];
        // With ellipsis clipping, the ink stops more than a third of an M short of the right edge.
        assertTrue(right > 0 && right < w - m / 3);
    }
}
