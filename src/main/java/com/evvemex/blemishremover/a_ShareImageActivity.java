/*
 * Shows an image that was just saved or picked, lets the user share it through the system chooser,
 * rewrites it from a bitmap held elsewhere in the app, and fills the screen with ads. initUI reads
 * the "uri", "fromBeardActivity" and "fromGallery" extras, and the shared phototUri path then
 * feeds sharing, saving and the "saved" toasts. Sharing and saving each run on a worker thread
 * behind a non-cancelable progress dialog, and dismissing that dialog triggers the next step. For
 * sharing, that step is an interstitial that tries AdMob first and then the in-house ad library;
 * for saving, it is a toast and a preview refresh.
 */
package com.evvemex.blemishremover;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvemex.blemishremover.beautiface.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.quareto.adslibrary.a_Ads_init;
import com.quareto.adslibrary.a_MoreAppAd;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Handles its own button clicks through onClick, so every button wired in initUI is dispatched by
 * view id in one switch.
 */
public class a_ShareImageActivity extends AppCompatActivity implements View.OnClickListener {

	// set when the watermark dialog should be shown again on resume
	boolean watermarkRemovalPending = false;
	/**
	 * Loaded from an asset font in onCreate and applied to headers, buttons and both dialogs, so
	 * it must be set before initUI or any dialog is built.
	 */
	private Typeface ttf;

    /**
     * Created and loaded once in onCreate, then shown only from the dismiss and suggestion
     * listeners when isLoaded reports it ready.
     */
    InterstitialAd mInterstitialAd;
    SharedPreferences sharedpreferences;
    private boolean fromBeardActivity = false;
    private boolean fromGallery = false;
    private boolean hasRated = false;
    /**
     * Stays null until initUI parses the "uri" extra; the share thread, the save thread and both
     * toasts all call getPath on it.
     */
    private Uri phototUri = null;

    private ImageView imageView;
    /**
     * Name of the private preference file from which hasRated is read at start-up.
     */
    private static final String MyPREFERENCES = "PixelColorPref";
    /**
     * Row holding the remove-watermark button; initUI hides it for gallery images.
     */
    private RelativeLayout remove_watermark_lay;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before BannerAD runs, because BannerAD looks up the r_layout
        // container.
        setContentView(R.layout.activity_share_image);

        BannerAD();

		// The interstitial is requested here, early, so that it has time to load before the share
		// progress dialog is dismissed.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(a_MainActivity.admobInterstitialId);
		requestNewInterstitial();

        ttf = Typeface.createFromAsset(getAssets(),
                "Barkentina 1.otf");
        a_MoreAppAd moreapps = findViewById(R.id.moreAppAd);
        // Reuses the more-apps list if the ad library already holds it; otherwise it requests it
        // with the application id, secret key and developer name from resources.
        if (a_Ads_init.isMoreAppsLoaded()) {
            moreapps.load(getResources().getString(R.string.dev_name));
        } else {
            moreapps.requestandload(getPackageName(), getResources()
                    .getString(R.string.application_id), getResources()
                    .getString(R.string.secret_key), getResources()
                    .getString(R.string.dev_name));
        }
        // otherapps and the text setters are static on a_MoreAppAd, so they style the shared
        // more-apps view after the load call rather than the local moreapps reference.
        a_MoreAppAd.otherapps.setBackgroundColor(getResources().getColor(
                R.color.colorHeader));
        a_MoreAppAd.otherapps.setTypeface(ttf);
        a_MoreAppAd.otherapps.setTextColor(getResources().getColor(
                R.color.color_white));

        a_MoreAppAd.settextcolor(getResources().getColor(R.color.color_white));
        a_MoreAppAd.settypeface(ttf, Typeface.NORMAL);

        sharedpreferences = getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        hasRated = sharedpreferences.getBoolean("hasRated", false);

        // Must run after setContentView, since it looks up views and reads the launching intent.
        initUI();
        ((TextView) findViewById(R.id.headertext)).setTypeface(ttf);
        ((TextView) findViewById(R.id.txt_share)).setTypeface(ttf);
        ((TextView) findViewById(R.id.txt_remove_watermark)).setTypeface(ttf);
    }

    /**
     * Adds nothing when there is no connected network. Otherwise it loads a Facebook banner and
     * swaps in an AdMob banner in the same container if that one reports an error.
     */
    public void BannerAD() {
        if (isNetworkAvailable()) {
            com.facebook.ads.AdView adView = new com.facebook.ads.AdView(
                    this, a_MainActivity.fbBannerId,
                    com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            // the banner will be added to this.
            LinearLayout adContainer = findViewById(R.id.r_layout);
            // The view is added to the container before loadAd, so the space is claimed even while
            // the ad is still loading.
            adContainer.addView(adView);
            // Initiate a request to load an ad.
            adView.loadAd();

            // Only onError does work; the impression, loaded and clicked callbacks are left empty.
            adView.setAdListener(new com.facebook.ads.AdListener() {

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {
                }

                @Override
                public void onError(com.facebook.ads.Ad ad,
                        com.facebook.ads.AdError adError) {
                    // fall back to an AdMob banner when the Facebook banner fails
                    LinearLayout adContainer = findViewById(R.id.r_layout);
                    // The fallback banner fills the same r_layout container with MATCH_PARENT on
                    // both axes and is added after its load request is issued.
                    com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(
                            a_ShareImageActivity.this);
                    adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                    adView.setAdUnitId(a_MainActivity.admobBannerId);
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    // Registers one device as a test device, so ad requests from it receive test
                    // ads.
                    adRequestBuilder
                            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                    adView.loadAd(adRequestBuilder.build());
                    LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    adContainer.addView(adView, adParams);
                }

                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {
                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {
                }

            });
        }
    }

    @Override
    public void onBackPressed() {
        // Only delegates, so Back behaves like the default and finishes the activity.
        super.onBackPressed();
    }

    @SuppressLint("WrongConstant")
	public void initUI() {
        remove_watermark_lay = findViewById(R.id.remove_watermark_lay);
        imageView = findViewById(R.id.image);
        // The intent is expected to carry the image location as a string under "uri"; setImageURI
        // then shows it in the preview.
        phototUri = Uri.parse(getIntent().getStringExtra("uri"));
        imageView.setImageURI(phototUri);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_home).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_remove_watermark).setOnClickListener(this);
        // Decides whether saveBitmapWithoutWatermark writes a bitmap to the file and whether the
        // preview is refreshed from that bitmap afterwards.
        fromBeardActivity = getIntent().getBooleanExtra("fromBeardActivity",
                false);

        fromGallery = getIntent().getBooleanExtra("fromGallery", false);
        // Gallery images get no remove-watermark row and no toast; any other image announces its
        // saved path right away.
        if (fromGallery) {
            remove_watermark_lay.setVisibility(View.GONE);
        } else {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.saved) + " "
                            + phototUri.getPath(), Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;

        case R.id.btn_home:
            // SINGLE_TOP together with CLEAR_TOP brings an existing a_MainActivity to the front
            // and removes the activities stacked above it; finish then closes this screen as well.
            Intent intent = new Intent(getApplicationContext(), a_MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            break;

        case R.id.btn_remove_watermark:
            remove_watermork_dialog();
            break;

        case R.id.btn_share:
            // Blocks input with a non-cancelable spinner while a worker thread builds and launches
            // the share chooser.
            final ProgressDialog ringProgressDialog = ProgressDialog.show(
                    a_ShareImageActivity.this, "", getString(R.string.plzwait),
                    true);
            ringProgressDialog.setCancelable(false);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {

                        Intent share = new Intent(Intent.ACTION_SEND);
                        // A file path is rebuilt from the URI so that Uri.fromFile can produce a
                        // file-scheme stream URI for the share intent.
                        File f = new File(phototUri.getPath());
                        share.setType("image/*");
                        share.putExtra(
                                Intent.EXTRA_SUBJECT,
                                getResources().getString(R.string.app_name));

                        // The text is built as sharetext + " " + app_name + ". " + sharetext1,
                        // then two newlines and the store listing address for this package.
                        share.putExtra(
                                Intent.EXTRA_TEXT,
                                getResources().getString(R.string.sharetext)
                                        + " "
                                        + getResources().getString(
                                                R.string.app_name)
                                        + ". "
                                        + getResources().getString(
                                                R.string.sharetext1)
                                        + "\n\nhttps://play.google.com/store/apps/details?id="
                                        + getPackageName());
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));

                        a_ShareImageActivity.this
                                .startActivity(Intent.createChooser(
                                        share,
                                        getString(R.string.shareusing)));
                    } catch (Exception e) {
                    }
                    // Sits after the try/catch, so the dialog is dismissed and the interstitial
                    // listener runs even when building or launching the share intent throws.
                    ringProgressDialog.dismiss();
                }
            }).start();
            ringProgressDialog
                    .setOnDismissListener(new InterstitialOnDismissListener());

            break;

        default:
            break;
        }
    }

	@Override
    protected void onResume() {
        super.onResume();
        // Shows the remove-watermark dialog once and clears the flag. After watch_ad sets it, the
        // next resume, for example on returning from another activity, reopens the dialog.
        if(watermarkRemovalPending) {
        	remove_watermork_dialog();
        	watermarkRemovalPending = false;
        }
    }

    /**
     * Builds a full-screen, action-bar-less dialog from remove_watermark_dialog. "No thanks" only
     * closes it; "watch ad" sets the pending flag, starts the save and closes it.
     */
    public void remove_watermork_dialog() {

        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setContentView(R.layout.remove_watermark_dialog);

        ((TextView) dialog.findViewById(R.id.headertext)).setTypeface(ttf);
        ((TextView) dialog.findViewById(R.id.remove_watermark_msg))
                .setTypeface(ttf);
        TextView youhave = dialog.findViewById(R.id.youhave);
        youhave.setTypeface(ttf);

        Button no_thanks = dialog.findViewById(R.id.no_thanks);
        no_thanks.setTypeface(ttf);
        no_thanks.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final Button watch_ad = dialog.findViewById(R.id.watch_ad);
        watch_ad.setTypeface(ttf);
        watch_ad.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// The flag has to be set before the save starts, so that onResume shows this
            	// dialog again the next time the activity resumes.
            	a_ShareImageActivity.this.watermarkRemovalPending = true;
        		saveBitmapWithoutWatermark();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Second dialog variant. "No thanks" opens the regular remove-watermark dialog before closing
     * this one, so the user always lands on the first dialog.
     */
    public void remove_watermork_inapp_dialog() {

        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setContentView(R.layout.remove_watermark_inapp_dialog);

        ((TextView) dialog.findViewById(R.id.headertext)).setTypeface(ttf);
        Button no_thanks = dialog.findViewById(R.id.no_thanks);
        no_thanks.setTypeface(ttf);
        no_thanks.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                remove_watermork_dialog();
                dialog.dismiss();
            }
        });

        Button watch_ad = dialog.findViewById(R.id.watch_ad);
        // Reuses the watch_ad button from the layout but gives it the go-premium label.
        watch_ad.setText(getResources().getString(R.string.go_premium));
        watch_ad.setTypeface(ttf);
        watch_ad.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void saveBitmapWithoutWatermark() {
    	
    	// Progress dialog that covers the save; the worker thread dismisses it, which fires the
    	// toast listener set up below.
    	final ProgressDialog ringProgressDialog = ProgressDialog
                .show(a_ShareImageActivity.this, "",
                        getResources().getString(R.string.save_image_), true);
        ringProgressDialog.setCancelable(false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    File pictureFile = new File(phototUri.getPath());
                    try {
                        // Creates an empty file when none exists, so the media-scan broadcast
                        // below always names an existing file, even when no bitmap gets written.
                        if (!pictureFile.exists()) {
                            pictureFile.createNewFile();
                        }
                        // FileOutputStream truncates an existing file before anything is written
                        // to it, so it is opened only when there is a bitmap to write.
                        if (fromBeardActivity) {
                            // Writes only when the image came from the beard flow and the static
                            // bitmap a_StickerTextActivity.bit is non-null. It is compressed as
                            // JPEG at quality 100 over the file at phototUri's path.
                            if (a_StickerTextActivity.bit != null) {
                                FileOutputStream ostream = new FileOutputStream(pictureFile);
                                a_StickerTextActivity.bit.compress(
                                        Bitmap.CompressFormat.JPEG, 100, ostream);
                                ostream.flush();
                                ostream.close();
                            }
                        }

                        // Asks the media scanner to index the file so that gallery apps pick up
                        // the new content.
                        sendBroadcast(new Intent(
                                "android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                Uri.fromFile(pictureFile)));
                    } catch (Exception e) {
                        // I/O failures are only logged; control falls through to the sleep and the
                        // dismiss as usual.
                        e.printStackTrace();
                    }
                    
                    // Keeps the progress dialog visible for at least one second; the outer catch
                    // swallows an interruption so the dismiss still runs.
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                ringProgressDialog.dismiss();
            }
        }).start();
        // Runs on dismissal: it reports the saved path and, for beard-flow images, shows the same
        // static bitmap in the preview.
        ringProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @SuppressLint("WrongConstant")
			@Override
            public void onDismiss(DialogInterface dialog) {
                Toast.makeText(
                        getApplicationContext(),
                        getString(R.string.saved) + " "
                                + phototUri.getPath(), Toast.LENGTH_SHORT)
                        .show();
                if (fromBeardActivity) {
                    imageView.setImageBitmap(a_StickerTextActivity.bit);
                }
            }
        });
    }

    /**
     * Opens this package's store listing with ACTION_VIEW and then cancels the dialog that invoked
     * it.
     */
    class RateAppListener implements
            DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            String url = "https://play.google.com/store/apps/details?id="
                    + getPackageName();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);

            dialog.cancel();
        }
    }

    /**
     * Tries the AdMob interstitial first, then the in-house interstitial, and as a last resort
     * starts an in-house load without showing anything this time.
     */
    class InterstitialOnDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                if (a_Ads_init.isLoaded()) {
                    a_Ads_init.showInterstitialAd(getApplicationContext(),   
                    		getResources().getString(R.string.dev_name));
                } else {
                    // A fresh a_Ads_init built from the application id and secret key requests
                    // interstitials for this package, so a later dismissal may find one ready.
                    a_Ads_init ads = new a_Ads_init(getResources().getString(R.string.application_id),
                            getResources().getString(R.string.secret_key));
                    ads.loadInterstitialAds(getPackageName());
                }
            }
        }
    }

    private void requestNewInterstitial() {
        // Requests a fresh ad with a default AdRequest; in this class it is called only from
        // onCreate.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }
    
    private boolean isNetworkAvailable() {
        // Counts the device as online only when there is an active network and it reports
        // connected; a null active network means offline.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Replaces the calling dialog with a yes/no suggestion prompt: "yes" opens an email draft and
     * "no" falls back to an interstitial.
     */
    class SuggestionDialogListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            AlertDialog alertDialog = new AlertDialog.Builder(a_ShareImageActivity.this,
                    android.R.style.Theme_DeviceDefault_Dialog).create();
            alertDialog.setMessage(getResources().getString(R.string.sugg_msg));
            // setButton and setButton2 set the positive and negative buttons of the AlertDialog
            // respectively.
            alertDialog.setButton(getResources().getString(R.string.yes1),
                    new EmailFeedbackListener());
            alertDialog.setButton2(getResources().getString(R.string.no1),
                    new InterstitialFallbackListener());
            alertDialog.show();

            dialog.cancel();
        }

        /**
         * Uses the same ad order as InterstitialOnDismissListener, and likewise passes dev_name to
         * the in-house ad.
         */
        class InterstitialFallbackListener implements DialogInterface.OnClickListener {
            public void onClick(DialogInterface dialog, int which) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    if (a_Ads_init.isLoaded()) {
                        a_Ads_init.showInterstitialAd(getApplicationContext(),
                                getResources().getString(R.string.dev_name));
                    } else {
                        a_Ads_init ads = new a_Ads_init(getResources().getString(R.string.application_id),
                                getResources().getString(R.string.secret_key));
                        ads.loadInterstitialAds(getPackageName());
                    }
                }
                // Cancels the prompt whether an ad was shown, shown from the in-house library or
                // only requested.
                dialog.cancel();
            }
        }

        class EmailFeedbackListener implements DialogInterface.OnClickListener {
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps; the
                // recipient, subject and body come from extras.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                String[] to = { "support@mail.example" };
                emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.app_name));
                emailIntent
                        .putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.email_msg));
                // Without an installed email app, startActivity throws ActivityNotFoundException,
                // which is turned into a long toast instead of a crash.
                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(a_ShareImageActivity.this,
                            getResources().getString(R.string.email_error),
                            Toast.LENGTH_LONG).show();
                }
                // The prompt is cancelled after either outcome, so it never stays open behind the
                // email app.
                dialog.cancel();
            }
        }
    }
}
