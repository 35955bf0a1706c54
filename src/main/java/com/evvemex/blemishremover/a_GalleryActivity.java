/*
 * Shows the JPEG files from the Blemish Remover folder under the public DCIM directory as a grid,
 * newest first. A tapped image opens in a_ShareImageActivity, which receives the file path under
 * the "uri" extra with "fromGallery" set to true. onCreate loads the file list once into images,
 * which backs ImageGalleryAdapter; taps, long taps and deletes all index into or remove from that
 * list. Online, a tap first waits on a fresh AdMob interstitial, while offline the share screen
 * opens at once; after that an interstitial from the activity field or a_Ads_init is shown, or
 * a_Ads_init is asked to load one. A long tap opens a dialog to open, delete or cancel, and a
 * delete removes the file, asks the media scanner to rescan it and drops it from the grid.
 */
package com.evvemex.blemishremover;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvemex.blemishremover.beautiface.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.quareto.adslibrary.a_Ads_init;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class a_GalleryActivity extends AppCompatActivity {

    /**
     * Suffixes are matched case-sensitively with endsWith, so "a.jpg" and "b.JPEG" are listed but
     * "c.Jpg" is not.
     */
    String[] extensions = {"jpg", "jpeg", "JPG", "JPEG"};
    /**
     * Activity-level interstitial that is tried first after the share screen opens; inside
     * ImageClickListener a local ad of the same name hides it, which is why those callbacks write
     * a_GalleryActivity.this.mInterstitialAd.
     */
    InterstitialAd mInterstitialAd;
    private ImageGalleryAdapter mGalleryAdapter;
    private List<Uri> images;
    private Typeface ttf;
    // Set while a tap's interstitial loads, so further taps wait for it.
    private boolean isAdLoading = false;
    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(a_MainActivity.admobInterstitialId);

        GridView galleryGridView = findViewById(R.id.gallery_grid);

        // The folder is read only here, so files added while this screen is open don't appear
        // until the activity is created again.
        images = loadAllImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString());

        mGalleryAdapter = new ImageGalleryAdapter(this, images);

        galleryGridView.setAdapter(mGalleryAdapter);
        galleryGridView.setOnItemClickListener(new ImageClickListener());

        galleryGridView.setOnItemLongClickListener(new ImageLongClickListener());

        findViewById(R.id.btn_back).setOnClickListener(new BackButtonListener());

        ((TextView)findViewById(R.id.headertext)).setTypeface(Typeface.createFromAsset(getAssets(), "Barkentina 1.otf"));
        ((TextView)findViewById(R.id.txt_nopics)).setTypeface(Typeface.createFromAsset(getAssets(), "Barkentina 1.otf"));
    }

    /**
     * Adapter over the images list; getItem(position) supplies the Uri that each cell shows.
     */
    public class ImageGalleryAdapter extends ArrayAdapter<Uri> {
        Context context;
        public ImageGalleryAdapter(Context context, List<Uri> images) {
            super(context, 0, images);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A view is inflated only when none is recycled; otherwise the holder cached in the
            // view's tag is reused, which skips the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.picker_grid_item_gallery_thumbnail, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

             Uri mUri = getItem(position);
            // Glide loads from the file Uri string and shows a tenth-size thumbnail first; the
            // no_image drawable appears while loading or on failure, and centerCrop fills the
            // cell.
            com.bumptech.glide.Glide.with(context)
                    .load(mUri.toString())
                    .thumbnail(0.1f)
                    .dontAnimate()
                    .centerCrop()
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .into(holder.mThumbnail);
            holder.uri = mUri;

            return convertView;
        }
    }

    /**
     * Holds one grid cell's views plus the Uri last bound to that cell.
     */
    class ViewHolder {
        a_CustomSquareFrameLayout root;
        ImageView mThumbnail;
        Uri uri;

        public ViewHolder(View view) {
            root = view.findViewById(R.id.root);
            mThumbnail = view.findViewById(R.id.thumbnail_image);
        }
    }

    class BackButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }

    /**
     * When online, a tap loads a new interstitial unless one is still loading, and the share
     * screen opens only from onAdClosed or onAdFailedToLoad. With no callback, nothing opens.
     */
    class ImageClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
            if (isNetworkAvailable()) {
                if (isAdLoading) {
                    return;
                }
                isAdLoading = true;
                // A new ad is made on each tap with the application context, and this local one
                // shadows the activity field.
                final InterstitialAd mInterstitialAd = new InterstitialAd(getApplicationContext());
                mInterstitialAd.setAdUnitId(a_MainActivity.admobInterstitialId);
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("10320A15A6A126B7BEF2315871DC3224").build();
                mInterstitialAd.loadAd(adRequest);
                // The listener is attached after loadAd. The callbacks below are the only place
                // the online path opens the share screen, and each clears isAdLoading so the next
                // tap can proceed.
                mInterstitialAd.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        mInterstitialAd.show();
                    }

                    public void onAdClosed() {
                        super.onAdClosed();
                        isAdLoading = false;
                        Intent gallActivity = new Intent(a_GalleryActivity.this, a_ShareImageActivity.class);
                        // position was captured at tap time, so the path is read from images as
                        // the list stands when this callback runs.
                        gallActivity.putExtra("uri", images.get(position).getPath());
                        gallActivity.putExtra("fromGallery", true);
                        startActivity(gallActivity);
                        // After the share screen starts, a fallback chain runs: show the
                        // activity's own interstitial if it has loaded, else a_Ads_init's if that
                        // has loaded, else have a_Ads_init start loading one for a later tap.
                        if (a_GalleryActivity.this.mInterstitialAd.isLoaded()) {
                            a_GalleryActivity.this.mInterstitialAd.show();
                        } else if (a_Ads_init.isLoaded()) {
                            a_Ads_init.showInterstitialAd(getApplicationContext(), getResources().getString(R.string.dev_name));
                        } else {
                            a_Ads_init ads = new a_Ads_init(getResources().getString(R.string.application_id), getResources().getString(R.string.secret_key));
                            ads.loadInterstitialAds(getPackageName());
                        }
                    }

                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        isAdLoading = false;
                        // On failure, StartApp auto interstitials are also switched on; then the
                        // same share-screen start and fallback chain as onAdClosed follow.
                        StartAppAd.enableAutoInterstitial();
                        Intent gallActivity = new Intent(a_GalleryActivity.this, a_ShareImageActivity.class);
                        gallActivity.putExtra("uri", images.get(position).getPath());
                        gallActivity.putExtra("fromGallery", true);
                        startActivity(gallActivity);
                        if (a_GalleryActivity.this.mInterstitialAd.isLoaded()) {
                            a_GalleryActivity.this.mInterstitialAd.show();
                        } else if (a_Ads_init.isLoaded()) {
                            a_Ads_init.showInterstitialAd(getApplicationContext(), getResources().getString(R.string.dev_name));
                        } else {
                            a_Ads_init ads = new a_Ads_init(getResources().getString(R.string.application_id), getResources().getString(R.string.secret_key));
                            ads.loadInterstitialAds(getPackageName());
                        }
                    }
                });
            } else {
                // Offline there is no new ad request: the share screen opens at once and the same
                // fallback chain follows.
                Intent gallActivity = new Intent(a_GalleryActivity.this, a_ShareImageActivity.class);
                gallActivity.putExtra("uri", images.get(position).getPath());
                gallActivity.putExtra("fromGallery", true);
                startActivity(gallActivity);
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else if (a_Ads_init.isLoaded()) {
                    a_Ads_init.showInterstitialAd(getApplicationContext(), getResources().getString(R.string.dev_name));
                } else {
                    a_Ads_init ads = new a_Ads_init(getResources().getString(R.string.application_id), getResources().getString(R.string.secret_key));
                    ads.loadInterstitialAds(getPackageName());
                }
            }

        }
    }

    class ImageLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning true consumes the long press, so onItemClick is not fired for it as well.
            showOptionsDialog(images.get(position));
            return true;
        }
    }


    /**
     * Builds a titleless dialog from options_dialog; each of its three actions dismisses it.
     */
    private void showOptionsDialog(final Uri uri) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.options_dialog);
        TextView open = dialog.findViewById(R.id.open);
        open.setTypeface(ttf);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening from the dialog skips the per-tap ad load and goes straight to the share
                // screen and then the fallback chain.
                Intent intent = new Intent(a_GalleryActivity.this,a_ShareImageActivity.class);
                intent.putExtra("uri", uri.getPath());
                intent.putExtra("fromGallery", true);
                startActivity(intent);
                dialog.dismiss();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else if (a_Ads_init.isLoaded()) {
                    a_Ads_init.showInterstitialAd(getApplicationContext(), getResources().getString(R.string.dev_name));
                } else {
                    a_Ads_init ads = new a_Ads_init(getResources().getString(R.string.application_id), getResources().getString(R.string.secret_key));
                    ads.loadInterstitialAds(getPackageName());
                }

            }
        });
        TextView delete = dialog.findViewById(R.id.delete);
        delete.setTypeface(ttf);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("WrongConstant")
            public void onClick(View v) {
                // Only a successful delete changes the grid; the empty-state text is shown when no
                // images remain and hidden otherwise.
                if(deleteFile(uri)){
                    mGalleryAdapter.remove(uri);
                    mGalleryAdapter.notifyDataSetChanged();
                    if (images.size() == 0)
                        findViewById(R.id.txt_nopics).setVisibility(View.VISIBLE);
                    else
                        findViewById(R.id.txt_nopics).setVisibility(View.GONE);
                }else{
                    Toast.makeText(a_GalleryActivity.this, getResources().getString(R.string.del_error_toast), Toast.LENGTH_LONG).show();
                }

                dialog.dismiss();

            }
        });

        TextView cancel = dialog.findViewById(R.id.cancel);
        cancel.setTypeface(ttf);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Returns false when the file is already gone, and otherwise the result of File.delete. The
     * scan broadcast goes out after any delete attempt, so the media index is refreshed for that
     * path whether or not deletion worked. The success toast here and the error toast in the
     * caller split the two outcomes.
     */
    @SuppressLint("WrongConstant")
    private boolean deleteFile(final Uri uri) {
        boolean status;
        File file = new File(uri.getPath());
        if (!file.exists()) {
            status = false;
        } else {
            status = file.delete();
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file));
            sendBroadcast(intent);
            if (status)
                Toast.makeText(a_GalleryActivity.this,getResources().getString(R.string.deleted),Toast.LENGTH_SHORT).show();
        }
        return status;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    @SuppressLint("WrongConstant")
    private List<Uri> loadAllImages(String rootPath) {
        //Filter all images by time
        HashMap<String, Uri> hashMap = new HashMap<>();
        // File(parent, child) joins the two, so this is the Blemish Remover subfolder of rootPath.
        File root = new File(rootPath, "/Blemish Remover");
        List<Uri> resultList;
        if (root.isDirectory()) {
            File[] files = root.listFiles();
            // listFiles returns null when the folder can't be read, so both null and empty leave
            // the map empty.
            if ((files != null) && (files.length > 0)) {
                for (File f : files) {
                    if (!f.isDirectory()) {
                        for (String extension : extensions) {
                            if (f.getAbsolutePath().endsWith(extension)) {
                                // Keyed by the zero-padded modification time and then the name,
                                // so keys sort by time and two files with the same lastModified
                                // are both kept. Putting the same key and value twice is a no-op.
                                hashMap.put(String.format("%020d %s", f.lastModified(), f.getName()), Uri.fromFile(f));
                            }
                        }

                    }
                }
            }
        }

        // An empty map gives an empty list and leaves txt_nopics at its layout visibility.
        if (hashMap.size() == 0) {
            resultList = new ArrayList<>();
        } else {
            findViewById(R.id.txt_nopics).setVisibility(View.GONE);
            // Sorting the keys ascending and reading them backwards yields newest first:
            // "00000000000000001000 a.jpg" and "00000000000000002000 b.jpg" come out as b.jpg,
            // then a.jpg. Twenty digits fit any non-negative long, so string order matches time
            // order.
            List<String> sortedList = new ArrayList<>(hashMap.keySet());
            Collections.sort(sortedList);

            int size = sortedList.size();
            resultList = new ArrayList<>();
            for (int i = size - 1; i >= 0; i--) {
                resultList.add(hashMap.get(sortedList.get(i)));
            }
        }
        return resultList;
    }

    /**
     * Online means an active network that reports connected; a null active network counts as
     * offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
