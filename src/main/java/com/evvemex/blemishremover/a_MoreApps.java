/*
 * Fetches a list of other apps as JSON with Volley and fills the static list
 * a_AppController.AdData.arrAdDataExit1 with name, link and icon entries. The request goes on
 * a_AppController's shared queue and the result arrives later in onResponse, so until that
 * callback runs, readers see whatever the list held before.
 */
package com.evvemex.blemishremover;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class a_MoreApps {
    public static void getAppInfo() {
        String tag_json_obj = "json_obj_req";

        String url ="http://www.api.example/app/api/all/applist/19";

        StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("More apps response", " " + response);
                        // A new list is made on each response, so repeated calls replace the list
                        // rather than append to it; a parse error partway through keeps the
                        // entries added so far.
                        a_AppController.AdData.arrAdDataExit1 = new ArrayList<>();
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONObject djobj = obj.getJSONObject("d");
                            String userStatus = djobj.getString("User");

                            // Entries are read only when "User" inside the "d" object equals
                            // "found", ignoring case; otherwise the list stays empty.
                            if (userStatus.equalsIgnoreCase("found")) {

                                // Each result element needs App_Name, Link and Icon; a missing key
                                // throws, which ends the loop and is caught below.
                                JSONArray jsonArray = djobj.getJSONArray("result");
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject object = jsonArray.getJSONObject(i);

                                    a_AppController.AdData adData = new a_AppController.AdData();
                                    adData.setApp_name(object.getString("App_Name"));
                                    adData.setPackage_name(object.getString("Link"));
                                    adData.setApp_icon(object.getString("Icon"));
                                    a_AppController.AdData.arrAdDataExit1.add(adData);
                                }
                            }
                            Log.e("More Apps Array::", "" + a_AppController.AdData.arrAdDataExit1.size());

                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                    }
                }, new Response.ErrorListener() {

            // Network and HTTP failures are only logged, and the list keeps its previous contents.
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Get More Apps  ", "Error: " + error.getMessage());
                error.getCause();
                error.printStackTrace();
            }
        });
        // Each attempt has a 20-second timeout, with one retry and Volley's default backoff
        // multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

// Adding request to request queue
        a_AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }
}
