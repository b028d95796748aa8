// Stand-in for the Google Mobile Ads SDK's banner view, which Maven Central does not serve. The
// app only declares a field of this type, so it has no members.
package com.google.android.gms.ads;

public class AdView {
}
