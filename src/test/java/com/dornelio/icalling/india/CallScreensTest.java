/*
 * Runs the incoming and outgoing call screens under Robolectric, driving them with phone-state and
 * new-outgoing-call broadcasts. A local contacts provider answers every lookup with one contact
 * and photo. A recording proxy stands in for the telephony binder, and a TelecomManager shadow
 * counts answered calls. Every check reads the screens' public view fields and the resource ids
 * their drawables came from. Both call services are off unless ring or dial switches one on first.
 */
package com.dornelio.icalling.india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.android.internal.telephony.ITelephony;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowTelecomManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {

    /**
     * The number sent with every broadcast; the contacts provider matches only this number.
     */
    private static final String NUMBER = "5551234";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Method names called on the telephony proxy, in call order, filled only after recordTelephony
     * has been called.
     */
    private final List<String> telephony_calls = new ArrayList<>();
    /**
     * The controller of the screen most recently built by opened, kept so a test can destroy that
     * screen later.
     */
    private ActivityController<? extends Activity> last_opened;

    /** The contacts provider: one contact, with a photo, whose number is NUMBER. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection as its columns, and addRow needs exactly
            // that many values. A photo query must therefore ask for one column, and a number
            // lookup for two.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Photo requests are told apart by their path ending in the contacts photo directory;
            // every other URI is treated as a lookup by number.
            if (uri.getPath().endsWith(ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)) {
                ByteArrayOutputStream photo = new ByteArrayOutputStream();
                // A blank 20 by 20 PNG; the outgoing test checks for that width of 20 on the
                // contact image.
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
                cursor.addRow(new Object[] {photo.toByteArray()});
            } else if (NUMBER.equals(uri.getLastPathSegment())) {
                // Only the known number gets a row; any other number gets an empty cursor.
                cursor.addRow(new Object[] {"Asha", "7"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Counts the calls answered through the telecom service. */
    @Implements(TelecomManager.class)
    public static class AnsweringTelecomManager extends ShadowTelecomManager {
        /**
         * Read directly by the answering test, which expects 0 before the permission is granted
         * and 1 after.
         */
        static int answered;

        @Implementation
        protected void acceptRingingCall() {
            answered++;
        }
    }

    @Before
    public void freshCallState() {
        // Static call-screen state carries over between tests in the same JVM, so it is reset
        // before each one.
        IncomingCallActivity.isActivityOpened = false;
        Util.speakerOff = true;
        // Registers Contacts under the contacts authority, so the screens' lookups through a
        // content resolver reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** The platform's telephony service, recording the calls made on it. */
    private void recordTelephony() {
        // A dynamic proxy over ITelephony records each method's name. It returns TRUE for boolean
        // methods, so a call such as endCall reports success, and null for every other method.
        ITelephony telephony = (ITelephony) Proxy.newProxyInstance(ITelephony.class.getClassLoader(),
                new Class<?>[] {ITelephony.class}, (proxy, method, args) -> {
                    telephony_calls.add(method.getName());
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        // Registered as the telephony binder, so code that fetches ITelephony from the service
        // manager gets this proxy.
        ShadowServiceManager.addBinderService(Context.TELEPHONY_SERVICE, ITelephony.class, telephony);
    }

    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, NUMBER));
        // Broadcast receivers run on the main looper, so idling it makes the receivers and any
        // activity start happen before the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when nothing was started. Otherwise it checks that the started activity is the
     * expected class, then builds it from the started intent so its extras arrive.
     */
    private <T extends Activity> T opened(Class<T> screen) {
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started == null) {
            return null;
        }
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // setup takes the activity through create, start and resume, as the system would when
        // showing it.
        ActivityController<T> controller = Robolectric.buildActivity(screen, started).setup();
        last_opened = controller;
        return controller.get();
    }

    private IncomingCallActivity ring() {
        // The incoming service must be switched on first; with it off, ringing opens nothing.
        Preferences_Value.setIncomingServiceOnOff(Preferences_Value.INCOMING_CALL_SERVICE_ON, true, app);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        return opened(IncomingCallActivity.class);
    }

    private OutgoingCallActivity dial() {
        Preferences_Value.setOutgoingServiceOnOff(Preferences_Value.OUTGOING_CALL_SERVICE_ON, true, app);
        // The dialled number is passed as the ordered broadcast's initial result data, which is
        // where an outgoing-call receiver reads it. OFFHOOK then follows, as it would for a real
        // call.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, null, null,
                Activity.RESULT_OK, NUMBER, null);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        return opened(OutgoingCallActivity.class);
    }

    private static int resource(Drawable drawable) {
        // The id of the drawable resource the drawable was loaded from, which lets a background or
        // image be checked by resource.
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void theIncomingScreenShowsTheCallerWithTheChosenBackgroundAndTheme() {
        // With 7 stored as the background, bg_7 is expected; with 5 stored as the theme,
        // theme_call_6 and theme_end_6 are expected.
        Preferences_Value.setBGImageNo(Preferences_Value.BG_IMAGE_NO, 7, app);
        Preferences_Value.setThemeNo(Preferences_Value.THEME_NO, 5, app);
        IncomingCallActivity screen = ring();

        assertEquals(NUMBER, screen.phone_number_txt.getText().toString());
        assertEquals("Asha", screen.contact_name_txt.getText().toString());
        assertEquals(R.drawable.bg_7, resource(screen.Image_Photo.getBackground()));
        assertEquals(R.drawable.theme_call_6, resource(screen.btnAccept.getBackground()));
        assertEquals(R.drawable.theme_end_6, resource(screen.btnReject.getBackground()));
        assertEquals(View.GONE, screen.answer_txt.getVisibility());
    }

    @Test
    public void withTheCallScreensTurnedOffNothingOpens() {
        // No preference was set, so both services are in their default off state and neither
        // broadcast may start a screen.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, null, null,
                Activity.RESULT_OK, NUMBER, null);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    @Config(shadows = AnsweringTelecomManager.class)
    public void answeringAsksForThePermissionThenAcceptsTheRingingCall() {
        IncomingCallActivity screen = ring();
        // Accepting first goes through Dexter's permission activity, so no call is answered until
        // ANSWER_PHONE_CALLS is granted.
        screen.btnAccept.performClick();
        DexterActivity dexter = opened(DexterActivity.class);
        // Dexter sends its permission request from work posted to the main looper, so the looper
        // is idled before the request is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        assertEquals(Manifest.permission.ANSWER_PHONE_CALLS, request.requestedPermissions[0]);
        assertEquals(0, AnsweringTelecomManager.answered);

        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        // The grant is delivered to Dexter by hand, as the system would after the user agrees.
        // Idling then lets the screen's listener run acceptRingingCall exactly once.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AnsweringTelecomManager.answered);
    }

    @Test
    @Config(sdk = 28)
    public void rejectingEndsTheCallThroughTelephonyAndClosesTheScreen() {
        recordTelephony();
        IncomingCallActivity screen = ring();
        screen.btnReject.performClick();
        // Exactly one telephony call, endCall, is expected, and the screen must already be
        // finishing without any looper idle.
        assertEquals(List.of("endCall"), telephony_calls);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theIncomingScreenClosesWhenTheCallIsIdleOrTakenUp() {
        IncomingCallActivity screen = ring();
        // The same tag is used to read back the keyguard lock the screen takes; it must be
        // disabled while the screen is up.
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        ShadowKeyguardManager.ShadowKeyguardLock lock = Shadow.extract(keyguard.newKeyguardLock("test"));
        assertFalse(lock.isEnabled());
        // IDLE closes the screen and clears the static opened flag.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(screen.isFinishing());
        assertFalse(IncomingCallActivity.isActivityOpened);
        // Destroying the screen must enable the lock again. After that, idling must leave no task
        // scheduled on the main looper.
        last_opened.destroy();
        assertTrue(lock.isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        screen = ring();
        // Once the call is answered elsewhere, OFFHOOK closes the incoming screen. No outgoing
        // screen opens, because the outgoing service is still off.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theOutgoingScreenShowsTheDialledContactOnTheOwnPictureWithTheThemesEndButton() throws Exception {
        // A 30 by 50 picture is stored as the own picture, and background 0 selects it.
        File picture = new File(app.getFilesDir(), "own.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Preferences_Value.setSelectedImagePath(Preferences_Value.IMAGE_PATH, picture.getPath(), app);
        Preferences_Value.setBGImageNo(Preferences_Value.BG_IMAGE_NO, 0, app);
        // With 2 stored, the end button is expected to be theme_end_3.
        Preferences_Value.setThemeNo(Preferences_Value.THEME_NO, 2, app);
        OutgoingCallActivity screen = dial();

        assertEquals(NUMBER, screen.phoneNumber_txtview.getText().toString());
        assertEquals("Asha", screen.contactNameText.getText().toString());
        // The width of 20 comes from the provider's contact photo, and the height of 50 from the
        // own-picture file, showing that each view got the right source.
        assertEquals(20, ((BitmapDrawable) screen.imgContactImage.getDrawable()).getBitmap().getWidth());
        assertEquals(50, ((BitmapDrawable) screen.Image_Photo.getDrawable()).getBitmap().getHeight());
        assertEquals(R.drawable.theme_end_3, resource(screen.reject.getBackground()));
    }

    @Test
    public void muteAndSpeakerToggleTheAudioAndTheButtonsLookFollows() {
        OutgoingCallActivity screen = dial();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

        // Each press flips the microphone mute. The button background and icon follow: green and
        // icon_mic_on while muted, back to outgoing_round_normal when unmuted.
        screen.rel_mute.performClick();
        assertTrue(audio.isMicrophoneMute());
        assertEquals(R.drawable.outgoing_round_normal_green, resource(screen.rel_btn_mute.getBackground()));
        assertEquals(R.drawable.icon_mic_on, resource(screen.img_mute.getDrawable()));
        screen.rel_mute.performClick();
        assertFalse(audio.isMicrophoneMute());
        assertEquals(R.drawable.outgoing_round_normal, resource(screen.rel_btn_mute.getBackground()));

        // The speaker toggles the same way through AudioManager's speakerphone state.
        screen.rel_speaker.performClick();
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.icon_speaker_on, resource(screen.img_speaker.getDrawable()));
        screen.rel_speaker.performClick();
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.outgoing_round_normal, resource(screen.rel_btn_speaker.getBackground()));
    }

    @Test
    public void keypadOpensTheDiallerAndContactsTheContactPicker() {
        OutgoingCallActivity screen = dial();
        screen.rel_keypad.performClick();
        Intent dialler = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dialler.getAction());
        // The dialler opens with an empty tel: URI, so no number is filled in.
        assertEquals("tel:", dialler.getDataString());
        screen.rel_contacts.performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // The contact picker is a plain pick over the contacts content URI.
        assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.getData());
    }

    @Test
    @Config(sdk = 28)
    public void endingTheCallGoesThroughTelephonyAndClosesTheScreenASecondLater() throws Exception {
        recordTelephony();
        OutgoingCallActivity screen = dial();
        // The end button sends a single endCall but does not close the screen at once.
        screen.reject.performClick();
        assertEquals(List.of("endCall"), telephony_calls);
        assertFalse(screen.isFinishing());
        // Waits 1.5 seconds of real time, without idling the main looper, before expecting the
        // screen to be finishing.
        Thread.sleep(1500);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theOutgoingScreenClosesWhenTheCallIsIdle() {
        OutgoingCallActivity screen = dial();
        assertNotNull(screen);
        // An outgoing screen closes on IDLE just as the incoming one does.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(screen.isFinishing());
    }
}
