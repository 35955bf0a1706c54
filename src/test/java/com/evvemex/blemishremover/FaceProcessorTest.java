/*
 * Calls a_FaceProcessor directly on a 100 by 120 generated face with spots at (40, 60) and (50,
 * 60), rebuilt before each test. setMask must run before smoothing or undo replay can act on skin.
 * The last setMask call decides the mask the next calls use. pixels() flattens a bitmap row by
 * row, so index i is the point (i % 100, i / 100).
 */
package com.evvemex.blemishremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** The face processor's rules that the editor's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class FaceProcessorTest {

    /**
     * JUnit makes a new test instance for each test, so each test starts with a fresh processor
     * and no mask left over from another test.
     */
    private final a_FaceProcessor processor = new a_FaceProcessor();
    private Bitmap face;

    @Before
    public void setUp() {
        face = TestSupport.face(100, 120, new int[][]{{40, 60}, {50, 60}});
    }

    private int setMask(Bitmap bitmap) {
        // Passes a mutable copy as the second bitmap, and 50, 60 as the centre of the 100 by 120
        // photo. The int it returns is the status the first test checks.
        return processor.setFaceMask(bitmap, bitmap.copy(Bitmap.Config.ARGB_8888, true), 50, 60, bitmap.getWidth(), bitmap.getHeight());
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void faceMaskStatusIsSkinWidthOrNegativeWithoutFace() {
        int status = setMask(face);
        // Allows 4 px either side of the face's 70 px width.
        assertTrue("about the face's 70 px width: " + status, status >= 66 && status <= 74);

        Bitmap noSkin = Bitmap.createBitmap(100, 120, Bitmap.Config.ARGB_8888);
        noSkin.eraseColor(TestSupport.BACKGROUND);
        assertTrue(setMask(noSkin) < 0);
        // Without a mask smoothing leaves the photo as it is.
        Bitmap dst = Bitmap.createBitmap(100, 120, Bitmap.Config.ARGB_8888);
        // The last setMask call, on the skinless photo, failed. The output must therefore equal
        // the input pixel for pixel.
        processor.applySkinSmoothning(face, dst, 100);
        assertTrue(Arrays.equals(pixels(face), pixels(dst)));
    }

    @Test
    public void removeBlemishChangesOnlyTheDisc() {
        Bitmap dst = face.copy(Bitmap.Config.ARGB_8888, true);
        // Source and destination are the same bitmap, with a brush radius of 4.
        processor.removeBlemish(dst, dst, 40, 60, 4);
        assertTrue("the spot takes the skin around it", android.graphics.Color.red(dst.getPixel(40, 60)) >= 200);
        int[] before = pixels(face), after = pixels(dst);
        for (int i = 0; i < before.length; i++) {
            int dx = i % 100 - 40, dy = i / 100 - 60;
            // Checks only pixels outside the radius 4 disc, that is, squared distance above 16.
            // For example, i = 6045 is (45, 60): dx = 5 gives 25, so it must be unchanged.
            if (dx * dx + dy * dy > 16) {
                assertEquals("pixel " + i, before[i], after[i]);
            }
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void removeBlemishOutsideThePhotoThrows() {
        // x = 100 is one past the last column of the 100 px wide photo.
        processor.removeBlemish(face, face.copy(Bitmap.Config.ARGB_8888, true), 100, 10, 5);
    }

    @Test
    public void undoRedoReplaysFromTheOriginalInOrder() {
        setMask(face);
        Point a = new Point(40, 60), b = new Point(50, 60);
        Bitmap expected = face.copy(Bitmap.Config.ARGB_8888, true);
        processor.removeBlemish(expected, expected, a.x, a.y, 4);
        processor.removeBlemish(expected, expected, b.x, b.y, 8);

        Bitmap dst = face.copy(Bitmap.Config.ARGB_8888, true);
        // Erased to transparent, so the test can pass only if the replay rewrites every pixel from
        // the original rather than building on the destination.
        dst.eraseColor(0);
        processor.performUndoRedo(Arrays.asList(a, b), Arrays.asList(4, 8), dst, 0, true);
        assertTrue(Arrays.equals(pixels(expected), pixels(dst)));

        Bitmap reversed = face.copy(Bitmap.Config.ARGB_8888, true);
        processor.performUndoRedo(Arrays.asList(b, a), Arrays.asList(8, 4), reversed, 0, true);
        // Replaying the same two taps in the opposite order gives different pixels, so both the
        // order and each tap's own size are kept.
        assertFalse("each tap keeps its own brush, in order", Arrays.equals(pixels(expected), pixels(reversed)));

        processor.performUndoRedo(Collections.emptyList(), Collections.emptyList(), dst, 0, false);
        assertTrue("no taps: the original", Arrays.equals(pixels(face), pixels(dst)));
    }

    @Test
    public void smoothingGrowsWithProgressOnSkinOnly() {
        setMask(face);
        Bitmap none = Bitmap.createBitmap(100, 120, Bitmap.Config.ARGB_8888);
        processor.applySkinSmoothning(face, none, 0);
        assertTrue("progress 0 leaves the photo", Arrays.equals(pixels(face), pixels(none)));

        Bitmap half = Bitmap.createBitmap(100, 120, Bitmap.Config.ARGB_8888);
        Bitmap full = Bitmap.createBitmap(100, 120, Bitmap.Config.ARGB_8888);
        processor.applySkinSmoothning(face, half, 50);
        processor.applySkinSmoothning(face, full, 100);
        // (50, 40) lies on a stripe of the skin. Its red value must move further from the original
        // at progress 100 than at 50.
        int stripe = face.getPixel(50, 40);
        assertTrue(Math.abs(android.graphics.Color.red(full.getPixel(50, 40)) - android.graphics.Color.red(stripe))
                > Math.abs(android.graphics.Color.red(half.getPixel(50, 40)) - android.graphics.Color.red(stripe)));
        assertEquals("background stays", face.getPixel(2, 2), full.getPixel(2, 2));
    }
}
