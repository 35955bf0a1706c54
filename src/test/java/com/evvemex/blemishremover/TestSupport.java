package com.evvemex.blemishremover;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Helpers the tests share: waiting on the app's threads, and the photos they import. */
final class TestSupport {

    static final int SKIN = Color.rgb(224, 172, 140);
    static final int SPOT = Color.rgb(110, 60, 45);
    static final int BACKGROUND = Color.rgb(40, 90, 200);

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, while worker threads go on. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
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

    /** A skin-coloured face (an ellipse) with dark spots at the given points, on a blue background. */
    static Bitmap face(int width, int height, int[][] spots) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(BACKGROUND);
        Paint paint = new Paint();
        paint.setColor(SKIN);
        canvas.drawOval(width * 0.15f, height * 0.1f, width * 0.85f, height * 0.9f, paint);
        paint.setColor(SPOT);
        for (int[] spot : spots) {
            canvas.drawCircle(spot[0], spot[1], 3, paint);
        }
        return bitmap;
    }

    static File save(Bitmap bitmap, File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }
}
