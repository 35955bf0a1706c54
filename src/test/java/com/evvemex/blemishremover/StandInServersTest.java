/*
 * Runs the ad and more-apps code against a StandInServer that serves either its default data or a
 * JSON reply written to a temp file, then checks what the interstitial screen and the share
 * screen's grid show. setUp marks one package as installed and resets the static replies and the
 * static exit list, because static fields outlive a single test. Each test calls serve, which
 * starts a server and calls pointAppHere, before it loads ads or opens screens; stopServer shuts
 * that server down afterwards. The later tests feed an empty reply, a malformed reply and a
 * stopped server, and check that the screens open empty rather than failing.
 */
package com.evvemex.blemishremover;

import static com.evvemex.blemishremover.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvemex.blemishremover.beautiface.R;
import com.quareto.adslibrary.a_Ads_init;
import com.quareto.adslibrary.a_InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

/**
 * The jobs that read the stand-in servers: the in-house interstitial and the share screen's
 * more-apps grid, with one of the listed apps installed; then empty, malformed and missing replies.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInServersTest {

    /**
     * Passed to loadInterstitialAds as the app's own package.
     */
    private static final String PACKAGE = "com.evvemex.blemishremover.beautiface";
    /**
     * Set by serve; stays null if a test fails before the server is built, which is why stopServer
     * checks it.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Shadow-installing a package makes the package manager report it as installed, so the ad
        // and the grid have an installed app to leave out.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.notekeeper";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        // These resets clear what a previous test loaded into static fields, so each test starts
        // with no reply stored. The instance built with null arguments exists only to reach the
        // instance setter.
        a_Ads_init.setMoreapps_response(null);
        new a_Ads_init(null, null).setInterstitial_response(null);
        a_AppController.AdData.arrAdDataExit1.clear();
    }

    @After
    public void stopServer() {
        // Null when serve never reached the StandInServer constructor.
        if (server != null) {
            server.stop();
        }
    }

    private void serve(String data) throws Exception {
        File file = StandInServer.DEFAULT_DATA;
        // A null argument keeps DEFAULT_DATA; any other text is written as UTF-8 to a new temp
        // file, which becomes the server's data.
        if (data != null) {
            file = File.createTempFile("data", ".json");
            Files.write(file.toPath(), data.getBytes("UTF-8"));
        }
        server = new StandInServer(0, file);
        server.pointAppHere();
    }

    /**
     * Saves a 60 by 80 face with no spots; TestSupport.save writes JPEG because the name does not
     * end in .png. The path goes in the "uri" extra, and fromGallery is set to true.
     */
    private a_ShareImageActivity openShare() throws Exception {
        File photo = TestSupport.save(TestSupport.face(60, 80, new int[0][]), File.createTempFile("shot", ".jpg"));
        Intent intent = new Intent().putExtra("uri", photo.getPath()).putExtra("fromGallery", true);
        return Robolectric.buildActivity(a_ShareImageActivity.class, intent).setup().get();
    }

    @Test
    public void interstitialShowsAnAppNotInstalledAndOpensItsPage() throws Exception {
        serve(null);
        new a_Ads_init("id", "key").loadInterstitialAds(PACKAGE);
        // The interstitial loads off the main thread, so the test polls the static flag instead of
        // asserting at once.
        waitFor(a_Ads_init::isLoaded);
        // The share screen's chooser is followed by the in-house ad, which names the developer.
        a_ShareImageActivity share = openShare();
        share.findViewById(R.id.btn_share).performClick();
        // The chooser's intent names no component, so this wait holds until an intent for a named
        // activity, the ad screen, is the next one to read. That intent is read first and the
        // chooser second.
        waitFor(() -> shadowOf(share).peekNextStartedActivity() != null && shadowOf(share).peekNextStartedActivity().getComponent() != null);
        Intent shown = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());
        assertEquals(share.getString(R.string.dev_name), shown.getStringExtra("dev_name"));

        // Starting the ad screen from the captured intent keeps the dev_name extra and the other
        // extras it was given.
        a_InterstitialAd ad = Robolectric.buildActivity(a_InterstitialAd.class, shown).setup().get();
        ImageView image = (ImageView) ad.findViewById(R.id.image);
        // The test takes the FIT_XY scale type as the sign that the ad image is in place and can
        // be clicked.
        waitFor(() -> image.getScaleType() == ImageView.ScaleType.FIT_XY);
        image.performClick();
        // Of the three, this app is left out by the server and the installed one by the ad.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.skypainter",
                shadowOf(ad).getNextStartedActivity().getDataString());
        assertTrue(ad.isFinishing());

        // A second instance of the ad screen, built from the same intent, tests the close button
        // on its own.
        a_InterstitialAd closed = Robolectric.buildActivity(a_InterstitialAd.class, shown).setup().get();
        closed.findViewById(R.id.close).performClick();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void moreAppsGridKeepsOrderAndLeavesOutThisAndInstalledApps() throws Exception {
        serve(null);
        a_ShareImageActivity share = openShare();
        // The grid's container becomes visible only once the reply has been turned into a list, so
        // the test waits on that visibility.
        View grid = share.findViewById(R.id.ll);
        waitFor(() -> grid.getVisibility() == View.VISIBLE);
        GridView apps = (GridView) share.findViewById(R.id.gridView);
        assertEquals(2, apps.getAdapter().getCount());
        assertEquals("Photo Frame", apps.getAdapter().getItem(0));
        assertEquals("Sky Painter", apps.getAdapter().getItem(1));

        // Position 1 is "Sky Painter", so its click must open that app's store page.
        apps.performItemClick(null, 1, 0);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.skypainter",
                shadowOf(share).getNextStartedActivity().getDataString());
    }

    @Test
    public void emptyAndMalformedRepliesShowNothing() throws Exception {
        // Well-formed JSON with nothing usable in it: the app list holds only a "not found" user,
        // and both tables are empty arrays.
        serve("{\"applist\": {\"d\": {\"User\": \"not found\"}}, \"tables\": {\"Interstitial\": [], \"a_MoreApps\": []}}");
        Robolectric.buildActivity(a_MainActivity.class).setup();
        waitFor(() -> a_Ads_init.isLoaded() && a_Ads_init.isMoreAppsLoaded());
        // An empty reply must leave the exit list empty, not filled with placeholder entries.
        assertTrue(a_AppController.AdData.arrAdDataExit1.isEmpty());
        // An empty list of ads: the ad screen closes at once.
        a_InterstitialAd ad = Robolectric.buildActivity(a_InterstitialAd.class).setup().get();
        waitFor(ad::isFinishing);
        // Stopped first so that serve can start a new server with the malformed reply.
        server.stop();

        // Strings stand where objects and arrays are expected, so parsing this reply must fail.
        serve("{\"applist\": \"not json\", \"tables\": {\"a_MoreApps\": \"not json\"}}");
        // A placeholder entry is added first, so an empty list afterwards proves that getAppInfo
        // cleared it.
        a_AppController.AdData.arrAdDataExit1.add(new a_AppController.AdData());
        a_MoreApps.getAppInfo();
        waitFor(() -> a_AppController.AdData.arrAdDataExit1.isEmpty());
        // Clears the stored more-apps reply, as setUp does, before the share screen opens.
        a_Ads_init.setMoreapps_response(null);
        a_ShareImageActivity share = openShare();
        waitFor(a_Ads_init::isMoreAppsLoaded);
        // A condition that is always true runs one pass of the main looper, so UI work posted
        // after the load runs before the visibility check.
        waitFor(() -> true);
        assertEquals(View.INVISIBLE, share.findViewById(R.id.ll).getVisibility());
    }

    @Test
    public void withServersDownScreensOpenEmpty() throws Exception {
        // The server starts and stops at once, so the app points at an address where nothing
        // answers.
        serve(null);
        server.stop();
        a_MainActivity main = Robolectric.buildActivity(a_MainActivity.class).setup().get();
        main.onBackPressed();
        a_BackActivity back = Robolectric.buildActivity(a_BackActivity.class).setup().get();
        // With no reply, the exit screen's list has no rows.
        assertEquals(0, ((android.support.v7.widget.RecyclerView) back.findViewById(R.id.ad_inter_recycle_view1)).getChildCount());
        a_ShareImageActivity share = openShare();
        // Gives the worker threads time to fail against the stopped server; the empty wait then
        // drains what they posted.
        Thread.sleep(500);
        waitFor(() -> true);
        assertFalse(a_Ads_init.isLoaded());
        assertEquals(View.INVISIBLE, share.findViewById(R.id.ll).getVisibility());
    }
}
