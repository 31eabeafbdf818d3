package com.dornelio.icalling.india;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * Network check and the EU consent question asked before ads are shown to an EEA user.
 */
public class eu_consent_Class {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network_info = cm.getActiveNetworkInfo();
        return network_info != null && network_info.isConnected();
    }

    /**
     * Asks the user for personalised or non-personalised ads and stores the answer; the screens
     * read it on their next ad request.
     */
    public static void DoConsentProcess(Context context, Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Ads")
                .setMessage("Can we use your data to show you ads that fit your interests?")
                .setCancelable(false)
                .setPositiveButton("Personalised ads", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SaveConsent(false);
                    }
                })
                .setNegativeButton("Non-personalised ads", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SaveConsent(true);
                    }
                })
                .show();
    }

    private static void SaveConsent(boolean non_personalize) {
        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", non_personalize);
        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
    }
}
