/*
 * Ad unit ids for the ads screens, plus a font path taken from LittlePrincessHelper so both
 * classes name the same asset file.
 */
package com.dornelio.icalling.india;

/**
 * Constants of the ads and consent screens.
 */
public class eu_consent_Helper {

    public static final String roboto_font_path = LittlePrincessHelper.roboto_font_path;

    public static final String ad_mob_native_ad_id = "ca-app-pub-3940256099942544/2247696110";
    public static final String ad_mob_interstitial_id = "ca-app-pub-3940256099942544/1033173712";
}
