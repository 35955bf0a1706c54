package com.evvemex.blemishremover;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

/**
 * The application: holds the one Volley request queue and the exit screen's app list.
 */
public class a_AppController extends Application {

    public static final String TAG = a_AppController.class.getSimpleName();

    private static a_AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized a_AppController getInstance() {
        return mInstance;
    }

    // Made on first use, so the queue's threads start only when a request is sent.
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * One app of the exit screen's list, as a_MoreApps parses it.
     */
    public static class AdData {

        public static ArrayList<AdData> arrAdDataExit1 = new ArrayList<>();

        private String app_name;
        private String package_name;
        private String app_icon;

        public String getApp_name() {
            return app_name;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public String getPackage_name() {
            return package_name;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }

        public String getApp_icon() {
            return app_icon;
        }

        public void setApp_icon(String app_icon) {
            this.app_icon = app_icon;
        }
    }
}
