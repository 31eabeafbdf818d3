// Stand-in for the Google Mobile Ads SDK's AdMob adapter class, the key of the npa extras bundle.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
