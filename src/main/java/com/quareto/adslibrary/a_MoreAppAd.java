/*
 * Shows a grid of other apps as an ad. It fetches a JSON list of apps from a REST data endpoint,
 * drops the ones already installed on the device, and fills a GridView with their icons and names.
 * requestandload runs MoreAppsAsyncTask, which stores the raw response in a_Ads_init and then
 * starts ParseAppsAsyncTask. load skips the fetch and parses whatever response a_Ads_init already
 * holds. Parsing appends to three parallel lists that the adapter and the click listener index by
 * grid position, while text styling and the icon animation are static and shared by every
 * instance.
 */
package com.quareto.adslibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evvemex.blemishremover.beautiface.R;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class a_MoreAppAd extends RelativeLayout {
	

    GridView gridView;	
    /**
     * The three lists stay parallel, so entry i in each describes the same app, because
     * checkPackageandAdd appends to all three together.
     */
    ArrayList<String> app_icons,package_names,app_names;
    String dev_name =null;
    String package_name=null;
    LinearLayout appGridLayout;
    /**
     * This is static, so settextcolor and settypeface affect every instance, including existing
     * grids once their cells are redrawn.
     */
    static int textcolor=Color.WHITE;
    static int textstyle=Typeface.NORMAL;
	static Typeface customTypeface = null;
	/**
	 * This is static and reassigned by each init, so anim_start restarts the animation loaded by
	 * the most recently built instance.
	 */
	public static Animation scale_anim;
	public static TextView otherapps;
	
    public a_MoreAppAd(Context context) {
		super(context);
		init();
	}
    
    public a_MoreAppAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public a_MoreAppAd(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	@SuppressLint("WrongConstant")
	private void init() {
		inflate(getContext(), R.layout.moreapp_ad_layout, this);		
		appGridLayout=findViewById(R.id.ll);
		gridView = findViewById(R.id.gridView);
		otherapps=findViewById(R.id.otherapps);
		scale_anim= AnimationUtils.loadAnimation(getContext(), R.anim.scale_anim);
	    app_icons = new ArrayList<String>();	    
	    app_names = new ArrayList<String>();
	    package_names = new ArrayList<String>();
	    // The grid stays hidden until ParseAppsAsyncTask finds at least one app to show.
	    appGridLayout.setVisibility(INVISIBLE);
	    gridView.setOnItemClickListener(new StoreLinkClickListener());	    
	}

    public static void settypeface(Typeface customTypeface1,int textstyle1) {
 	   customTypeface = customTypeface1;
 	   textstyle=textstyle1;
	}

    public static void settextcolor(int textcolor1) {
 	   textcolor = textcolor1;
	}
    
	/**
	 * This throws NullPointerException if no instance has been constructed yet, because scale_anim
	 * is only set in init.
	 */
	public static void anim_start() {
	   scale_anim.start();
	}
	
    /**
     * This makes no network call and depends on a response already stored in a_Ads_init; if none
     * is stored, the grid stays hidden.
     */
    public void load(String devname) {
    	dev_name=devname;
    	new ParseAppsAsyncTask().execute();
    }
    
    public void requestandload(String packagename,String app_id,String sec_key,String devname) {
    	dev_name=devname;
    	new MoreAppsAsyncTask().execute(packagename,app_id,sec_key);
    }
    
    
	/**
	 * The params are package name, app id and secret key, in that order, because doInBackground
	 * reads them by index.
	 */
	class MoreAppsAsyncTask extends AsyncTask<String, String, Void> {
		String response =null;
		
		@Override
		protected Void doInBackground(String... params) { 	
		try {
				String package_name=params[0];
				String app_id=params[1];
				String sec_key=params[2];
				
				HttpClient httpclient = new DefaultHttpClient();

				// The ads.server system property can override the base URL. For package com.a.b
				// the where clause decodes to Package_Name!='com.a.b', which excludes the calling
				// app; results are capped at 100 rows, sorted by Order ascending.
				HttpGet httpget = new HttpGet(System.getProperty("ads.server", "https://api.backendless.com/")+app_id+"/"+sec_key+"/data/a_MoreApps?pageSize=100&sortBy=Order%20asc&where=Package_Name!%3D%27"+package_name+"%27");
				httpget.addHeader("application-type", "REST");
				
				HttpResponse httpresponse = httpclient.execute(httpget);
				
				// On a non-200 status or any exception, response stays null; that null is then
				// stored and makes the parse task cancel.
				if (httpresponse.getStatusLine().getStatusCode() == 200) {
					response = EntityUtils.toString(httpresponse.getEntity());
					Log.i("Interstitial response", response);
				} else
					Log.i("Interstitial response",
							"Failed to get Interstitial response");
			} catch (Exception e) {
				e.printStackTrace();
			}		
			return null;
		}
		
		@Override
		protected void onPostExecute(Void params) {
			super.onPostExecute(params);		
			// The response is stored first so that ParseAppsAsyncTask.onPreExecute reads it back
			// from a_Ads_init.
			a_Ads_init.setMoreapps_response(response);
			new ParseAppsAsyncTask().execute();
		}
	}
    
    class ParseAppsAsyncTask extends AsyncTask<String, String, Void>{

    	String server_response =null;
    	
    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			server_response =a_Ads_init.getMoreapps_response();
		}
    	
		@Override
		protected Void doInBackground(String... params) {
			// The code expects a JSON array of app objects at the top level; a parse error stops
			// the loop but keeps any entries already added.
			if(server_response != null){
				try {
					JSONArray jsonArray=new JSONArray(server_response);
					for(int i=0 ; i< jsonArray.length();i++) {
						JSONObject jsonObject=jsonArray.getJSONObject(i);
	                	checkPackageandAdd(jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}else{
				// Cancelling here means onCancelled runs instead of onPostExecute, so the grid
				// keeps whatever visibility it already had.
				cancel(true);
			}
			
			
			return null;
		}
		
		@SuppressLint("WrongConstant")
		@Override
		protected void onPostExecute(Void params) {
			super.onPostExecute(params);
			// This runs on the UI thread, so the adapter is attached only after all background
			// appends have finished.
			if(app_icons.size()>0){
			gridView.setAdapter(new ImageAdapter(getContext(),app_icons,app_names));
			appGridLayout.setVisibility(VISIBLE);
			}else{
				appGridLayout.setVisibility(INVISIBLE);
			}
		}
    }
	
    public void checkPackageandAdd(JSONObject jsonObject) {

		// This is called from the background thread, and it skips installed apps so that only apps
		// the user lacks are offered.
		if(!isPackageInstalled(jsonObject.optString("Package_Name"))) {
			app_icons.add(jsonObject.optString("App_Icon"));
			app_names.add(jsonObject.optString("App_Name"));
			package_names.add(jsonObject.optString("Package_Name"));
		}
	}
    
    @SuppressLint("WrongConstant")
	private boolean isPackageInstalled(String packagename) {
  	  		try {
  	  			// Only existence matters here; a NameNotFoundException means the package is not
  	  			// installed.
  	  			getContext().getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
  	  			return true;
  	  		} catch (PackageManager.NameNotFoundException e) {
  	  			return false;
  	  		}
  	  	}
   
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        ArrayList<String> bitmaps = new ArrayList<String>();
    	ArrayList<String> names = new ArrayList<String>();

        public ImageAdapter(Context c,ArrayList<String> bitarray,ArrayList<String> nams) {
            mContext = c;
            bitmaps=bitarray;
            names=nams;
        }
        
        public int getCount() {
            // The count comes from names, and bitmaps is indexed by the same position because both
            // lists are filled together.
            return names.size();
        }

        public Object getItem(int position) {
            return names.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        // create a new View for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	View grid;
        	
            // A recycled cell is reused when the GridView supplies one, so inflation happens only
            // for new cells.
            if (convertView == null){
	        	LayoutInflater inflater = (LayoutInflater) mContext
	    				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            	grid = inflater.inflate(R.layout.moreapp_ad_item, null);
            } else {
            	grid = convertView;
            }
    		try {
    				TextView textView = grid.findViewById(R.id.app_name);
    				if(customTypeface != null){
    					textView.setTypeface(customTypeface,textstyle);
    				}
    				textView.setTextColor(textcolor);
    				textView.setText(names.get(position));
    				ImageView imageView = grid.findViewById(R.id.app_icon);
    				imageView.setAnimation(scale_anim);
    				imageView.startAnimation(scale_anim);
    				// Twelve frames at 60 ms each give a 720 ms loop, which repeats because
    				// one-shot is turned off; it is shown while Glide loads the icon.
    				AnimationDrawable animFlag = new AnimationDrawable();
    				animFlag.addFrame(getResources().getDrawable(R.drawable.adloading1),60);
    				animFlag.addFrame(getResources().getDrawable(R.drawable.adloading2),60);
    				animFlag.addFrame(getResources().getDrawable(R.drawable.adloading3),60);
    				animFlag.addFrame(getResources().getDrawable(R.drawable.adloading4),60);
    				animFlag.addFrame(getResources().getDrawable(R.drawable.adloading5),60);
    				animFlag.addFrame(getResources().getDrawable(R.drawable.adloading6),60);
    				animFlag.addFrame(getResources().getDrawable(R.drawable.adloading7),60);
    				animFlag.addFrame(getResources().getDrawable(R.drawable.adloading8),60);
    				animFlag.addFrame(getResources().getDrawable(R.drawable.adloading9),60);
    				animFlag.addFrame(getResources().getDrawable(R.drawable.adloading10),60);
    				animFlag.addFrame(getResources().getDrawable(R.drawable.adloading11),60);
    				animFlag.addFrame(getResources().getDrawable(R.drawable.adloading12),60);
    				animFlag.start();
    				animFlag.setOneShot(false);
    				// The stored string is loaded as an image URL, and if loading fails Glide
    				// shows error_image instead.
    				Glide.with(mContext).load(bitmaps.get(position))
					.placeholder(animFlag)
					.error(R.drawable.error_image)
					.into(imageView);   				
    		}catch (Resources.NotFoundException e){
  				// Each exception is logged, and the cell is returned as far as it got rather than
  				// ending the list.
  				e.printStackTrace();
  			}catch (IndexOutOfBoundsException e){
  				e.printStackTrace();
  			}catch (NullPointerException e){
  				e.printStackTrace();
  			}catch (Exception e){
  				e.printStackTrace();
  			}
            return grid;
        }
    }
    
	class StoreLinkClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// When the list is empty, package_name keeps its previous value; that value is null on
			// the first click, which opens the developer page for dev_name.
			if(package_names.size()>0){
				package_name=package_names.get(position);
			}
			if (package_name==null) {
				try {
						Intent i = new Intent(Intent.ACTION_VIEW);
						// The developer page URL is built from the dev_name passed to load or
						// requestandload.
						i.setData(Uri.parse("https://play.google.com/store/apps/developer?id="+dev_name));
						getContext().startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					  Intent i = new Intent(Intent.ACTION_VIEW);
					  // The click opens the store listing for the package at the clicked position,
					  // using whichever app handles ACTION_VIEW; a failure to start it is only
					  // logged.
					  i.setData(Uri.parse("https://play.google.com/store/apps/details?id="+package_name));
					  getContext().startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
