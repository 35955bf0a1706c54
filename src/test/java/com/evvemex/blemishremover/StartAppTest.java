/*
 * Acts as the start command: it finds the launcher activity through the package manager, starts it
 * with a StandInServer serving DEFAULT_DATA, and checks the main screen. It prints the visible
 * texts, found by a depth-first walk of the window's views, and draws the decor view into a PNG
 * file. The server is started and pointed at before each run and stopped after it.
 */
package com.evvemex.blemishremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The start command (see README.md): runs the manifest's launcher activity with the stand-in
 * servers up, prints what its screen shows and writes a PNG of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Serves the default data, which fills the exit list with three entries.
        server = new StandInServer(0, StandInServer.DEFAULT_DATA);
        server.pointAppHere();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launcherOpensMainScreen() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry, so this test follows any
        // change to which activity the manifest launches.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // Checked after the launcher runs, so its setup runs even when the class is not the one
        // expected.
        assertEquals(a_MainActivity.class, launcher);
        assertNotNull(a_MainActivity.mFaceProcessor);
        // Main's setup sets these static fields; a zero here would mean the centre area was never
        // measured.
        assertTrue(a_MainActivity.centerRelWidth > 0 && a_MainActivity.centerRelHeight > 0);
        // The list server's reply fills the exit screen's list.
        TestSupport.waitFor(() -> a_AppController.AdData.arrAdDataExit1.size() == 3);

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen of " + launcher.getSimpleName() + ": " + texts);
        assertTrue(texts.containsAll(List.of("Blemish Remover", "Pick a photo", "My photos")));

        // setup has laid the window out by now; a decor view of width or height 0 would make
        // createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // A relative path, so the file lands under the working directory the tests run in.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first in child order. A view that is not VISIBLE is skipped together
     * with all its children, so hidden texts never appear in the list.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
