// Stand-in for the Google Mobile Ads SDK, which Maven Central does not serve. No ad network is
// reached here: initialize does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
