// Stand-in for the Facebook Audience Network SDK: the error every load reports.
package com.facebook.ads;

public class AdError {

    public static final AdError NO_FILL = new AdError();
}
