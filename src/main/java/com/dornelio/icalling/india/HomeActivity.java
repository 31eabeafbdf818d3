/*
 * Runs the home screen. Three rows open the service on/off, background and theme screens, and
 * AdMob interstitial and native ads sit in front of that navigation unless the saved REMOVE_ADS
 * flag is true. Each tap or back press stores its destination in action_name and calls
 * ShowInterstitialAd. A loaded interstitial is shown and its onAdClosed listener navigates later;
 * otherwise navigation happens at once. onResume runs AdMobConsent, which loads both ads or hands
 * off to the EU consent flow. Runtime permissions are requested through TedPermission at creation
 * and again from the service row.
 */
package com.dornelio.icalling.india;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;

public class HomeActivity extends Activity {

    /**
     * rel_native_ad is looked up only in AdMobConsent, and only when the ad container is to be
     * hidden.
     */
    RelativeLayout rel_service_on_off, rel_set_bg, rel_set_theme, rel_native_ad;
    TextView txt_service_on_off, txt_set_bg, txt_set_theme;
    /**
     * Static handle to this instance, assigned in onCreate and passed to the consent flow in
     * AdMobConsent.
     */
    public static Activity home_activity;
    /**
     * Both typefaces load from asset paths held by helper classes; only aller_font_type is applied
     * to views in this class.
     */
    public static Typeface roboto_font_type, aller_font_type;
    /**
     * Null until the first LoadAd, and replaced by a fresh InterstitialAd on every LoadAd call;
     * while it is null, ShowInterstitialAd navigates straight away.
     */
    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest, native_ad_request;
    /**
     * Set when a native ad is populated, so onPause and onDestroy can release it.
     */
    UnifiedNativeAd unified_native_ad;

    /**
     * action_name holds the pending navigation and starts as back; the other four strings are the
     * tokens it is compared against, ignoring case, in onAdClosed and ShowInterstitialAd.
     */
    String action_name = "back", BACK = "back", SERVICE = "service", BACKGROUND = "background",
            THEME = "theme";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Assigned before onResume can start the consent flow that receives it.
        home_activity = HomeActivity.this;

        // Asks for storage, contact, call and phone-state permissions at start; the listener only
        // logs the outcome, so the screen finishes loading either way.
        CheckPermission();
        roboto_font_type = Typeface
                .createFromAsset(getAssets(), eu_consent_Helper.roboto_font_path);

        aller_font_type = Typeface
                .createFromAsset(getAssets(), LittlePrincessHelper.aller_font_path);

        rel_service_on_off = findViewById(R.id.home_serviceonoff_layout);
        txt_service_on_off = findViewById(R.id.home_lbl_service);
        txt_service_on_off.setTypeface(aller_font_type);

        rel_set_bg = findViewById(R.id.home_setbg_layout);

        rel_set_theme = findViewById(R.id.home_settheme_layout);

        txt_set_bg = findViewById(R.id.home_lbl_setbg);
        txt_set_theme = findViewById(R.id.home_lbl_settheme);

        txt_set_bg.setTypeface(aller_font_type);
        txt_set_theme.setTypeface(aller_font_type);

        // Service on,off
        rel_service_on_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Below Android M this whole block is skipped, so the tap does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // Ask for permissions only when none of the three is granted
                    if (checkSelfPermission(
                            Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            ||
                            checkSelfPermission(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            ||
                            checkSelfPermission(
                                    Manifest.permission.SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED) {

                        // Recorded before the ad is shown, so that onAdClosed or the fallback in
                        // ShowInterstitialAd knows which screen to open.
                        action_name = SERVICE;
                        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                            // The current interstitial is shown first, and LoadAd then creates and
                            // loads a new one for the next tap; the listener stays on the ad that
                            // was shown.
                            ShowInterstitialAd();

                            LoadAd();
                        } else {

                            // With ads removed, the target screen opens directly.
                            StartServiceScreen();
                        }

                    } else {
                        // Requests the wider permission set; both listener callbacks are empty, so
                        // once the user answers, they must tap the row again to continue.
                        PermissionDialog();
                    }
                }

            }
        });

        // Set background
        rel_set_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same pattern as the service row, but with no permission check before navigating.
                action_name = BACKGROUND;
                if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                    ShowInterstitialAd();

                    LoadAd();
                } else {

                    SelectBackgroundScreen();
                }

            }
        });

        // Select Theme
        rel_set_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same pattern again, with the theme screen as the target.
                action_name = THEME;
                if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                    ShowInterstitialAd();

                    LoadAd();
                } else {

                    SelectThemeScreen();
                }

            }
        });


    }

    /**
     * Listener for PermissionDialog; neither a grant nor a denial triggers any action.
     */
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {

        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {

        }

    };

    /**
     * Asks through TedPermission for twelve permissions, covering storage, contacts, calls, phone
     * state, boot, keyguard, audio, network, wake lock, notification policy and overlay.
     */
    private void PermissionDialog() {

        TedPermission.with(HomeActivity.this)
                .setPermissionListener(permissionlistener)
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_BOOT_COMPLETED,
                        Manifest.permission.DISABLE_KEYGUARD, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                        Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK,
                        Manifest.permission.ACCESS_NOTIFICATION_POLICY, Manifest.permission.SYSTEM_ALERT_WINDOW
                )
                .check();

    }

    /**
     * Permission request made at start; unlike PermissionDialog, this set includes
     * ANSWER_PHONE_CALLS.
     */
    private void CheckPermission() {

        TedPermission.with(HomeActivity.this)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        Log.e("Permission:", "Permission Granted!");
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                        Log.e("Permission:", "Permission Denied!");
                    }
                })
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ANSWER_PHONE_CALLS,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                        Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE
                )
                .check();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Ads are set up on every resume, so coming back from a child screen requests a new
        // interstitial and native ad.
        AdMobConsent();


    }

    /**
     * Chooses how ads load from saved flags, each false by default. If ads are removed or the
     * device is offline, the ad_layout container is hidden. An EEA user without ADS_CONSENT_SET
     * goes to the consent flow. Every other case loads both the interstitial and the native ad.
     * Example: EEA_USER true with ADS_CONSENT_SET false starts the consent flow and sends no ad
     * request here.
     */
    private void AdMobConsent() {

        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(HomeActivity.this)) {

                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {

                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        LoadAd();

                        // Load unified native ad
                        LoadUnifiedNativeAd();

                    } else {

                        // Both arguments point to this same activity instance.
                        eu_consent_Class.DoConsentProcess(HomeActivity.this, home_activity);
                    }
                } else {
                    LoadAd();

                    LoadUnifiedNativeAd();
                }

            } else {

                rel_native_ad = findViewById(R.id.ad_layout);
                rel_native_ad.setVisibility(View.GONE);
            }
        } else {

            rel_native_ad = findViewById(R.id.ad_layout);
            rel_native_ad.setVisibility(View.GONE);
        }

    }

    /**
     * Builds an AdLoader for the native ad unit. On success the ad is inflated into the
     * native_ad_unified layout and placed in native_ad_layout. Video starts muted, and a load
     * failure is only logged.
     */
    private void LoadUnifiedNativeAd() {

        AdLoader.Builder builder = new AdLoader.Builder(this, eu_consent_Helper.ad_mob_native_ad_id);

        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        FrameLayout frameLayout =
                                findViewById(R.id.native_ad_layout);
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                                .inflate(R.layout.native_ad_unified, null);
                        PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                        // Clearing the container first keeps a single ad view when a later
                        // onResume loads another ad.
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                    }
                });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e("Unified Native:", "Failed to load native ad!");
                    }
                })
                .build();

        // The npa=1 extra asks AdMob for non-personalized ads; it is attached only when
        // SHOW_NON_PERSONALIZE_ADS is saved as true.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            native_ad_request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

        } else {

            native_ad_request = new AdRequest.Builder()
                    .build();
        }

        adLoader.loadAd(native_ad_request);
    }

    /**
     * Registers each asset view of the inflated layout with adView, fills the views from the ad,
     * and hands the ad to the view last. The casts below need the layout to use TextView, Button,
     * ImageView and RatingBar for these ids.
     */
    private void PopulateUnifiedNativeAdView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView) {

        // Kept so that the lifecycle callbacks can destroy it.
        unified_native_ad = unifiedNativeAd;

        VideoController vc = unifiedNativeAd.getVideoController();

        // The callback only calls through to the default onVideoEnd.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Register the view used for each individual asset.
        // Populate the Ad view with the ad's assets.

        View adAppIcon = adView.findViewById(R.id.ad_app_icon);
        View adHeadline = adView.findViewById(R.id.ad_headline);
        View adBody = adView.findViewById(R.id.ad_body);
        View adStars = adView.findViewById(R.id.ad_stars);
        View adPrice = adView.findViewById(R.id.ad_price);
        View adstore = adView.findViewById(R.id.ad_store);
        View adAdvertiser = adView.findViewById(R.id.ad_advertiser);
        View adAction = adView.findViewById(R.id.ad_call_to_action);

        adView.setIconView(adAppIcon);
        adView.setHeadlineView(adHeadline);
        adView.setBodyView(adBody);
        adView.setStarRatingView(adStars);
        adView.setPriceView(adPrice);
        adView.setStoreView(adstore);
        adView.setAdvertiserView(adAdvertiser);
        adView.setCallToActionView(adAction);

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        // The plain image view stays hidden; the ad's main content is shown through mediaView.
        ImageView imageView = adView.findViewById(R.id.ad_image);
        imageView.setVisibility(View.GONE);

        ((TextView) adHeadline).setText(unifiedNativeAd.getHeadline());
        ((TextView) adBody).setText(unifiedNativeAd.getBody());
        ((Button) adAction).setText(unifiedNativeAd.getCallToAction());

        // For optional assets, a null icon is set to GONE, while a null price, store, rating or
        // advertiser is set to INVISIBLE and keeps its space.
        if (unifiedNativeAd.getIcon() == null) {
            adAppIcon.setVisibility(View.GONE);
        } else {
            ((ImageView) adAppIcon).setImageDrawable(
                    unifiedNativeAd.getIcon().getDrawable());
            adAppIcon.setVisibility(View.VISIBLE);
        }

        if (unifiedNativeAd.getPrice() == null) {
            adPrice.setVisibility(View.INVISIBLE);
        } else {
            adPrice.setVisibility(View.VISIBLE);
            ((TextView) adPrice).setText(unifiedNativeAd.getPrice());
        }

        if (unifiedNativeAd.getStore() == null) {
            adstore.setVisibility(View.INVISIBLE);
        } else {
            adstore.setVisibility(View.VISIBLE);
            ((TextView) adstore).setText(unifiedNativeAd.getStore());
        }

        if (unifiedNativeAd.getStarRating() == null) {
            adStars.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adStars).setRating(unifiedNativeAd.getStarRating().floatValue());
            adStars.setVisibility(View.VISIBLE);
        }

        if (unifiedNativeAd.getAdvertiser() == null) {
            adAdvertiser.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adAdvertiser).setText(unifiedNativeAd.getAdvertiser());
            adAdvertiser.setVisibility(View.VISIBLE);
        }


        // These lines run after the checks above, so they set the final state: body, stars and
        // advertiser end up visible, and store and price end up gone, whatever the ad supplied.
        adBody.setVisibility(View.VISIBLE);
        adStars.setVisibility(View.VISIBLE);
        adAdvertiser.setVisibility(View.VISIBLE);
        adstore.setVisibility(View.GONE);
        adPrice.setVisibility(View.GONE);

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(unifiedNativeAd);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is set only after a native ad has been populated; when it is null, there is
        // nothing to release.
        if (unified_native_ad != null) {
            Log.e("Destroy :", "Native Ad destroyed...");

            unified_native_ad.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The native ad is also released on pause; on resume, AdMobConsent requests a new one.
        if (unified_native_ad != null) {
            Log.e("Pause :", "Native Ad paused...");

            unified_native_ad.destroy();
        }
    }

    /**
     * Builds the request, non-personalized when SHOW_NON_PERSONALIZE_ADS is true, then creates a
     * fresh interstitial, starts loading it and attaches a listener whose onAdClosed performs the
     * navigation stored in action_name. Exceptions are only printed.
     */
    private void LoadAd() {

        try {

            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

            } else {

                interstitial_adRequest = new AdRequest.Builder()
                        .build();
            }

            // Each call replaces the previous reference, so ShowInterstitialAd checks the most
            // recently created ad.
            ad_mob_interstitial = new InterstitialAd(HomeActivity.this);
            ad_mob_interstitial.setAdUnitId(eu_consent_Helper.ad_mob_interstitial_id);
            ad_mob_interstitial.loadAd(interstitial_adRequest);
            ad_mob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(int i) {

                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    // Same four-way dispatch as in ShowInterstitialAd; a value matching none of
                    // the tokens does nothing.
                    if (action_name.equalsIgnoreCase(BACK)) {
                        BackScreen();
                    } else if (action_name.equalsIgnoreCase(SERVICE)) {
                        StartServiceScreen();
                    } else if (action_name.equalsIgnoreCase(BACKGROUND)) {
                        SelectBackgroundScreen();
                    } else if (action_name.equalsIgnoreCase(THEME)) {
                        SelectThemeScreen();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Stored so that the dispatch finishes this activity with the back animation.
        action_name = BACK;

        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            ShowInterstitialAd();

        } else {

            BackScreen();
        }

    }

    /**
     * If the interstitial exists and has loaded, shows it and leaves navigation to its onAdClosed.
     * If it is null or still loading, navigates at once from action_name so the tap still takes
     * effect. For example, a tap right after onResume, before loading completes, opens the target
     * screen with no ad.
     */
    private void ShowInterstitialAd() {


        if (ad_mob_interstitial != null) {

            if (ad_mob_interstitial.isLoaded()) {

                ad_mob_interstitial.show();
            } else {


                if (action_name.equalsIgnoreCase(BACK)) {
                    BackScreen();
                } else if (action_name.equalsIgnoreCase(SERVICE)) {
                    StartServiceScreen();
                } else if (action_name.equalsIgnoreCase(BACKGROUND)) {
                    SelectBackgroundScreen();
                } else if (action_name.equalsIgnoreCase(THEME)) {
                    SelectThemeScreen();
                }
            }

        } else {

            if (action_name.equalsIgnoreCase(BACK)) {
                BackScreen();
            } else if (action_name.equalsIgnoreCase(SERVICE)) {
                StartServiceScreen();
            } else if (action_name.equalsIgnoreCase(BACKGROUND)) {
                SelectBackgroundScreen();
            } else if (action_name.equalsIgnoreCase(THEME)) {
                SelectThemeScreen();
            }
        }

    }

    /**
     * Finishes the activity and slides it out to the right.
     */
    private void BackScreen() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Opens the target screen with a slide-to-the-left transition; the theme and background
     * screens below use the same transition.
     */
    protected void StartServiceScreen() {
        Intent intent = new Intent(HomeActivity.this, ServiceOnOffActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void SelectThemeScreen() {

        Intent intent = new Intent(HomeActivity.this, ThemeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void SelectBackgroundScreen() {

        Intent intent = new Intent(HomeActivity.this, SetBackgroundActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


}
