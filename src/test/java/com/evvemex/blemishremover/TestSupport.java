package com.evvemex.blemishremover;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Helpers the tests share: waiting on the app's threads, and the photos they import. */
final class TestSupport {

    static final int SKIN = Color.rgb(224, 172, 140);
    static final int SKIN_STRIPE = Color.rgb(200, 150, 120);
    static final int SPOT = Color.rgb(110, 60, 45);
    static final int BACKGROUND = Color.rgb(40, 90, 200);

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, while worker threads go on. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting");
    }

    /**
     * A striped skin-coloured face (an ellipse) with dark spots of radius 3 at the given points, on a
     * blue background.
     */
    static Bitmap face(int width, int height, int[][] spots) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(BACKGROUND);
        Paint paint = new Paint();
        paint.setColor(SKIN);
        canvas.drawOval(width * 0.15f, height * 0.1f, width * 0.85f, height * 0.9f, paint);
        paint.setColor(SKIN_STRIPE);
        for (int y = 0; y < height; y += 4) {
            canvas.save();
            canvas.clipRect(0, y, width, y + 2);
            canvas.drawOval(width * 0.15f, height * 0.1f, width * 0.85f, height * 0.9f, paint);
            canvas.restore();
        }
        paint.setColor(SPOT);
        for (int[] spot : spots) {
            canvas.drawCircle(spot[0], spot[1], 3, paint);
        }
        return bitmap;
    }

    /** A tap, as the window hands it on, at (x, y) of the view. */
    static void tap(Activity activity, View view, float x, float y) {
        touch(activity, view, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, view, MotionEvent.ACTION_UP, x, y);
        // A view's click runs posted after the release.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(Activity activity, View view, int action, float x, float y) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, location[0] + x, location[1] + y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    static File save(Bitmap bitmap, File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }
}
