// Stand-in for the StartApp SDK, which is not served: an ad, as its listeners receive it.
package com.startapp.android.publish.adsCommon;

public class Ad {
}
