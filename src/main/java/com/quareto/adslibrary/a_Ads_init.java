/*
 * Fetches two ad lists over HTTP and keeps the raw response bodies in static fields, so any
 * caller, including the interstitial activity, can read them without holding an instance. An
 * instance only carries the application ID and secret used to build request URLs.
 * loadInterstitialAds and loadMoreAppsAds each start a background task, and that task's
 * onPostExecute stores the body on the main thread. isLoaded and isMoreAppsLoaded report only
 * whether a body has arrived, so callers should check them before showing an ad.
 */
package com.quareto.adslibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class a_Ads_init {
    /**
     * These fields are shared across all instances. null means nothing has loaded yet or the last
     * request failed, because each task's onPostExecute writes null when no 200 body was read; a
     * later failed load therefore clears an earlier success.
     */
    static String interstitial_response = null, moreapps_response = null;
    String application_id = null, secret_key = null;

    // Constructor
    public a_Ads_init(String appID, String secret) {
        this.application_id = appID;
        this.secret_key = secret;
    }

    // Method to load interstitial ads from server
    public void loadInterstitialAds(String packagename) {
        // Returns at once; the body becomes visible through isLoaded only after the task's
        // onPostExecute runs. As with any AsyncTask, execute must be called from the main thread.
        new InterstitialAsyncTask().execute(packagename);
    }

    // Check if Interstitial ads are ready
    public static boolean isLoaded() {
        // Only null counts as not loaded; an empty or non-JSON body still counts as loaded.
        if (interstitial_response == null)
            return false;
        else
            return true;
    }

    // Method to show Interstitial ads
    @SuppressLint("WrongConstant")
    public static void showInterstitialAd(Context cnt, String dev_name) {
        Intent throughIntent = new Intent(cnt, a_InterstitialAd.class);
        throughIntent.putExtra("dev_name", dev_name);
        // A new task is required when cnt is not an activity, such as the application context;
        // without it startActivity throws.
        throughIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cnt.startActivity(throughIntent);
    }

    public static String getInterstitial_response() {
        return interstitial_response;
    }

    public void setInterstitial_response(String interstitial_response) {
        // Writes the shared static field even though it is called through an instance, so
        // getInterstitial_response sees the value from anywhere.
        this.interstitial_response = interstitial_response;
    }

    // Method to load MoreApps ads from server
    public void loadMoreAppsAds(String packagename) {
        new MoreAppsAsyncTask().execute(packagename);
    }

    // Method to check if MoreApps ads already loaded
    public static boolean isMoreAppsLoaded() {
        if (moreapps_response == null)
            return false;
        else
            return true;
    }

    // Get MoreApps response
    public static String getMoreapps_response() {
        return moreapps_response;
    }

    // Set MoreApps response
    public static void setMoreapps_response(String moreapps_response) {
        a_Ads_init.moreapps_response = moreapps_response;
    }

    // Async Task to load MoreApps ads from server...
    class MoreAppsAsyncTask extends AsyncTask<String, String, Void> {
        /**
         * Stays null unless a 200 response body is read, so every failure path stores null in
         * onPostExecute.
         */
        String response = null;

        @Override
        protected Void doInBackground(String... params) {
            try {
                String package_name = params[0];
                // The base URL comes from the ads.server system property when it is set. The
                // URL-encoded where clause reads Package_Name != 'name', which excludes the
                // calling app's own entry, and rows are sorted ascending by Order and capped at
                // 100.
                HttpGet httpget = new HttpGet(System.getProperty("ads.server", "https://api.backendless.com/") + application_id + "/" + secret_key + "/data/a_MoreApps?pageSize=100&sortBy=Order%20asc&where=Package_Name!%3D%27" + package_name + "%27");
                httpget.addHeader("application-type", "REST");
                HttpClient hc = new DefaultHttpClient();
                HttpResponse httpresponse = hc.execute(httpget);

                if (httpresponse.getStatusLine().getStatusCode() == 200) {
                    response = EntityUtils.toString(httpresponse.getEntity());
                    Log.i("Interstitial response", response); // Prints Response in log
                } else {
                    Log.i("Interstitial response", "Failed to get Interstitial response");
                }
            } catch (Exception e) {
                // Network and read failures are only printed; response stays null.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread, so the static field is written there rather than from the
            // worker thread.
            setMoreapps_response(response);
        }
    }

    // Async Task to initialize and load ads from server...
    class InterstitialAsyncTask extends AsyncTask<String, String, Void> {
        String response = null;

        @Override
        protected Void doInBackground(String... params) {
            try {
                String package_name = params[0];
                // Same query shape as the more-apps task, but against the Interstitial table and
                // with no sort order.
                HttpGet httpget = new HttpGet(System.getProperty("ads.server", "https://api.backendless.com/") + application_id + "/" + secret_key + "/data/Interstitial?pageSize=100&where=Package_Name!%3D%27" + package_name + "%27");
                httpget.addHeader("application-type", "REST");
                HttpClient hc = new DefaultHttpClient();
                HttpResponse httpresponse = hc.execute(httpget);

                if (httpresponse.getStatusLine().getStatusCode() == 200) {
                    response = EntityUtils.toString(httpresponse.getEntity());
                    Log.i("Interstitial response", response); // Prints Response in log
                } else {
                    Log.i("Interstitial response", "Failed to get Interstitial response");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Stores the result on the main thread, where a_InterstitialAd later reads it in its
            // own onPreExecute.
            setInterstitial_response(response);
        }
    }
}
