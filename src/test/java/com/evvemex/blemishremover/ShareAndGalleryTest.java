/*
 * Tests the share screen as it opens after a save, and the My photos gallery. Photos are generated
 * and written into DCIM/Blemish Remover with chosen modification times. shareAfterSave passes the
 * file path and the fromBeardActivity flag the way a save would. offline() removes the active
 * network, so the same screens can be checked without a connection.
 */
package com.evvemex.blemishremover;

import static com.evvemex.blemishremover.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvemex.blemishremover.beautiface.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The share screen after a save, and My photos, on files made here. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndGalleryTest {

    private File folder;

    @Before
    public void setUp() {
        // The folder the gallery lists. Every photo() call writes into it.
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Blemish Remover");
    }

    private File photo(String name, long modified) throws Exception {
        File file = TestSupport.save(TestSupport.face(60, 80, new int[0][]), new File(folder, name));
        // Sets the time the gallery sorts by. A larger value is listed earlier.
        file.setLastModified(modified);
        return file;
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app sees itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private ActivityController<a_ShareImageActivity> shareAfterSave(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), a_ShareImageActivity.class)
                .putExtra("uri", file.getAbsolutePath()).putExtra("fromBeardActivity", true);
        return Robolectric.buildActivity(a_ShareImageActivity.class, intent).setup();
    }

    @Test
    public void shareSendsTheFileThroughAChooser() throws Exception {
        File file = photo("a.jpg", 1000);
        a_ShareImageActivity share = shareAfterSave(file).get();
        assertEquals(share.getString(R.string.saved) + " " + file.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertNotNull(((android.widget.ImageView) share.findViewById(R.id.image)).getDrawable());

        share.findViewById(R.id.btn_share).performClick();
        // The chooser starts some time after the click, so the test polls with peek before taking
        // the intent.
        waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The share text must carry the app's package name, and the stream must be the saved
        // file's Uri.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(share.getPackageName()));
    }

    @Test
    public void homeClearsBackToMainAndBackCloses() throws Exception {
        a_ShareImageActivity share = shareAfterSave(photo("a.jpg", 1000)).get();
        share.findViewById(R.id.btn_home).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(a_MainActivity.class.getName(), home.getComponent().getClassName());
        // The flags must be exactly CLEAR_TOP and SINGLE_TOP with nothing else, so the existing
        // main screen is reused and the screens above it are cleared.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
        assertTrue(share.isFinishing());

        a_ShareImageActivity other = shareAfterSave(photo("b.jpg", 2000)).get();
        other.findViewById(R.id.btn_back).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void removeWatermarkRewritesTheFileFromBit() throws Exception {
        File file = photo("a.jpg", 1000);
        // A 60 by 80 all-green bitmap, the same size as the saved photo. The test expects it to
        // overwrite the file.
        a_StickerTextActivity.bit = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        a_StickerTextActivity.bit.eraseColor(Color.GREEN);
        ActivityController<a_ShareImageActivity> controller = shareAfterSave(file);
        a_ShareImageActivity share = controller.get();

        share.findViewById(R.id.btn_remove_watermark).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.no_thanks).performClick();
        assertFalse(dialog.isShowing());
        // The file still holds the face, whose red at the centre pixel (30, 40) is above 100.
        assertTrue("No thanks leaves the file", Color.red(BitmapFactory.decodeFile(file.getPath()).getPixel(30, 40)) > 100);

        share.findViewById(R.id.btn_remove_watermark).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.watch_ad).performClick();
        // After watch_ad the file is rewritten from a_StickerTextActivity.bit, so its centre turns
        // green.
        waitFor(() -> Color.green(BitmapFactory.decodeFile(file.getPath()).getPixel(30, 40)) > 250);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The dialog comes back once on the next resume.
        controller.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.watch_ad) != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Once dismissed, the dialog stays closed on a second resume.
        controller.pause().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With no bitmap to write, the file is left whole.
        a_StickerTextActivity.bit = null;
        share.findViewById(R.id.btn_remove_watermark).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.watch_ad).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // With bit null the file must still decode as an image.
        assertNotNull(BitmapFactory.decodeFile(file.getPath()));
    }

    @Test
    public void bannerFallsBackOnlineAndAsksForNoneOffline() throws Exception {
        a_ShareImageActivity share = shareAfterSave(photo("a.jpg", 1000)).get();
        LinearLayout banner = (LinearLayout) share.findViewById(R.id.r_layout);
        // Online, the banner holder ends up with two children, the second an AdView.
        waitFor(() -> banner.getChildCount() == 2);
        assertTrue(banner.getChildAt(1) instanceof com.google.android.gms.ads.AdView);

        offline();
        a_ShareImageActivity offline = shareAfterSave(photo("b.jpg", 2000)).get();
        // Offline, no banner is added at all.
        assertEquals(0, ((LinearLayout) offline.findViewById(R.id.r_layout)).getChildCount());
    }

    private a_GalleryActivity gallery() {
        return Robolectric.buildActivity(a_GalleryActivity.class).setup().get();
    }

    @Test
    public void galleryListsNewestFirstOrSaysNoPictures() throws Exception {
        // Checked before any photo is written, so the empty-folder text shows.
        assertEquals(View.VISIBLE, gallery().findViewById(R.id.txt_nopics).getVisibility());

        File old = photo("old.jpg", 1000000);
        File newest = photo("new.jpg", 3000000);
        File middle = photo("mid.jpeg", 2000000);
        // The .png file is skipped while .jpeg counts, so three photos are listed.
        TestSupport.save(TestSupport.face(10, 10, new int[0][]), new File(folder, "skip.png"));
        a_GalleryActivity gallery = gallery();
        GridView grid = (GridView) gallery.findViewById(R.id.gallery_grid);
        assertEquals(View.GONE, gallery.findViewById(R.id.txt_nopics).getVisibility());
        // Items are listed by modification time, newest first: new (3000000), mid (2000000), old
        // (1000000).
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(Uri.fromFile(newest), grid.getAdapter().getItem(0));
        assertEquals(Uri.fromFile(middle), grid.getAdapter().getItem(1));
        assertEquals(Uri.fromFile(old), grid.getAdapter().getItem(2));
    }

    @Test
    public void galleryTapOpensShareOnlineAndOffline() throws Exception {
        File file = photo("a.jpg", 1000);
        a_GalleryActivity gallery = gallery();
        GridView grid = (GridView) gallery.findViewById(R.id.gallery_grid);
        // Online the tap waits for the interstitial, whose stand-in fails to load; a second tap
        // meanwhile opens no second share screen.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(gallery).peekNextStartedActivity() != null);
        Intent open = shadowOf(gallery).getNextStartedActivity();
        Intent again = shadowOf(gallery).getNextStartedActivity();
        assertTrue(again == null || !again.hasExtra("fromGallery"));
        assertEquals(a_ShareImageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), open.getStringExtra("uri"));
        assertTrue(open.getBooleanExtra("fromGallery", false));
        a_ShareImageActivity share = Robolectric.buildActivity(a_ShareImageActivity.class, open).setup().get();
        // A share screen opened from the gallery hides the watermark option.
        assertEquals(View.GONE, share.findViewById(R.id.remove_watermark_lay).getVisibility());

        offline();
        // Offline the tap opens the share screen at once, with no waiting.
        grid.performItemClick(null, 0, 0);
        assertEquals(file.getAbsolutePath(), shadowOf(gallery).getNextStartedActivity().getStringExtra("uri"));
    }

    @Test
    public void longPressOpensDeletesOrCancels() throws Exception {
        File first = photo("a.jpg", 1000000);
        File second = photo("b.jpg", 2000000);
        a_GalleryActivity gallery = gallery();
        GridView grid = (GridView) gallery.findViewById(R.id.gallery_grid);

        // Long press opens a dialog with open, cancel and delete. Open must be white to be
        // readable.
        TextView open = (TextView) longPress(grid, 0).findViewById(R.id.open);
        assertEquals("readable on the dark dialog", gallery.getColor(R.color.color_white), open.getCurrentTextColor());
        open.performClick();
        // Position 0 holds b.jpg, the newer of the two files.
        assertEquals(second.getAbsolutePath(), shadowOf(gallery).getNextStartedActivity().getStringExtra("uri"));
        Dialog cancel = longPress(grid, 0);
        cancel.findViewById(R.id.cancel).performClick();
        assertFalse(cancel.isShowing());

        longPress(grid, 0).findViewById(R.id.delete).performClick();
        assertFalse(second.exists());
        // After a successful delete the list drops the item, and the empty-folder text stays
        // hidden while one photo is left.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(View.GONE, gallery.findViewById(R.id.txt_nopics).getVisibility());

        // A file gone from elsewhere can't be deleted: the error toast, and it stays listed.
        first.delete();
        longPress(grid, 0).findViewById(R.id.delete).performClick();
        assertEquals(gallery.getString(R.string.del_error_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid.getAdapter().getCount());

        // Writing the file back lets the same list entry be deleted. That empties the list and
        // brings back the no-pictures text.
        TestSupport.save(TestSupport.face(60, 80, new int[0][]), first);
        longPress(grid, 0).findViewById(R.id.delete).performClick();
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.txt_nopics).getVisibility());
    }

    private static Dialog longPress(GridView grid, int position) {
        // Calls the long-click listener directly with the child view at the position. The dialog
        // it opens is then the latest one.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, 0);
        return ShadowDialog.getLatestDialog();
    }
}
