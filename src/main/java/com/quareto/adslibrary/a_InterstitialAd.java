/*
 * Full-screen activity that shows one randomly chosen interstitial ad from the response cached by
 * a_Ads_init, and opens a store page when the ad is tapped. onCreate measures the screen, reads
 * the developer name extra and starts PickAdAsyncTask, which parses the cached JSON under a
 * progress dialog, keeps only entries whose package is not installed and picks one at random.
 * onPostExecute then loads that image with Glide behind an animated placeholder, or finishes the
 * activity when nothing was picked. The chosen package_name is shared with ImageClickListener,
 * which opens its store page or falls back to the developer page.
 */
package com.quareto.adslibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evvemex.blemishremover.beautiface.R;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class a_InterstitialAd extends Activity {

    Button close = null;
    ImageView image = null;
    /**
     * Screen size in pixels, set in onCreate; drawable() relies on these being set before it is
     * called.
     */
    int width, height;
    /**
     * package_name stays null until an ad is picked, and ImageClickListener uses that null to
     * choose the developer page instead.
     */
    String dev_name = null, package_name = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // hide status bar
        setContentView(R.layout.activity_interstitial);

        // Initialising views
        close = findViewById(R.id.close);
        image = findViewById(R.id.image);

        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        height = dm.heightPixels;
        width = dm.widthPixels;

        // Null if the caller did not supply the extra.
        dev_name = getIntent().getStringExtra("dev_name");

        // Pick an ad from the loaded server response.
        try {
            // The listeners below are attached whether or not an ad is found. A tap before the
            // pick completes opens the developer page, because package_name is still null.
            new PickAdAsyncTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        close.setOnClickListener(new CloseClickListener());
        image.setOnClickListener(new ImageClickListener());
    }

    @SuppressLint("WrongConstant")
    private boolean isPackageInstalled(String packagename) {
        // check if a particular application is installed in device

        try {
            // Any lookup that does not throw NameNotFoundException counts as installed; the
            // GET_ACTIVITIES flag only changes what information is returned.
            getApplicationContext().getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // Draw a resource bitmap centered on a screen-sized canvas.

    public Drawable drawable(int id) {
        // Example: on a 1080x1920 screen, a 200x100 resource bitmap is drawn at (540-100, 960-50)
        // = (440, 910), centred on an otherwise transparent full-screen bitmap.
        Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawBitmap(bitmap, (width / 2) - (bitmap.getWidth() / 2), (height / 2)
                - (bitmap.getHeight() / 2), null);
        return new BitmapDrawable(getResources(), canvasBitmap);
    }

    // Worker thread to load server response and get an image ready to be viewed..
    class PickAdAsyncTask extends AsyncTask<String, String, Void> {
        /**
         * uri and data are written in doInBackground and read in onPostExecute, which AsyncTask
         * runs after the background work has finished.
         */
        String uri = null, data = "";

        private ProgressDialog progressDialog = new ProgressDialog(a_InterstitialAd.this);
        String server_response = null;
        Bitmap bitmap = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Read on the main thread before the worker starts, so the worker parses one fixed
            // snapshot even if a new load completes meanwhile.
            server_response = a_Ads_init.getInterstitial_response();

            progressDialog.setMessage("Loading Ads. Please wait..");
            // Back presses and outside touches do not cancel the dialog, so DialogCancelListener
            // fires only if cancel() is called on it in code.
            progressDialog.setCancelable(false);
            progressDialog.show();

            progressDialog.setOnCancelListener(new DialogCancelListener());
        }

        @Override
        protected Void doInBackground(String... params) {


            try {

                if (server_response != null) {

                    JSONArray jArray = new JSONArray(server_response);
                    ArrayList<String> uri_list = new ArrayList<String>();
                    ArrayList<String> package_list = new ArrayList<String>();

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json = jArray.getJSONObject(i);

                        // Entries whose package is not found on the device are kept. uri_list and
                        // package_list grow in step, so a single index always selects a matching
                        // image and package.
                        if (!isPackageInstalled(json.optString("Package_Name"))) {
                            uri_list.add(json.optString("Ad_Image"));
                            package_list.add(json.optString("Package_Name"));
                        }
                    }

                    // If every listed app is installed, both lists stay empty, uri stays null and
                    // onPostExecute finishes the activity.
                    if (uri_list.size() > 0) {
                        int rand = new Random().nextInt(uri_list.size());
                        // Random number generator to generate random number
                        // for the size of download ads arraylist.

                        uri = uri_list.get(rand);
                        package_name = package_list.get(rand);
                        data += "From Ad " + rand + " : " +
                                " \n Package_Name= " + package_name + " \n Ad_image= " + uri;
                        Log.e("Data", data);
                    }


                } else {
                    // finish() is called from the background thread; after cancel(true)
                    // onPostExecute does not run, so onCancelled dismisses the progress dialog on
                    // this path.
                    cancel(true);
                    a_InterstitialAd.this.finish();
                }

            } catch (JSONException e) {
                // A malformed response also leaves uri null, which leads onPostExecute to finish
                // the activity.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismissed before any finish() below, so the dialog never outlives the activity.
            progressDialog.dismiss();

            Log.i("Data: ", data);

            if (uri != null) {
                try {
                    // Twelve frames at 60 ms each form a 720 ms loop, used as Glide's placeholder
                    // while the ad image downloads.
                    AnimationDrawable anim = new AnimationDrawable();
                    anim.addFrame(getResources().getDrawable(R.drawable.adloading1), 60);
                    anim.addFrame(getResources().getDrawable(R.drawable.adloading2), 60);
                    anim.addFrame(getResources().getDrawable(R.drawable.adloading3), 60);
                    anim.addFrame(getResources().getDrawable(R.drawable.adloading4), 60);
                    anim.addFrame(getResources().getDrawable(R.drawable.adloading5), 60);
                    anim.addFrame(getResources().getDrawable(R.drawable.adloading6), 60);
                    anim.addFrame(getResources().getDrawable(R.drawable.adloading7), 60);
                    anim.addFrame(getResources().getDrawable(R.drawable.adloading8), 60);
                    anim.addFrame(getResources().getDrawable(R.drawable.adloading9), 60);
                    anim.addFrame(getResources().getDrawable(R.drawable.adloading10), 60);
                    anim.addFrame(getResources().getDrawable(R.drawable.adloading11), 60);
                    anim.addFrame(getResources().getDrawable(R.drawable.adloading12), 60);
                    anim.start();
                    // Looping is set after start; the placeholder keeps cycling until Glide
                    // replaces it.
                    anim.setOneShot(false);
                    // dontAnimate skips the crossfade from the placeholder. error_image1 is shown
                    // if the download fails, and the listener rescales whichever drawable results.
                    Glide.with(getApplicationContext())
                            .load(uri)
                            .placeholder(anim)
                            .dontAnimate()
                            .error(R.drawable.error_image1)
                            .listener(new ImageLoadListener())
                            .into(image);
                } catch (Resources.NotFoundException nfe) {
                    nfe.printStackTrace();
                } catch (IndexOutOfBoundsException ioob) {
                    ioob.printStackTrace();
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                a_InterstitialAd.this.finish();
            }



        }

        /**
         * Both callbacks stretch the image view to fill its parent with FIT_XY, ignoring aspect
         * ratio. They return false so Glide still sets the loaded or error drawable itself.
         */
        class ImageLoadListener implements RequestListener<String, GlideDrawable> {

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                image.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

                image.setScaleType(ImageView.ScaleType.FIT_XY);
                e.printStackTrace();
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                image.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

                image.setScaleType(ImageView.ScaleType.FIT_XY);
                return false;
            }
        }

        class DialogCancelListener implements DialogInterface.OnCancelListener {

            @Override
            public void onCancel(DialogInterface arg0) {
                // Cancelling the task routes completion to onCancelled instead of onPostExecute,
                // and onCancelled dismisses the dialog.
                cancel(true);
            }

        }
    }

    class ImageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // null means no ad has been picked, either not yet or because none was available, so
            // the developer's store page is built from dev_name instead.
            if (package_name == null) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=" + dev_name));
                    startActivity(intent);
                    // Runs only if startActivity did not throw; when no app handles the intent,
                    // the activity stays open.
                    a_InterstitialAd.this.finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + package_name));
                    startActivity(intent);
                    a_InterstitialAd.this.finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }

        }

    }

    class CloseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            // Closing only finishes the activity; the cached response in a_Ads_init is kept, so
            // the next show can pick again.
            a_InterstitialAd.this.finish();
        }

    }
}
