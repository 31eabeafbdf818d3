/*
 * Opens HomeActivity under Robolectric and checks its three entries, the permissions it asks for,
 * and where each entry leads. It also checks when the ad area is shown and whether the native ad
 * request carries AdMob network extras. FastSave flags set in a test (REMOVE_ADS, EEA_USER, the
 * consent pair) decide the ad behaviour the next time the screen is opened or resumed.
 */
package com.dornelio.icalling.india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idles the main looper after setup so work the screen posts while opening, such as permission
     * and ad setup, has run.
     */
    private HomeActivity openHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Idles first so a start posted by a click has happened. If nothing was started, the chained
     * call throws.
     */
    private String nextScreen() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensWithThreeEntriesInTheAppsFontAsksPermissionsAndAsksForAds() {
        HomeActivity home = openHome();

        TextView[] entries = {home.txt_service_on_off, home.txt_set_bg, home.txt_set_theme};
        assertEquals("Service On/Off", entries[0].getText().toString());
        assertEquals("Set Background", entries[1].getText().toString());
        assertEquals("Set Theme", entries[2].getText().toString());
        for (TextView entry : entries) {
            // assertSame checks that each entry uses the very Typeface object the activity loaded,
            // not just an equal font.
            assertSame(HomeActivity.aller_font_type, entry.getTypeface());
        }
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_CONTACTS));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ad_layout).getVisibility());
        assertNotNull(home.ad_mob_interstitial);
        // No AdMob extras bundle means personalised ads; the non-personalised case adds npa.
        assertNull(home.native_ad_request.getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void offlineOrWithAdsRemovedTheAdAreaIsHiddenAndNoAdIsAsked() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen must hide the ad area and build no ad request.
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity home = openHome();
        assertEquals(View.GONE, home.findViewById(R.id.ad_layout).getVisibility());
        assertNull(home.native_ad_request);

        shadowOf(cm).setDefaultNetworkActive(true);
        // REMOVE_ADS also keeps the ad area hidden, and navigation must still work with ads off.
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        home = openHome();
        assertEquals(View.GONE, home.findViewById(R.id.ad_layout).getVisibility());
        assertNull(home.native_ad_request);
        home.rel_set_theme.performClick();
        assertEquals(ThemeActivity.class.getName(), nextScreen());
    }

    @Test
    public void serviceEntryOpensTheServiceScreenOnlyWithAStoragePermission() {
        HomeActivity home = openHome();
        // Clears starts queued while the screen opened, so the null check below sees only what the
        // click did.
        shadowOf(app).clearNextStartedActivities();
        home.rel_service_on_off.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        // Without storage permission the click starts nothing; instead the screen asks for
        // permissions that include SYSTEM_ALERT_WINDOW.
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.SYSTEM_ALERT_WINDOW));

        // Once READ_EXTERNAL_STORAGE is granted, the same click opens the service screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        home.rel_service_on_off.performClick();
        assertEquals(ServiceOnOffActivity.class.getName(), nextScreen());
    }

    @Test
    public void backgroundAndThemeEntriesOpenTheirPickers() {
        HomeActivity home = openHome();
        home.rel_set_bg.performClick();
        assertEquals(SetBackgroundActivity.class.getName(), nextScreen());
        home.rel_set_theme.performClick();
        assertEquals(ThemeActivity.class.getName(), nextScreen());
        // Each forward move leaves with the slide-out-left animation, while back uses
        // slide-out-right.
        assertEquals(R.anim.slide_out_left, shadowOf(home).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void backClosesHomeWithItsSlide() {
        HomeActivity home = openHome();
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertEquals(R.anim.slide_out_right, shadowOf(home).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void anEeaUserChoosesAdsOnceAndLaterRequestsFollowTheChoice() {
        // An EEA user with no consent stored gets the consent dialog, and no ad is requested
        // before an answer.
        FastSave.getInstance().saveBoolean("EEA_USER", true);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull(controller.get().native_ad_request);

        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button stores consent as given and the non-personalised flag as true.
        consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false));
        assertTrue(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false));

        // A pause and resume builds a new request. It now carries npa set to "1" because the
        // stored choice was non-personalised.
        controller.pause().resume();
        assertEquals("1", controller.get().native_ad_request
                .getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        // Clearing the consent flag makes the next resume ask again. The positive button then
        // stores personalised ads, and the request after that has no AdMob extras.
        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", false);
        controller.pause().resume();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false));
        controller.pause().resume();
        assertNull(controller.get().native_ad_request.getNetworkExtrasBundle(AdMobAdapter.class));
    }
}
