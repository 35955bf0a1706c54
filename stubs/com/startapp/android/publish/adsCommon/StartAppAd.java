// Stand-in for the StartApp SDK's interstitial: there is no ad to give, so automatic interstitials show nothing.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd extends Ad {

    public StartAppAd(Context context) {
    }

    public static void enableAutoInterstitial() {
    }
}
