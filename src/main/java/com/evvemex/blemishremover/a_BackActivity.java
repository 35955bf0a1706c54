/*
 * Shows a grid of promoted apps and an exit dialog when the user presses back. On create, a
 * four-column RecyclerView is filled from the shared list a_AppController.AdData.arrAdDataExit1,
 * and tapping a cell opens that app's store page. The first back press builds the exit dialog,
 * which requests a Facebook native ad; if that request fails, the dialog falls back to a StartApp
 * native ad, whose title and image fill the free-app views once nativeAdListener receives it. The
 * fields imgFreeApp, txtFreeApp and fallbackNativeAd are shared between the Facebook error
 * callback, the StartApp listener and the click handlers.
 */
package com.evvemex.blemishremover;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvemex.blemishremover.beautiface.R;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;
import java.util.List;

public class a_BackActivity extends Activity {

    Button backyes, backno;
    Dialog exitDialog;
    /**
     * Reset to false in onCreate and by a delayed Runnable; only onBackPressed reads it.
     */
    boolean doubleBackToExitPressedOnce;
    private RecyclerView ad_exit_recycle_view;
    //facebook
    private NativeAd nativeAd;

    private LinearLayout adView;
    private LinearLayout nativeAdContainer;
    private GridView appGrid;

    private TextView yes, no;

    //startapp

    private StartAppAd startAppAd = new StartAppAd(this);

    /**
     * Makes the fallback request; its results are read back in nativeAdListener through
     * getNativeAds().
     */
    private StartAppNativeAd startAppNativeAd = new StartAppNativeAd(this);
    /**
     * First ad from the latest non-empty StartApp result. It stays null until one arrives, so both
     * free-app click handlers must check it before sending a click.
     */
    private NativeAdDetails fallbackNativeAd = null;
    /**
     * Looked up only inside the Facebook error callback, so these stay null when the Facebook ad
     * loads; nativeAdListener checks them before filling them in.
     */
    private ImageView imgFreeApp = null;
    private TextView txtFreeApp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back);
        doubleBackToExitPressedOnce = false;

        ad_exit_recycle_view = findViewById(R.id.ad_inter_recycle_view1);

        ad_exit_recycle_view.setHasFixedSize(true);
        ad_exit_recycle_view.setLayoutFrozen(true);
        // Four cells per row, filled top to bottom; for example, 10 apps give rows of 4, 4 and 2.
        GridLayoutManager llm = new GridLayoutManager(this, 4);
        llm.setOrientation(GridLayoutManager.VERTICAL);
        ad_exit_recycle_view.setLayoutManager(llm);

        // If the shared list is null, the size check throws, and the exception is caught here,
        // leaving the grid with no adapter.
        try {
            if (a_AppController.AdData.arrAdDataExit1.size() > 0) {
                showMoreApps();
            } else {
                showMoreApps();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter and the click handler read the same shared list, so cell n opens the store page
     * of item n in that list.
     */
    private void showMoreApps() {
        runOnUiThread(new Runnable() {
            public void run() {
                BackActivityListAdapter adViewAdapter = new BackActivityListAdapter(getApplicationContext(), a_AppController.AdData.arrAdDataExit1);
                ad_exit_recycle_view.setAdapter(adViewAdapter);
                a_ItemClickSupport.addTo(ad_exit_recycle_view).setOnItemClickListener(new a_ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // Opens the store page for the tapped cell's package.
                        gotoAppStore(a_AppController.AdData.arrAdDataExit1.get(position).getApp_name(), a_AppController.AdData.arrAdDataExit1.get(position).getPackage_name());
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A second back press within two seconds of the first falls through to the default
        // behaviour; otherwise the exit dialog is built and shown, and the flag is set and
        // cleared again after 2000 ms.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            displayExitDialog();
            doubleBackToExitPressedOnce = true;

            // The Handler is created on the main thread, so the flag is reset there too.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Builds a new dialog on every call, wires its ad and button views, and shows it. The Facebook
     * request completes asynchronously, so the ad views are filled in by the listener callbacks,
     * usually after show() has already made the dialog visible.
     */
    public void displayExitDialog() {
        exitDialog = new Dialog(this, R.style.CustomTransparentPageDialog);
        // A transparent window background lets the layout draw its own shape instead of the
        // default dialog frame.
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        exitDialog.setContentView(R.layout.backexit);
        // Taps outside the dialog are ignored, so it closes only through the buttons or the back
        // key.
        exitDialog.setCanceledOnTouchOutside(false);

        // Uses the placement id held in a static field of a_MainActivity.
        nativeAd = new NativeAd(this, a_MainActivity.fbNativeId);
        nativeAd.setAdListener(new AdListener() {

            @Override
            public void onError(com.facebook.ads.Ad ad, AdError error) {
                // The free-app views are looked up only on this failure path; the StartApp
                // listener and the click handlers reach them through the fields.
                imgFreeApp = exitDialog.findViewById(R.id.imgFreeApp);
                txtFreeApp = exitDialog.findViewById(R.id.txtFreeApp);

                if (txtFreeApp != null) {
                    txtFreeApp.setText("Loading Native Ad...");
                }

                // Asks for one StartApp ad with its bitmap downloaded ahead, so onReceiveAd can
                // set the image directly.
                startAppNativeAd.loadAd(new NativeAdPreferences()
                        .setAdsNumber(1)
                        .setAutoBitmapDownload(true)
                        .setPrimaryImageSize(2), nativeAdListener);

                imgFreeApp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The StartApp ad may not have arrived yet
                        if (fallbackNativeAd != null) {
                            fallbackNativeAd.sendClick(getApplicationContext());
                        }
                    }
                });

                txtFreeApp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (fallbackNativeAd != null) {
                            fallbackNativeAd.sendClick(getApplicationContext());
                        }
                    }
                });
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // Removes any earlier view registration for this ad before the new views are
                // registered at the end of this callback.
                if (nativeAd.isAdLoaded()) {
                    nativeAd.unregisterView();
                }

                nativeAdContainer = exitDialog.findViewById(R.id.native_ad_container2);
                LayoutInflater inflater = LayoutInflater.from(a_BackActivity.this);
                // Inflated with attachToRoot false and then added explicitly, so the container's
                // layout params apply and the view is attached only once.
                adView = (LinearLayout) inflater.inflate(R.layout.ad_unitback, nativeAdContainer, false);
                nativeAdContainer.addView(adView);



                ImageView nativeAdIcon = adView.findViewById(R.id.native_ad_icon1);
                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title1);
                MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media1);
                TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context1);
                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body1);
                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action1);

                // Setting the Text
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                // Downloading and setting the ad icon.
                NativeAd.Image adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                // Setting the ad media.
                nativeAdMedia.setNativeAd(nativeAd);

                // Add the Ad Choices icon
                LinearLayout adChoicesContainer = exitDialog.findViewById(R.id.ad_choices_container1);
                AdChoicesView adChoicesView = new AdChoicesView(a_BackActivity.this, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);


                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // The whole container is registered for tracking, but only the title and the
                // call-to-action button are passed as clickable views.
                nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }

        });

        // Request an ad
        nativeAd.loadAd();

        // The buttons are looked up and wired on every call, so each new dialog gets its own
        // listeners.
        backyes = exitDialog.findViewById(R.id.backyes);
        backno = exitDialog.findViewById(R.id.backno);

        backyes.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = 16)
            @Override
            public void onClick(View view) {
                // finishAffinity closes this activity and those below it with the same affinity in
                // the task; the annotation marks its API 16 requirement.
                a_BackActivity.this.finishAffinity();
            }
        });

        backno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a_MainActivity and finishes this screen, so pressing back from the main
                // screen does not return here.
                Intent i = new Intent(getApplicationContext(), a_MainActivity.class);
                startActivity(i);
                a_BackActivity.this.finish();
            }
        });

        exitDialog.show();
    }

    /**
     * Receives the result of the StartApp request made in the Facebook error callback; that result
     * may arrive while the dialog is already showing.
     */
    private AdEventListener nativeAdListener = new AdEventListener() {

        @Override
        public void onReceiveAd(Ad ad) {
            ArrayList<NativeAdDetails> nativeAdsList = startAppNativeAd.getNativeAds(); // get NativeAds list
            // An empty list leaves fallbackNativeAd as it was, so an ad received earlier is still
            // shown.
            if (nativeAdsList.size() > 0) {

                fallbackNativeAd = nativeAdsList.get(0);

            }

            // After getting the ad details object, call sendImpression() to notify the StartApp server
            // of the impression and show the ad on screen.
            if (fallbackNativeAd != null) {
                fallbackNativeAd.sendImpression(a_BackActivity.this); // Should be called to report Metadata impression.

                // Skips the view updates when either free-app view was not found in the dialog
                // layout, but the impression above has already been reported.
                if (imgFreeApp != null && txtFreeApp != null) {
                    imgFreeApp.setEnabled(true);
                    txtFreeApp.setEnabled(true);

                    imgFreeApp.setImageBitmap(fallbackNativeAd.getImageBitmap());

                    txtFreeApp.setText(fallbackNativeAd.getTitle());
                }

            }
        }

        @Override
        public void onFailedToReceiveAd(Ad ad) {
            if (txtFreeApp != null) {
                // Shown only if the failure callback runs after the views were looked up.
                txtFreeApp.setText("Error while loading Native Ad");
            }
        }

    };

    private void gotoAppStore(String appname, String packagename) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename)));

        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packagename)));
        }
    }


    /**
     * Binds each AdData entry to a grid cell, with its icon loaded by Picasso and its name shown
     * at 12sp. The item count follows the list passed in, so that list must not be null.
     */
    public class BackActivityListAdapter extends RecyclerView.Adapter<a_AdViewHolderView> {

        int layoutResourceId;
        ArrayList<a_AppController.AdData> data = new ArrayList<a_AppController.AdData>();
        Context context;

        /**
         * Leaves data as the empty list from its initializer and context as null, so an adapter
         * built this way shows no cells.
         */
        public BackActivityListAdapter() {
        }

        public BackActivityListAdapter(Context context_, ArrayList<a_AppController.AdData> data_) {
            // Stores the caller's list reference itself, so the adapter reads the list's current
            // contents at each bind.
            this.data = data_;
            this.context = context_;
        }


        @Override
        public a_AdViewHolderView onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the cell view itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_apps_back, parent, false);
            return new a_AdViewHolderView(v);

        }

        @Override
        public void onBindViewHolder(a_AdViewHolderView holder, int position) {

            a_AppController.AdData adData = data.get(position);

            // Picasso loads the icon asynchronously and replaces any request still pending for
            // this ImageView, so a recycled cell does not later receive the previous app's icon.
            Picasso.with(getApplicationContext()).load(adData.getApp_icon()).into(holder.appicon);
            holder.appname.setText(adData.getApp_name());
            // With the single-argument setTextSize, 12 is in scaled pixels, which is 12sp.
            holder.appname.setTextSize(12);

        }

        @Override
        public int getItemCount() {
            return data.size();
        }

    }
}
