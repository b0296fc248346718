// Stand-in for Audience Network ads' AudienceNetworkAds: nothing to start, no ad ever loads.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
