/*
 * Drives the sticker screen: each test sets a face photo as the static editor bitmap or arrives
 * from the editor, adds stickers by clicking cells of the sticker grid, and takes each new sticker
 * as the last child of main_rel. Touches are sent through the activity, so they reach the stickers
 * and their handle children as real input would. The tests check saving with a watermark, moving,
 * two-finger turning, resizing, flipping and deleting, the hue, alpha and filter calls, and
 * copying a sticker's state through a_ComponentInfo, including scaling it with optimize.
 */
package com.evvemex.blemishremover;

import static com.evvemex.blemishremover.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvemex.blemishremover.beautiface.R;
import com.evvemex.demo.view.a_ComponentInfo;
import com.evvemex.demo.view.a_ResizableStickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Stickers over the edited photo, their handles, their own calls, and saving with a watermark. */
@RunWith(RobolectricTestRunner.class)
public class StickerTextActivityTest {

    /**
     * The sticker screen under test, set by open; the helpers below all read it.
     */
    private a_StickerTextActivity screen;

    private void open(Intent intent) {
        screen = Robolectric.buildActivity(a_StickerTextActivity.class, intent).setup().get();
    }

    /**
     * Works only after the grid has laid out the cell at that position; otherwise
     * findViewHolderForAdapterPosition returns null and the click throws. The new sticker is taken
     * as the last child of the photo layout, and the wait ensures it has been measured before use.
     */
    private a_ResizableStickerView addSticker(int position) {
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.sticker_grid);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageView1).performClick();
        RelativeLayout photo = (RelativeLayout) screen.findViewById(R.id.main_rel);
        a_ResizableStickerView sticker = (a_ResizableStickerView) photo.getChildAt(photo.getChildCount() - 1);
        waitFor(() -> sticker.getWidth() > 0);
        return sticker;
    }

    // The handles, in the order a_ResizableStickerView adds them.
    private static View flip(a_ResizableStickerView s) {
        return s.getChildAt(2);
    }

    private static View rotate(a_ResizableStickerView s) {
        return s.getChildAt(3);
    }

    private static View delete(a_ResizableStickerView s) {
        return s.getChildAt(4);
    }

    private static View scale(a_ResizableStickerView s) {
        return s.getChildAt(5);
    }

    /**
     * Renders a view into a fresh ARGB bitmap of its current size, so the view must already be
     * laid out with a size above zero.
     */
    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void openWithPhoto() {
        // Presets the static bitmap the sticker screen reads, so the screen can open from an empty
        // intent without going through the editor.
        a_BeardActivity.bitmap = TestSupport.face(240, 300, new int[0][]);
        open(new Intent());
    }

    @Test
    public void doneAddsStickersAndSaveWritesWatermarkedJpeg() throws Exception {
        // Main is set up first so that its static fields, such as mFaceProcessor, are filled
        // before the editor opens.
        Robolectric.buildActivity(a_MainActivity.class).setup();
        Bitmap photo = TestSupport.face(240, 300, new int[0][]);
        File file = TestSupport.save(photo, new File(Environment.getExternalStorageDirectory(), "in.png"));
        a_BeardActivity editor = Robolectric.buildActivity(a_BeardActivity.class,
                new Intent().setData(android.net.Uri.fromFile(file))).setup().get();
        waitFor(() -> ((ImageView) editor.findViewById(R.id.main_img)).getDrawable() != null);
        editor.findViewById(R.id.btn_done).performClick();
        // Opens the sticker screen with the intent the editor's done button started.
        open(shadowOf(editor).getNextStartedActivity());

        addSticker(0);
        addSticker(1);
        RelativeLayout main = (RelativeLayout) screen.findViewById(R.id.main_rel);
        // Three children: the photo plus the two stickers.
        assertEquals(3, main.getChildCount());
        screen.findViewById(R.id.btn_save).performClick();

        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(a_ShareImageActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("fromBeardActivity", false));
        File saved = new File(share.getStringExtra("uri"));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Blemish Remover"), saved.getParentFile());
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        // The static composite from before the watermark; comparing the saved JPEG against it
        // isolates what the watermark changes.
        Bitmap bit = a_StickerTextActivity.bit;
        assertEquals(bit.getWidth(), jpeg.getWidth());
        assertEquals("the last sticker, a pink diamond, is drawn in", Color.rgb(233, 30, 99), bit.getPixel(100, 100));
        int corner = jpeg.getPixel(jpeg.getWidth() - 3, jpeg.getHeight() - 3);
        // The pixel 3 in from the bottom-right corner must have at least 61 less blue in the JPEG
        // than in the composite. The wide margin keeps JPEG rounding from passing or failing the
        // check by itself.
        assertTrue("the watermark darkens its corner", Color.blue(corner) < Color.blue(bit.getPixel(bit.getWidth() - 3, bit.getHeight() - 3)) - 60);

        // A second save gets a new name.
        screen.findViewById(R.id.btn_save).performClick();
        assertNotEquals(saved.getPath(), shadowOf(screen).getNextStartedActivity().getStringExtra("uri"));
    }

    @Test
    public void handlesMoveTurnResizeFlipAndDelete() {
        openWithPhoto();
        a_ResizableStickerView first = addSticker(0);
        a_ResizableStickerView second = addSticker(1);
        // Only the newest sticker shows its handles.
        assertEquals(View.GONE, scale(first).getVisibility());
        assertEquals(View.VISIBLE, scale(second).getVisibility());

        // A drag moves the second off the first; a touch on the first shows its handles and hides
        // the second's.
        drag(second, 100, 100, 0, 150);
        // The drag adds 150 to Y, so Y ends near 150, which means the sticker started at Y 0.
        assertEquals(150, second.getY(), 1);
        drag(first, 100, 50, 30, 0);
        assertEquals(View.VISIBLE, scale(first).getVisibility());
        assertEquals(View.GONE, scale(second).getVisibility());
        assertEquals(30, first.getX(), 1);

        // Two fingers turned by a quarter turn turn the sticker with them.
        turn(first);
        // Allows 2 degrees of error from the float steps of the gesture.
        assertEquals(90, first.getRotation(), 2);
        // Reset so that the next resize runs along unturned axes.
        first.setRotation(0);

        int width = first.getLayoutParams().width;
        TestSupport.touch(screen, scale(first), MotionEvent.ACTION_DOWN, 5, 5);
        TestSupport.touch(screen, scale(first), MotionEvent.ACTION_MOVE, 25, 5);
        TestSupport.touch(screen, scale(first), MotionEvent.ACTION_UP, 25, 5);
        // A 20-pixel drag to the right adds 40 to the width, twice the drag.
        assertEquals(width + 40, first.getLayoutParams().width);

        flip(first).performClick();
        assertEquals(-180f, first.main_iv.getRotationY(), 0);

        // A tap at (2, 2) on the bare photo, away from both stickers, hides the handles.
        TestSupport.tap(screen, screen.findViewById(R.id.main_img), 2, 2);
        assertEquals(View.GONE, scale(first).getVisibility());

        RelativeLayout main = (RelativeLayout) screen.findViewById(R.id.main_rel);
        delete(second).performClick();
        waitFor(() -> main.indexOfChild(second) < 0);
        assertTrue(main.indexOfChild(first) >= 0);

        // Turned by 35 degrees, a drag 80 degrees below the x axis lies at 45 degrees to the
        // sticker's own axes, so both sides grow alike.
        drag(first, 100, 50, 0, 0);
        first.setRotation(35);
        // Waits until layout has applied the current width, so w0 and h0 read the settled size.
        waitFor(() -> first.getWidth() == first.getLayoutParams().width);
        int w0 = first.getWidth(), h0 = first.getHeight();
        // Worked numbers: the 28-pixel drag splits into 28 × cos 45° ≈ 19.8 on each of the
        // sticker's axes, and doubled, as in the resize above, that is ≈ 39.6, which rounds to 40
        // within the tolerance of 1.
        drag(scale(first), 5, 5, 5, 28);
        assertEquals(w0 + 40, first.getLayoutParams().width, 1);
        assertEquals(h0 + 40, first.getLayoutParams().height, 1);
    }

    /**
     * Each touch re-reads the view's window location. Once the MOVE has shifted a dragged sticker,
     * the UP lands a further dx, dy along, at the same point in the view's own coordinates.
     */
    private void drag(View view, float x, float y, float dx, float dy) {
        TestSupport.touch(screen, view, MotionEvent.ACTION_DOWN, x, y);
        TestSupport.touch(screen, view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        TestSupport.touch(screen, view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private void turn(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centres the gesture 80 pixels into the view, inside the sticker, so both fingers land on
        // it.
        float cx = at[0] + 80, cy = at[1] + 80;
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
        }
        // First one finger goes down on the left. Then a second finger joins on the right, making
        // a horizontal pair 80 pixels apart. Finally both move onto a vertical line through the
        // centre, so the line between the fingers turns by 90 degrees.
        float[][][] steps = {{{cx - 40, cy}, {cx, cy}}, {{cx - 40, cy}, {cx + 40, cy}}, {{cx, cy - 40}, {cx, cy + 40}}};
        // The second finger's down action carries its pointer index, 1, in the index bits of the
        // action.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_MOVE};
        for (int s = 0; s < 3; s++) {
            // The first event holds only finger 0. obtain reads just the first count entries of
            // props, so the two-element array serves both cases.
            int count = s == 0 ? 1 : 2;
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
            for (int i = 0; i < count; i++) {
                coords[i] = new MotionEvent.PointerCoords();
                coords[i].x = steps[s][i][0];
                coords[i].y = steps[s][i][1];
            }
            // All three events share one down time and event time; the gesture is read from the
            // pointer positions alone.
            MotionEvent event = MotionEvent.obtain(now, now, actions[s], count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            screen.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void hueAlphaAndFiltersChangeTheSticker() {
        openWithPhoto();
        a_ResizableStickerView sticker = addSticker(0);
        // The centre pixel of the first sticker starts out yellow.
        int yellow = drawn(sticker.main_iv).getPixel(sticker.main_iv.getWidth() / 2, sticker.main_iv.getHeight() / 2);
        sticker.setHueProg(180);
        int turned = drawn(sticker.main_iv).getPixel(sticker.main_iv.getWidth() / 2, sticker.main_iv.getHeight() / 2);
        assertTrue("yellow turns blue", Color.blue(turned) > Color.red(turned) && Color.red(yellow) > Color.blue(yellow));
        sticker.setAlphaProg(200);
        // An alpha progress of 200 gives alpha 255 − 200 = 55.
        assertEquals(55, Color.alpha(drawn(sticker.main_iv).getPixel(sticker.main_iv.getWidth() / 2, sticker.main_iv.getHeight() / 2)), 2);

        // A uniform 4 by 4 source means the one pixel that filtered reads stands for the whole
        // filtered image.
        Bitmap source = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.rgb(200, 150, 100));
        sticker.setStickerBitmap(source);
        // The seek values that make each filter neutral are 25, 10 and 25.
        assertColor(255, 172, 72, filtered(sticker, 75, 10, 25));
        assertColor(255, 252, 202, filtered(sticker, 25, 30, 25));
        // A negative saturation should remove colour, so the test takes the red channel and
        // requires green and blue to match it.
        int grey = Color.red(filtered(sticker, 25, 10, -25));
        assertColor(grey, grey, grey, filtered(sticker, 25, 10, -25));
    }

    private static void assertColor(int red, int green, int blue, int color) {
        assertEquals(red, Color.red(color), 2);
        assertEquals(green, Color.green(color), 2);
        assertEquals(blue, Color.blue(color), 2);
    }

    /**
     * applyFilters shows a dialog while it works. The wait polls until the latest dialog is no
     * longer showing, and it throws if no dialog was ever shown.
     */
    private int filtered(a_ResizableStickerView sticker, int contrast, int brightness, int saturation) {
        sticker.applyFilters(contrast, brightness, saturation);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) sticker.main_iv.getDrawable()).getBitmap();
        return shown.getPixel(1, 1);
    }

    @Test
    public void componentInfoRestoresPlaceSizeTurnAndFlipAndOptimizeScales() {
        openWithPhoto();
        a_ResizableStickerView sticker = addSticker(2);
        sticker.setX(30);
        sticker.setY(40);
        sticker.setRotation(25);
        flip(sticker).performClick();
        // A down and an up on the scale handle with no move in between, so the size stays
        // unchanged.
        TestSupport.touch(screen, scale(sticker), MotionEvent.ACTION_DOWN, 5, 5);
        TestSupport.touch(screen, scale(sticker), MotionEvent.ACTION_UP, 5, 5);
        a_ComponentInfo info = sticker.getComponentInfo();

        // A new sticker view, never added to the layout, gets its place, size, turn and flip only
        // from the copied info.
        a_ResizableStickerView copy = new a_ResizableStickerView(screen);
        copy.setComponentInfo(info);
        assertEquals(30, copy.getX(), 0);
        assertEquals(40, copy.getY(), 0);
        assertEquals(25, copy.getRotation(), 0);
        assertEquals(-180, copy.main_iv.getRotationY(), 0);
        assertEquals(sticker.getLayoutParams().width, copy.getLayoutParams().width);
        assertEquals(info.getRES_ID(), copy.getComponentInfo().getRES_ID());

        // Fitting to a photo twice as large doubles place and size.
        copy.optimize(2, 2);
        // optimize(2, 2) doubles the X of 30 to 60.
        assertEquals(60, copy.getX(), 0);
        assertEquals(2 * info.getWIDTH(), copy.getLayoutParams().width);
    }
}
