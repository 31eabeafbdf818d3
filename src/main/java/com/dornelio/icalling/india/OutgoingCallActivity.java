/*
 * Shows a custom outgoing-call screen and lets the user act on the live call from it. onCreate
 * reads the theme number, background choice and image path through Preferences_Value, paints the
 * background and end button, and fills in the callee's name and photo from the number kept in
 * LittlePrincessHelper.OutGoing_No. The buttons toggle the microphone and speakerphone through
 * AudioManager, open the dialer or contact picker, or end the call by reflection on the hidden
 * telephony service. The activity publishes itself in the static fields outgoing_activity and
 * isActivityOpened so that OutgoingCallInterceptor can close it when the call goes idle.
 */
package com.dornelio.icalling.india;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Started by OutgoingCallInterceptor in a new task, with the triggering broadcast's extras copied
 * into its intent.
 */
public class OutgoingCallActivity extends Activity {
	
	private ITelephony telephonyService;
	private static final boolean USE_ITELEPHONY = true;
	private static final String TAG = null;
	/**
	 * Set true in onCreate and false in onDestroy; OutgoingCallInterceptor finishes
	 * outgoing_activity on IDLE only while this is true.
	 */
	static Boolean isActivityOpened = false;
	
	private Handler handlernew = new Handler();
	
	String contactID;	
	public static TextView contactNameText,phoneNumber_txtview;
	
	PhoneCallListener phoneCallListener;
	
	public static boolean isstarttimertask;
	public static Typeface roboto_font_type;
	
	ImageView reject,sendButton;
	public static final String PREFS_NAME = "trans_call";
	public static final String KEY_p_id = "trans_call";
	public static String number, dangerString;
	double getSound = 7.0;
	String Number;

	CircularImageView imgContactImage;
	ContactData contact;
	
	Bitmap photo = null;
	TextView txtInfo, txtLogInfo;

	RelativeLayout rel_mute,rel_speaker,rel_add_call,rel_face_time,rel_keypad,rel_contacts;
	RelativeLayout rel_btn_mute,rel_btn_speaker;
	
	String contactName;
	private Thread splashTread;
	
	protected int _splashTime = 30000;
	
	ImageView img_mute,img_speaker;

	TextView txt_mute,txt_speaker,txt_add_call,txt_face_time,txt_keypad,txt_contacts;
	
	public static Typeface font_type;
	
	/**
	 * The most recently created instance, used by OutgoingCallInterceptor to finish the screen
	 * from outside; onDestroy does not clear it, so callers check isActivityOpened first.
	 */
	public static Activity outgoing_activity;
	
	
	String phoneno, phonename, temp_video, temp_no;
	String contactNM, contactNO;
	DatabaseHandler db = new DatabaseHandler(this);
	int themeno;

	ImageView Image_Photo;
	
	String path;
	int background_image_no;
	
	PhoneStateListener listener;
	BroadcastReceiver smsSentReceiver, smsDeliveredReceiver;
	PhoneStateBroadcastReceiver mReceiver;
	OutputStream mmOutputStream;
	
	SharedPreferences.Editor editor;
	SharedPreferences share;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Published before anything else so that an IDLE broadcast arriving during setup can
		// already find this instance.
		outgoing_activity = this;
				
		setContentView(R.layout.activity_outgoing_call);
		
		roboto_font_type = Typeface.createFromAsset(getAssets(),LittlePrincessHelper.roboto_font_path);
		
		font_type = Typeface.createFromAsset(getAssets(),LittlePrincessHelper.aller_font_path);
						
		phoneCallListener = new PhoneCallListener();
		
		share = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();
		int height = display.getHeight();
 
		int width_size = width/3;
		int height_size = height/11;
		// getThemeNo returns 1 when nothing is saved, so on a fresh install the end button further
		// down gets theme_end_2.
		themeno = Preferences_Value.getThemeNo("THEME_NO", OutgoingCallActivity.this);

		contactNameText = findViewById(R.id.outgoing_call_txt_caller_name);
        phoneNumber_txtview = findViewById(R.id.outgoing_call_txt_caller_mob_no);
        
        // Must be set before getContactDetails runs, because the lookup reads the number back from
        // this TextView.
        phoneNumber_txtview.setText(LittlePrincessHelper.OutGoing_No);

        
        
        // finish() only schedules the close; onCreate keeps running, so the views are still built
        // and isActivityOpened still becomes true.
        if (getIntent().getBooleanExtra("EXIT", false)) {
        	this.finish();
            finish();
        }
        
        isActivityOpened = true;
		
		// Only case 0 of the switch below reads this path.
		path = Preferences_Value.getSelectedImagePath(Preferences_Value.IMAGE_PATH, OutgoingCallActivity.this);
		background_image_no = Preferences_Value.getBGImageNo(Preferences_Value.BG_IMAGE_NO, OutgoingCallActivity.this);
		
		Image_Photo = findViewById(R.id.img_lock_bg);

		// 0 decodes the user's picked image file into the view, 1 to 15 pick bg_1 to bg_15, and
		// anything else falls back to bg_1; getBGImageNo returns 1 when unset, so a fresh install
		// shows bg_1.
		switch (background_image_no) {

		case 0:

			File imgFile = new File(path);
			
			// If the file is missing, the view keeps whatever the layout gives it.
			if (imgFile.exists()) {
				// Case 0 sets the image content, while the other cases set the view's background,
				// so both can be visible at once.
				Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
				Image_Photo.setImageBitmap(myBitmap);
			}

			break;
		case 1:
			Image_Photo.setBackgroundResource(R.drawable.bg_1);
			break;
		case 2:
			Image_Photo.setBackgroundResource(R.drawable.bg_2);
			break;
		case 3:
			Image_Photo.setBackgroundResource(R.drawable.bg_3);
			break;
		case 4:
			Image_Photo.setBackgroundResource(R.drawable.bg_4);
			break;
		case 5:
			Image_Photo.setBackgroundResource(R.drawable.bg_5);
			break;
		case 6:
			Image_Photo.setBackgroundResource(R.drawable.bg_6);
			break;
		case 7:
			Image_Photo.setBackgroundResource(R.drawable.bg_7);
			break;
		case 8:
			Image_Photo.setBackgroundResource(R.drawable.bg_8);
			break;
		case 9:
			Image_Photo.setBackgroundResource(R.drawable.bg_9);
			break;
		case 10:
			Image_Photo.setBackgroundResource(R.drawable.bg_10);
			break;
		case 11:
			Image_Photo.setBackgroundResource(R.drawable.bg_11);
			break;
		case 12:
			Image_Photo.setBackgroundResource(R.drawable.bg_12);
			break;
		case 13:
			Image_Photo.setBackgroundResource(R.drawable.bg_13);
			break;
		case 14:
			Image_Photo.setBackgroundResource(R.drawable.bg_14);
			break;
		case 15:
			Image_Photo.setBackgroundResource(R.drawable.bg_15);
			break;
		default:
			Image_Photo.setBackgroundResource(R.drawable.bg_1);
			break;
		}

        imgContactImage = findViewById(R.id.out_img_caller);
        
        rel_mute = findViewById(R.id.outgoing_mute_layout);
        rel_keypad = findViewById(R.id.outgoing_keypad_layout);
        rel_speaker = findViewById(R.id.outgoing_speaker_layout);
       
        rel_add_call = findViewById(R.id.outgoing_addcall_layout);
        rel_face_time = findViewById(R.id.outgoing_facetime_layout);
        
        rel_contacts = findViewById(R.id.outgoing_contacts_layout);

        rel_btn_mute = findViewById(R.id.outgoing_btn_mute_layout);
        rel_btn_speaker = findViewById(R.id.outgoing_btn_speaker_layout);
        
        img_mute = findViewById(R.id.outgoing_img_mute);
        img_speaker = findViewById(R.id.outgoing_img_speaker);
        
        txt_mute = findViewById(R.id.outgoing_txt_mute);
        txt_keypad = findViewById(R.id.outgoing_txt_keypad);
        txt_speaker = findViewById(R.id.outgoing_txt_speaker);
        txt_add_call = findViewById(R.id.outgoing_txt_addcall);
        txt_face_time = findViewById(R.id.outgoing_txt_facetime);
        txt_contacts = findViewById(R.id.outgoing_txt_contacts);
   
        txt_mute.setTypeface(font_type);
        txt_keypad.setTypeface(font_type);
        txt_speaker.setTypeface(font_type);
        txt_add_call.setTypeface(font_type);
        txt_face_time.setTypeface(font_type);
        txt_contacts.setTypeface(font_type);
		
		rel_mute.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Mute_Sound();
			}
		});
		
		rel_keypad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyPad_Open();
			}
		});
		
		rel_speaker.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loudSpeaker();
			}
		});
        

		rel_contacts.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Open_Contact();
			}
		});
		
		reject = findViewById(R.id.reject);
		
		// Theme numbers 0 to 9 map to theme_end_1 to theme_end_10, one higher than the theme
		// number; any other value leaves the layout's own background on the button.
		if (themeno == 0) {
			reject.setBackgroundResource(R.drawable.theme_end_1);
		}
		if (themeno == 1) {

			reject.setBackgroundResource(R.drawable.theme_end_2);
		}
		if (themeno == 2) {
			reject.setBackgroundResource(R.drawable.theme_end_3);
		}
		if (themeno == 3) {
			reject.setBackgroundResource(R.drawable.theme_end_4);
		}
		if (themeno == 4) {
			reject.setBackgroundResource(R.drawable.theme_end_5);
		}
		if (themeno == 5) {
			reject.setBackgroundResource(R.drawable.theme_end_6);
		}
		if (themeno == 6) {
			reject.setBackgroundResource(R.drawable.theme_end_7);
		}
		if (themeno == 7) {
			reject.setBackgroundResource(R.drawable.theme_end_8);
		}
		if (themeno == 8) {
			reject.setBackgroundResource(R.drawable.theme_end_9);
		}
		if (themeno == 9) {
			reject.setBackgroundResource(R.drawable.theme_end_10);
		}
		
		reject.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RejectCall();
			}
		});

		// The argument is not used inside; the lookup takes the number from phoneNumber_txtview.
		getContactDetails(LittlePrincessHelper.OutGoing_No);
		
		// An intent carrying a "number" extra closes the screen about 10 ms after onCreate, when
		// the main looper runs the posted task.
		if (getIntent().hasExtra("number")) {
			
			Handler handler = new Handler();
			
			handler.postDelayed(new Runnable() {
				public void run() {
					OutgoingCallActivity.this.finish();
				}
			},10);
		}

	}
	
	/**
	 * Looks the displayed number up in the PhoneLookup table, sorted by name, and uses only the
	 * first row. A match sets the name text and loads the photo; no match sets contactName to ""
	 * and leaves the name TextView as the layout has it. Any exception is swallowed, leaving the
	 * screen with its defaults.
	 */
	private void getContactDetails(String phoneNo) {
		try {
			Cursor cursor = getContentResolver().query(
				Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, 
				Uri.encode(phoneNumber_txtview.getText().toString())), 
				new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID},
				null, null, ContactsContract.PhoneLookup.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
			
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					contactName = 
							cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));

					contactID = 
							cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
					
					contactNameText.setText(contactName);
					
					// A contact id that does not parse throws NumberFormatException, which the
					// outer catch absorbs, so no photo is loaded.
					retrieveContactPhoto(Long.parseLong(contactID));
				} else {
					contactName = "";
				}
				
				cursor.close();
			}
		} catch(Exception ex) { }
	}
	
	/**
	 * Opens the contact's photo stream from ContactsContract; with no photo the launcher icon is
	 * shown, otherwise the decoded bitmap is kept in photo and shown. Only IOException is caught
	 * here; other exceptions go up to getContactDetails' catch.
	 */
	private void retrieveContactPhoto(Long contactID) {
	    try {
		    InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(),
		    		ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 
		    		contactID));
		    	
		    if (inputStream == null) {
		    	imgContactImage.setImageResource(R.drawable.ic_launcher);
		    }
		    else {
           	    photo = BitmapFactory.decodeStream(inputStream);
           	    imgContactImage.setImageBitmap(photo);
           	    inputStream.close();
		    }
	    }
	    catch(IOException ioex) {
	    	ioex.printStackTrace();
	    }
	}
	
	
	
	/**
	 * Ends the current call by reflection: it loads ITelephony and uses its first nested class as
	 * the stub, gets a ServiceManager object through ServiceManagerNative.asInterface on a local
	 * Binder, asks it for the "phone" service, turns that binder into an ITelephony with the
	 * stub's asInterface and invokes endCall. On success the screen closes one second later; if
	 * any step throws (class or method missing, access refused), the error is logged and the
	 * screen stays open.
	 */
	public void RejectCall(){
		try {
			String serviceManagerName ="android.os.ServiceManager";
			String serviceManagerNativeName ="android.os.ServiceManagerNative";            
	        String telephonyName ="com.android.internal.telephony.ITelephony";
	        Class<?> telephonyClass;
	        Class<?> telephonyStubClass;
	        Class<?> serviceManagerClass;
	        Class<?> serviceManagerNativeClass;
	        Method telephonyEndCall;
	        Object telephonyObject;
	        Object serviceManagerObject;
			telephonyClass = Class.forName(telephonyName);
	        // Relies on the stub being the first nested class returned; a different order makes
	        // the asInterface lookup below fail.
	        telephonyStubClass = telephonyClass.getClasses()[0];
	        serviceManagerClass = Class.forName(serviceManagerName);
	        serviceManagerNativeClass = Class.forName(serviceManagerNativeName);
	        Method getService =
	        serviceManagerClass.getMethod("getService", String.class);
	        Method tempInterfaceMethod = serviceManagerNativeClass.getMethod(
	                "asInterface", IBinder.class);
	        Binder tmpBinder = new Binder();
	        tmpBinder.attachInterface(null, "fake");
	        serviceManagerObject = tempInterfaceMethod.invoke(null, tmpBinder);
	        IBinder retbinder = (IBinder) getService.invoke(
	                serviceManagerObject, "phone");
	        Method serviceMethod = telephonyStubClass.getMethod("asInterface",
	                IBinder.class);
	        telephonyObject = serviceMethod.invoke(null, retbinder);
	        telephonyEndCall = telephonyClass.getMethod("endCall");
	        telephonyEndCall.invoke(telephonyObject);
	        // finish() runs on the Timer's own thread after 1000 ms, and the task cancels the
	        // timer so that thread ends after its single run.
	        final Timer timerObj = new Timer();
	        TimerTask timerTaskObj = new TimerTask() {
	            public void run() {
	                	OutgoingCallActivity.this.finish(); 
	                	timerObj.cancel();
	            }
	        };
	        timerObj.schedule(timerTaskObj, 1000);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "FATAL ERROR: could not connect to telephony subsystem");
			Log.e(TAG, "Exception object: " + e);
		
		} 
	}
	
	/**
	 * Reacts to call-state changes: the switch only logs, RINGING re-attaches the end-button
	 * handler, and any state other than IDLE closes the screen. It is constructed in onCreate,
	 * where no registration with TelephonyManager appears.
	 */
	private class PhoneCallListener extends PhoneStateListener { 
	    public boolean wasRinging; 

	    String LOG_TAG = "Call outgoing";
	    
	    @Override 
	    public void onCallStateChanged(int state, String incomingNumber) { 
	              
	    	switch (state) {
	    	case TelephonyManager.CALL_STATE_IDLE:
	    		
	    		Log.e("DEBUG", "IDLE");
	    		
	    		break;
	    		
	    	case TelephonyManager.CALL_STATE_OFFHOOK:
	    		
	    		Log.e("DEBUG", "OFFHOOK");
	    		
	    		break;
	    		
	    	case TelephonyManager.CALL_STATE_RINGING:
	    		
	    		Log.e("DEBUG", "RINGING");
	    		
	    		break;
	    	}
	    	
	    	if(TelephonyManager.CALL_STATE_RINGING == state){ 
	    	       
    	          Log.i(LOG_TAG, "RINGING number : " +incomingNumber); 
  		  
    	          try {
					reject.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								RejectCall();
							}
						});
					
					Log.i(LOG_TAG, "RINING State : " + state);
				} 
    	          
    	          catch (Exception e) {
    	          }
    	       } 
	    	       
    	       // Both RINGING and OFFHOOK pass this test, so a ringing state also finishes the
    	       // activity right after the handler is re-attached.
    	       if(TelephonyManager.CALL_STATE_IDLE != state){ 
    	              
    	          Log.i(LOG_TAG, "OFFHOOK State : " + state);
    	          Log.i(LOG_TAG, "OFFHOOK"); 
    	          OutgoingCallActivity.this.finish(); 
    	       } 
	    } 
	}
	
	/**
	 * Sleeps 500 ms on the calling thread, puts audio into MODE_IN_CALL, then toggles the
	 * speakerphone. The direction comes from the static flag Util.speakerOff rather than from
	 * AudioManager, and the flag flips after each toggle; for example, true turns the speaker on,
	 * shows the green button and sets the flag to false.
	 */
	public void loudSpeaker(){
		try {
			Thread.sleep(500);
			
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			
			if (Util.speakerOff) {
				audioManager.setSpeakerphoneOn(true);
				rel_btn_speaker.setBackgroundResource(R.drawable.outgoing_round_normal_green);
				img_speaker.setImageResource(R.drawable.icon_speaker_on);
				Util.speakerOff = false;
			}
			else {
				audioManager.setSpeakerphoneOn(false);
				rel_btn_speaker.setBackgroundResource(R.drawable.outgoing_round_normal);
				img_speaker.setImageResource(R.drawable.icon_speaker_off);
				Util.speakerOff = true;
			}
		}
		
		catch (Exception e) {
			e.toString();
		}
	}
	
	/**
	 * Sleeps 100 ms, then toggles the microphone using AudioManager's real mute state. Muting
	 * first switches to MODE_IN_CALL and shows the green button; unmuting clears the mute and
	 * returns to MODE_NORMAL.
	 */
	protected void Mute_Sound() {
		try {
			int delay = 100;
			Thread.sleep(delay);
			
			AudioManager audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
			
			if (!audioManager.isMicrophoneMute()) {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				audioManager.setMicrophoneMute(true);
				rel_btn_mute.setBackgroundResource(R.drawable.outgoing_round_normal_green);
				img_mute.setImageResource(R.drawable.icon_mic_on);
			} else {
				audioManager.setMicrophoneMute(false);
				audioManager.setMode(AudioManager.MODE_NORMAL);
				rel_btn_mute.setBackgroundResource(R.drawable.outgoing_round_normal);
				img_mute.setImageResource(R.drawable.icon_mic_off);
			}	
		} 
		catch (Exception e) {
			e.toString();
		}
	}
	
	/**
	 * Uses startActivity rather than startActivityForResult, so the contact the user picks is not
	 * delivered back to this screen.
	 */
	protected void Open_Contact() {
		Intent intent=new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);	
		startActivity(intent);
	}
	
	/**
	 * Opens the dialer with an empty tel: number in a new task; if no activity handles it, the
	 * exception is only printed.
	 */
	protected void KeyPad_Open() {
		try {
				Intent dialIntent = new Intent();
				dialIntent.setAction(Intent.ACTION_DIAL );
				dialIntent.setData(Uri.parse("tel:"));
				dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(dialIntent);
			} 
			catch (Exception e) {		
				try {
					e.printStackTrace();
				} 
				catch (Exception e2) {
					e2.toString();
				}
			}
	}
	
	/**
	 * Clearing isActivityOpened stops OutgoingCallInterceptor from finishing this instance after
	 * it is gone; mReceiver is unregistered only if one was set.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	   
	    Log.v("$$$$$$", "In Method: onDestroy()");
	    isActivityOpened = false;
	   
	    if (mReceiver != null) {
	    	unregisterReceiver(mReceiver);
	        mReceiver = null;
	    }
	}
}
