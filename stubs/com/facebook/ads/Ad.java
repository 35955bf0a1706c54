// Stand-in for the Facebook Audience Network SDK, which is not served: an ad service with no ad to give.
package com.facebook.ads;

public interface Ad {
}
