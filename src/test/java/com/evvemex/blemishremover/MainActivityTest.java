/*
 * Checks the main screen's gallery button and its back path to a_BackActivity, whose app list
 * comes from a local server. A server is started before each test and stopped after it. Its
 * DEFAULT_DATA holds the three apps the assertions expect, the second named Note Keeper.
 */
package com.evvemex.blemishremover;

import static com.evvemex.blemishremover.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvemex.blemishremover.beautiface.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The main screen's way to the gallery, and the exit screen with the list server's apps. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // pointAppHere must run before the activity is built, so that the app's list request
        // reaches this server.
        server = new StandInServer(0, StandInServer.DEFAULT_DATA);
        server.pointAppHere();
    }

    @After
    public void stopServer() {
        // Stopped after every test, so each test gets a new server.
        server.stop();
    }

    @Test
    public void myPhotosOpensGallery() {
        a_MainActivity main = Robolectric.buildActivity(a_MainActivity.class).setup().get();
        main.findViewById(R.id.btn_gallery).performClick();
        assertEquals(a_GalleryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOpensExitScreenWithListedApps() {
        a_MainActivity main = Robolectric.buildActivity(a_MainActivity.class).setup().get();
        // The list loads in the background. The test waits for all 3 entries before pressing back,
        // so the exit screen is built from the full list.
        waitFor(() -> a_AppController.AdData.arrAdDataExit1.size() == 3);
        main.onBackPressed();
        // Back on the main screen both finishes it and starts a_BackActivity.
        assertTrue(main.isFinishing());
        Intent exit = shadowOf(main).getNextStartedActivity();
        assertEquals(a_BackActivity.class.getName(), exit.getComponent().getClassName());

        a_BackActivity back = Robolectric.buildActivity(a_BackActivity.class, exit).setup().get();
        RecyclerView grid = (RecyclerView) back.findViewById(R.id.ad_inter_recycle_view1);
        assertEquals(3, grid.getChildCount());
        assertEquals("Note Keeper", ((TextView) grid.getChildAt(1).findViewById(R.id.txtname)).getText().toString());
        ImageView icon = (ImageView) grid.getChildAt(1).findViewById(R.id.imglogo);
        // The icon arrives later than the name, so the test polls for a drawable.
        waitFor(() -> icon.getDrawable() != null);

        grid.getChildAt(1).performClick();
        // Tapping the second app opens its store page, built from that app's package name.
        assertEquals("market://details?id=com.example.notekeeper", shadowOf(back).getNextStartedActivity().getDataString());

        // Back shows the exit dialog; the native ad's stand-in fails and so does the fallback's.
        back.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> "Error while loading Native Ad".equals(((TextView) dialog.findViewById(R.id.txtFreeApp)).getText().toString()));
        // backno goes back to the main screen and closes the exit screen.
        dialog.findViewById(R.id.backno).performClick();
        assertEquals(a_MainActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
        assertTrue(back.isFinishing());

        // A fresh exit screen, built from the same intent, checks the other dialog button.
        a_BackActivity again = Robolectric.buildActivity(a_BackActivity.class, exit).setup().get();
        again.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.backyes).performClick();
        // backyes only finishes the exit screen.
        assertTrue(again.isFinishing());
    }
}
