/*
 * Drives a_BeardActivity under Robolectric, reached the way a user reaches it. openEditor saves a
 * generated face photo to the cache, optionally stamps an EXIF orientation on it, and lets
 * a_MainActivity's pick flow start the editor. It then waits until the photo is shown and blemish
 * mode is selected. Each test acts through clicks and taps and calls idle() before reading pixels
 * from shown(). openEditor must therefore run first, because every helper reads the editor field
 * it sets.
 */
package com.evvemex.blemishremover;

import static com.evvemex.blemishremover.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evvemex.blemishremover.beautiface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The editor's jobs, on photos made here, opened as the main screen's picker opens them. */
@RunWith(RobolectricTestRunner.class)
public class BeardActivityTest {

    /**
     * Set only by openEditor and null until then. Each test builds its own editor.
     */
    private a_BeardActivity editor;

    /** Picks the photo on the main screen and opens the editor that its result starts. */
    private void openEditor(Bitmap photo, int orientation) throws Exception {
        // Every call writes to the same file name, so a later call replaces the earlier photo.
        File file = TestSupport.save(photo, new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg"));
        // For the normal orientation no tag is written, so the file keeps whatever tag, if any,
        // the save produced.
        if (orientation != ExifInterface.ORIENTATION_NORMAL) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            // saveAttributes rewrites the file. Without it the tag would change only in memory,
            // and the editor would read the photo unrotated.
            exif.saveAttributes();
        }
        a_MainActivity main = Robolectric.buildActivity(a_MainActivity.class).setup().get();
        main.findViewById(R.id.btn_pick).performClick();
        // Consumes the pick request from the shadow's queue, so the next getNextStartedActivity
        // sees only what the result leads to.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivers the result as if the gallery had returned this file's Uri. a_MainActivity
        // reacts by starting the editor.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(a_BeardActivity.class.getName(), open.getComponent().getClassName());
        // Builds the editor from the exact intent a_MainActivity started, so it gets the same data
        // and extras the app would pass.
        editor = Robolectric.buildActivity(a_BeardActivity.class, open).setup().get();
        // Blemish mode is selected by itself half a second after the start.
        waitFor(() -> mainImage().getDrawable() != null && text(R.id.headertext).equals(editor.getString(R.string.remove_blemish)));
    }

    private ImageView mainImage() {
        return (ImageView) editor.findViewById(R.id.main_img);
    }

    private View lay(int id) {
        return editor.findViewById(id);
    }

    /**
     * Casts to BitmapDrawable, so it throws ClassCastException if the image view ever shows
     * another drawable type. The bitmap returned is the one on screen, not a copy.
     */
    private Bitmap shown() {
        return ((BitmapDrawable) mainImage().getDrawable()).getBitmap();
    }

    private String text(int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    /**
     * Polls until img_layer_disable is GONE. The tests treat that as the end of a running job, so
     * reading pixels earlier could see a half-done state.
     */
    private void idle() {
        waitFor(() -> lay(R.id.img_layer_disable).getVisibility() == View.GONE);
    }

    /** The darkest pixel of the photo: the centre of a spot. */
    private static int[] darkest(Bitmap bitmap) {
        // Returns null only for a bitmap with no pixels.
        int[] best = null;
        int min = Integer.MAX_VALUE;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                int sum = Color.red(c) + Color.green(c) + Color.blue(c);
                // The strict comparison keeps the first pixel on ties, in row-major order. For
                // example, a pixel of (10, 10, 10) sums to 30 and beats one of (200, 180, 160),
                // which sums to 540.
                if (sum < min) {
                    min = sum;
                    best = new int[]{x, y};
                }
            }
        }
        return best;
    }

    private static boolean isDark(int color) {
        // Only the red channel decides. A red of 120 counts as dark and 200 does not.
        return Color.red(color) < 160;
    }

    @Test
    public void importsUprightAndFitted() throws Exception {
        // A landscape photo whose EXIF says it was taken turned by 90 degrees.
        openEditor(TestSupport.face(400, 300, new int[0][]), ExifInterface.ORIENTATION_ROTATE_90);
        Bitmap bitmap = shown();
        assertTrue("turned upright", bitmap.getHeight() > bitmap.getWidth());
        // Fitted within the centre area and touching it on one side means the scale keeps the
        // aspect ratio and no side overflows.
        assertTrue(bitmap.getWidth() <= a_MainActivity.centerRelWidth && bitmap.getHeight() <= a_MainActivity.centerRelHeight);
        assertTrue("fills one side", bitmap.getWidth() == a_MainActivity.centerRelWidth || bitmap.getHeight() == a_MainActivity.centerRelHeight);
        assertEquals(bitmap.getWidth(), lay(R.id.main_rel).getWidth());
        View photo = lay(R.id.main_rel);
        // The left margin must equal the right margin within 1 px, since the third argument of
        // this assertEquals is the allowed delta.
        assertEquals("centred", ((View) photo.getParent()).getWidth() - photo.getRight(), photo.getLeft(), 1);

        // A file that is no photo closes the editor with a message.
        File notPhoto = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.jpg");
        java.nio.file.Files.write(notPhoto.toPath(), "not a photo".getBytes());
        // Opens the editor directly with the file's Uri, skipping the main screen, because only
        // the import failure is under test.
        a_BeardActivity failed = Robolectric.buildActivity(a_BeardActivity.class, new Intent().setData(Uri.fromFile(notPhoto))).setup().get();
        waitFor(failed::isFinishing);
        assertEquals(failed.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapHealsSpotAndUndoRedoReplay() throws Exception {
        // A 300 by 400 face with two spots, at (120, 150) and (180, 250).
        openEditor(TestSupport.face(300, 400, new int[][]{{120, 150}, {180, 250}}), ExifInterface.ORIENTATION_NORMAL);
        // A separate immutable copy keeps the pixels as they were before the tap, whatever later
        // happens to the shown bitmap.
        Bitmap before = shown().copy(Bitmap.Config.ARGB_8888, false);
        int[] first = darkest(before);

        TestSupport.tap(editor, mainImage(), first[0], first[1]);
        idle();
        Bitmap after = shown();
        assertFalse("the spot is healed", isDark(after.getPixel(first[0], first[1])));
        // The point 20 px to the right must be untouched, so the default brush has to reach less
        // than 20 px from the tap.
        assertEquals("outside the brush nothing changes", before.getPixel(first[0] + 20, first[1]), after.getPixel(first[0] + 20, first[1]));
        // With the first spot healed, the darkest pixel is now the centre of the other spot.
        int[] second = darkest(after);
        TestSupport.tap(editor, mainImage(), second[0], second[1]);
        idle();
        assertFalse(isDark(shown().getPixel(second[0], second[1])));
        assertEquals("2", text(R.id.txt_undo));

        editor.findViewById(R.id.btn_undo).performClick();
        idle();
        assertEquals("1", text(R.id.txt_undo));
        assertEquals("1", text(R.id.txt_redo));
        assertTrue("the second spot is back", isDark(shown().getPixel(second[0], second[1])));
        assertFalse(isDark(shown().getPixel(first[0], first[1])));
        // Undoes the first tap. The third undo then finds nothing left, so it only shows the
        // no_action toast and starts no job.
        editor.findViewById(R.id.btn_undo).performClick();
        idle();
        editor.findViewById(R.id.btn_undo).performClick();
        assertEquals(editor.getString(R.string.no_action), ShadowToast.getTextOfLatestToast());
        assertTrue(isDark(shown().getPixel(first[0], first[1])));

        editor.findViewById(R.id.btn_redo).performClick();
        idle();
        editor.findViewById(R.id.btn_redo).performClick();
        idle();
        assertEquals("2", text(R.id.txt_undo));
        assertEquals("0", text(R.id.txt_redo));
        assertFalse(isDark(shown().getPixel(second[0], second[1])));
        // Clears the earlier no_action toast, so the next assertion can pass only if the final
        // redo shows it again.
        ShadowToast.reset();
        editor.findViewById(R.id.btn_redo).performClick();
        assertEquals(editor.getString(R.string.no_action), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Selects the four brushes in turn and taps striped skin at x = 60, 100, 140 and 180 on row
     * 200. Each tap measures how many columns to the right of x changed. That reach must grow
     * strictly from brush to brush. Because previous starts at 0, brush 1 must change at least one
     * column.
     */
    @Test
    public void fourBrushesHealFourSizes() throws Exception {
        openEditor(TestSupport.face(300, 400, new int[0][]), ExifInterface.ORIENTATION_NORMAL);
        int[] circles = {R.id.circle1, R.id.circle2, R.id.circle3, R.id.circle4};
        int previous = 0;
        for (int i = 0; i < circles.length; i++) {
            editor.findViewById(circles[i]).performClick();
            // Copied anew for each brush, because the earlier taps already changed the shown
            // photo.
            Bitmap before = shown().copy(Bitmap.Config.ARGB_8888, false);
            // Each tap on the striped skin flattens the stripes within the brush only.
            int x = 60 + 40 * i, y = 200;
            TestSupport.tap(editor, mainImage(), x, y);
            idle();
            int reach = 0;
            // Counts columns until the first unchanged one. The bound keeps x + reach + 1 inside
            // the bitmap; for example, at x = 180 on a 300 wide photo the count stops at 119 even
            // if every column changed.
            while (x + reach + 1 < before.getWidth() && reachChanged(before, shown(), x + reach + 1, y)) {
                reach++;
            }
            assertTrue("brush " + (i + 1) + " heals wider than brush " + i, reach > previous);
            previous = reach;
        }
    }

    // Whether any pixel of the column at x, within 3 rows of y, changed.
    private static boolean reachChanged(Bitmap before, Bitmap after, int x, int y) {
        // Reads rows y - 3 to y + 3, so y must be at least 3 rows away from the top and bottom
        // edges.
        for (int dy = -3; dy <= 3; dy++) {
            if (before.getPixel(x, y + dy) != after.getPixel(x, y + dy)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void smoothingOnReleaseChangesSkinOnlyAndCompareShowsOriginal() throws Exception {
        openEditor(TestSupport.face(300, 400, new int[0][]), ExifInterface.ORIENTATION_NORMAL);
        Bitmap before = shown().copy(Bitmap.Config.ARGB_8888, false);
        editor.findViewById(R.id.txt_skin_smooth).performClick();
        idle();
        assertEquals(View.VISIBLE, lay(R.id.lay_seekbar).getVisibility());
        // Switching to skin smoothing hides the undo button, which belongs to blemish mode.
        assertFalse("undo is a blemish tool", lay(R.id.btn_undo).isShown());

        SeekBar seekBar = (SeekBar) editor.findViewById(R.id.saseek);
        // Pressing 2 px from the right end puts the thumb near the maximum. The release at the
        // same spot is what starts the smoothing.
        TestSupport.touch(editor, seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth() - 2, seekBar.getHeight() / 2f);
        TestSupport.touch(editor, seekBar, MotionEvent.ACTION_UP, seekBar.getWidth() - 2, seekBar.getHeight() / 2f);
        assertTrue(seekBar.getProgress() > 90);
        idle();
        Bitmap after = shown();
        int cx = after.getWidth() / 2, cy = after.getHeight() / 2;
        assertNotEquals("skin is smoothed", before.getPixel(cx, cy), after.getPixel(cx, cy));
        // The corner pixel (2, 2) is background, which smoothing must leave as it is.
        assertEquals("the background stays", before.getPixel(2, 2), after.getPixel(2, 2));

        View compare = editor.findViewById(R.id.compare);
        TestSupport.touch(editor, compare, MotionEvent.ACTION_DOWN, 5, 5);
        // assertSame requires the very object held in a_BeardActivity.orgBit while the button is
        // pressed, not just equal pixels.
        assertSame(a_BeardActivity.orgBit, shown());
        TestSupport.touch(editor, compare, MotionEvent.ACTION_UP, 5, 5);
        // On release the view must go back to the same bitmap instance it showed before the press.
        assertSame(after, shown());
    }

    @Test
    public void photoWithoutSkinWarnsAndBlocksSmoothing() throws Exception {
        // A photo of background colour only, so no skin can be found.
        Bitmap noSkin = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        noSkin.eraseColor(TestSupport.BACKGROUND);
        openEditor(noSkin, ExifInterface.ORIENTATION_NORMAL);
        // The warning toast comes on opening, before any tool is picked.
        assertEquals(editor.getString(R.string.face_err_warnn), ShadowToast.getTextOfLatestToast());

        editor.findViewById(R.id.txt_skin_smooth).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(editor.getString(R.string.face_err_title), shadowOf(dialog).getTitle().toString());
        // The dialog replaces the smoothing tool, so the seek bar stays hidden.
        assertEquals(View.GONE, lay(R.id.lay_seekbar).getVisibility());
    }
}
