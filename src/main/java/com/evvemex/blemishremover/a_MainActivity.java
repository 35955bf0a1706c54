package com.evvemex.blemishremover;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;

import com.evvemex.blemishremover.beautiface.R;
import com.quareto.adslibrary.a_Ads_init;

/**
 * The launcher: picks a photo for the editor, opens the saved photos, and starts the loads that the
 * exit screen and the in-house ads read later.
 */
public class a_MainActivity extends AppCompatActivity implements View.OnClickListener {

    // Ad ids: placeholders, see README.md.
    public static String fbBannerId = "FB_BANNER_PLACEMENT_ID";
    public static String admobBannerId = "ADMOB_BANNER_UNIT_ID";
    public static String admobInterstitialId = "ADMOB_INTERSTITIAL_UNIT_ID";
    public static String fbNativeId = "FB_NATIVE_PLACEMENT_ID";

    // Size of the editor's photo area, set before the editor opens.
    public static int centerRelWidth, centerRelHeight;
    public static a_FaceProcessor mFaceProcessor;

    private static final int PICK_IMAGE = 1;
    private static final int STORAGE_PERMISSION = 2;
    // Height of activity_beard's bars: the header (50 dp) and the tools below the photo (130 dp).
    private static final int EDITOR_BARS_DP = 180;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (mFaceProcessor == null) {
            mFaceProcessor = new a_FaceProcessor();
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        centerRelWidth = dm.widthPixels;
        centerRelHeight = dm.heightPixels - a_ImageUtils.dpToPx(this, EDITOR_BARS_DP);

        a_MoreApps.getAppInfo();
        a_Ads_init ads = new a_Ads_init(getResources().getString(R.string.application_id), getResources().getString(R.string.secret_key));
        ads.loadInterstitialAds(getPackageName());
        ads.loadMoreAppsAds(getPackageName());

        findViewById(R.id.btn_pick).setOnClickListener(this);
        findViewById(R.id.btn_gallery).setOnClickListener(this);

        if (savedInstanceState == null && Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pick:
                Intent pick = new Intent(Intent.ACTION_PICK);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_IMAGE);
                break;
            case R.id.btn_gallery:
                startActivity(new Intent(a_MainActivity.this, a_GalleryActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent editor = new Intent(a_MainActivity.this, a_BeardActivity.class);
            editor.setData(data.getData());
            startActivity(editor);
        }
    }

    @Override
    public void onBackPressed() {
        // The exit screen takes this screen's place; its No opens a new one.
        startActivity(new Intent(a_MainActivity.this, a_BackActivity.class));
        finish();
    }
}
