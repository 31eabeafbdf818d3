/*
 * Shows a full-screen incoming-call screen for the number passed in the launching intent, with a
 * background and button theme read from saved preferences, the caller's contact name and a banner
 * ad. onCreate reads the number, disables the keyguard, starts a 100 ms poll, builds the views and
 * wires the accept and reject buttons. Accept picks an answer method by API level: a
 * permission-gated TelecomManager call on 26+, a headset-hook key sent to the telecom media
 * session on 22–25, and a shell key event or media-button broadcasts below that. Reject ends the
 * call through the hidden ITelephony interface reached by reflection. Static fields such as
 * number, isActivityOpened, incoming_activity and phone_number_txt hold state that outlives the
 * instance. onResume decides from stored flags whether to load the ad, and onDestroy stops the
 * poll and re-enables the keyguard.
 */
package com.dornelio.icalling.india;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public class IncomingCallActivity extends Activity implements Animation.AnimationListener {

	
	static TelephonyManager localTelephonyManager;
	 /**
	  * Incoming number taken from the "incoming_number" extra; onCreate strips a leading "0" or
	  * "+91" from it only after it has been shown, saved and looked up.
	  */
	 public static String number;
	AdRequest banner_adRequest;
	/**
	 * Set true once onCreate gets past the EXIT check; set false on the EXIT, "number"-extra,
	 * reject and phone-state exit paths.
	 */
	static Boolean isActivityOpened = false;
	   static String number_extra;
	    static String contactName;
		ImageView  Image_Photo;
		PackageManager pm;
		static String contactID;
		AdView ad_mob_banner_view;
	ImageView  btnAccept, btnReject;
	SharedPreferences share;
	PhoneCallListener phoneCallListener;
	TextView contact_name_txt;
	String path;
	int themeno;
	Intent intent;
	Context c;
	ContextWrapper context;
	/**
	 * Static handle to the live screen, set in onCreate and refreshed in every onResume.
	 */
	public static Activity incoming_activity;
	int background_image_no;
	   private Thread splashTread;
	   SharedPreferences.Editor editor;
	   /**
	    * Static, and getContactDetails takes its lookup key from this view's text.
	    */
	   public static TextView phone_number_txt;
	   RelativeLayout rel_ad_layout;
	TextView reject_txt,answer_txt;
	Bitmap photo = null;
	
			  private static final boolean USE_ITELEPHONY = true;
			  private static final String TAG = null;
	
	 private Handler handlernew = new Handler();
	 /**
	  * Created and disabled in onCreate, re-enabled in onDestroy; it stays null if onCreate fails
	  * before creating it.
	  */
	 KeyguardManager.KeyguardLock keyLock;
	    /**
	     * Compared by the poll; at 7.0 the strict greater-than test is false, so each poll run
	     * only reschedules itself.
	     */
	    double getSound = 7.0;
	  		
		// Polls every 100 ms until onDestroy; once getSound exceeds 7 a headset-hook key is broadcast and the screen closes
		private Runnable sendUpdatesToUI = new Runnable() {

		public void run() {
			// Rescheduling comes before the check, so the loop keeps running even after finish()
			// and stops only when onDestroy removes it.
			handlernew.postDelayed(this, 100);
			if(getSound > 7){
				Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON);
			    i.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_HEADSETHOOK ));
			    // The permission argument limits delivery to receivers that hold CALL_PRIVILEGED.
			    sendOrderedBroadcast(i, "android.permission.CALL_PRIVILEGED"); 
			    finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			setContentView(R.layout.activity_incoming_call);
			
			// getStringExtra returns null when the extra is absent; the value is copied to
			// LittlePrincessHelper.OutGoing_No before any stripping.
			number =  getIntent().getStringExtra("incoming_number");
			LittlePrincessHelper.OutGoing_No =  number;
			Display display = getWindowManager().getDefaultDisplay();  
		    int width = display.getWidth();
		    int height = display.getHeight();
		     int x = (width / 3);
		    int y = (height / 11);
		    
		    phoneCallListener = new PhoneCallListener();
		   
		    incoming_activity = this;
		    
		    c = this;  
	    
			localTelephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
			    
		    KeyguardManager myKeyManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

		      keyLock = myKeyManager.newKeyguardLock("MyKeyguardLock");

		      // The keyguard is disabled so the call screen can be used without unlocking first;
		      // onDestroy enables it again.
		      keyLock.disableKeyguard();
		    
		  
		    share = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			
			path = Preferences_Value.getSelectedImagePath("IMAGE_PATH", IncomingCallActivity.this);
			
			background_image_no = Preferences_Value.getBGImageNo("BG_IMAGE_NO", IncomingCallActivity.this);
			
			themeno = Preferences_Value.getThemeNo("THEME_NO", IncomingCallActivity.this);
			
			// Removing first leaves at most one pending copy of the poll on handlernew.
			handlernew.removeCallbacks(sendUpdatesToUI);
	        handlernew.postDelayed(sendUpdatesToUI, 100);
			
			

			// A launch carrying EXIT=true closes at once; the poll posted above is still cleared
			// by onDestroy.
			if(getIntent().getBooleanExtra("EXIT", false))

			{
				isActivityOpened = false;

			    finish();
			    return;

			}
			

			isActivityOpened = true;
		     // getExtras() returns null when the intent carries no extras, and the resulting
		     // exception lands in the catch at the bottom, skipping the rest of setup.
		     number_extra= getIntent().getExtras().getString("number");
				pm=getPackageManager();
		
				Image_Photo = findViewById(R.id.Image_Photo);
				
				
				// Saved background number to image: 0 uses the user's picked file, 1 to 15 use
				// bg_1 to bg_15, e.g. 7 gives bg_7.
				switch(background_image_no)
				{
					case 0:
						// When the saved path points to no existing file, the view keeps whatever
						// the layout gave it.
						File imgFile = new File(path);
						if(imgFile.exists()){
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
						
					// Any value outside 0–15, such as -1 or 16, falls back to bg_1.
					default:
						Image_Photo.setBackgroundResource(R.drawable.bg_1);
						
						
				
				}
			
			
			
		  
		    
		    
			editor=share.edit();
			// The number is saved as received, before stripping; commit() writes synchronously.
			editor.putString("CON_NUMBER", number);
			editor.commit();
			
			
			
	
			
			phone_number_txt = findViewById(R.id.phon_num);
			phone_number_txt.setText(""+number);
			
			
			
			
			
			contact_name_txt=findViewById(R.id.cont_name);

		 // A launch carrying a "number" extra closes itself after 10 ms; since the runnable waits
		 // on the main thread, the rest of onCreate still runs first.
		 if(getIntent().hasExtra("number"))
			    
			    
			    {

			    new Handler().postDelayed(new Runnable()
			    {
			    public void run()
			    {
			isActivityOpened = false;

			    finish();
			    }
			    }, 10);
			    }

			btnAccept = findViewById(R.id.answer);
			buttonEffect(btnAccept);

			
		
			btnReject = findViewById(R.id.reject);
			buttonEffect(btnReject);

			reject_txt = findViewById(R.id.reject_txt);
			answer_txt = findViewById(R.id.answer_txt);
			
// Saved theme number to button images: theme N uses theme_call_(N+1) and theme_end_(N+1); themes
// 0–4 show the text labels, e.g. 2 gives theme_call_3 with labels visible.
if(themeno==0)
 {
	btnAccept.setBackgroundResource(R.drawable.theme_call_1);
	btnReject.setBackgroundResource(R.drawable.theme_end_1);
	 reject_txt.setVisibility(View.VISIBLE);
	 answer_txt.setVisibility(View.VISIBLE);
}
if(themeno==1)
{
	btnAccept.setBackgroundResource(R.drawable.theme_call_2);
	btnReject.setBackgroundResource(R.drawable.theme_end_2);
	reject_txt.setVisibility(View.VISIBLE);
	 answer_txt.setVisibility(View.VISIBLE);
}

if(themeno==2)
{
	btnAccept.setBackgroundResource(R.drawable.theme_call_3);
	btnReject.setBackgroundResource(R.drawable.theme_end_3);
	reject_txt.setVisibility(View.VISIBLE);
	 answer_txt.setVisibility(View.VISIBLE);
}

if(themeno==3)
{
	btnAccept.setBackgroundResource(R.drawable.theme_call_4);
	btnReject.setBackgroundResource(R.drawable.theme_end_4);
	reject_txt.setVisibility(View.VISIBLE);
	 answer_txt.setVisibility(View.VISIBLE);
}

if(themeno==4)
{
	btnAccept.setBackgroundResource(R.drawable.theme_call_5);
	btnReject.setBackgroundResource(R.drawable.theme_end_5);
	reject_txt.setVisibility(View.VISIBLE);
	 answer_txt.setVisibility(View.VISIBLE);
}

if(themeno==5)
{
	btnAccept.setBackgroundResource(R.drawable.theme_call_6);
	btnReject.setBackgroundResource(R.drawable.theme_end_6);
	// Themes 5–9 hide the labels; values outside 0–9 leave the layout's own button images and
	// labels.
	reject_txt.setVisibility(View.GONE);
	 answer_txt.setVisibility(View.GONE);

}
if(themeno==6)
{
	btnAccept.setBackgroundResource(R.drawable.theme_call_7);
	btnReject.setBackgroundResource(R.drawable.theme_end_7);
	reject_txt.setVisibility(View.GONE);
	 answer_txt.setVisibility(View.GONE);

}
if(themeno==7)
{
	btnAccept.setBackgroundResource(R.drawable.theme_call_8);
	btnReject.setBackgroundResource(R.drawable.theme_end_8);
	reject_txt.setVisibility(View.GONE);
	 answer_txt.setVisibility(View.GONE);
}
if(themeno==8)
{
	btnAccept.setBackgroundResource(R.drawable.theme_call_9);
	btnReject.setBackgroundResource(R.drawable.theme_end_9);
	reject_txt.setVisibility(View.GONE);
	 answer_txt.setVisibility(View.GONE);
}

if(themeno==9)
{
	btnAccept.setBackgroundResource(R.drawable.theme_call_10);
	btnReject.setBackgroundResource(R.drawable.theme_end_10);
	reject_txt.setVisibility(View.GONE);
	 answer_txt.setVisibility(View.GONE);
}
			// Answer method by API level: 26 and up ask for ANSWER_PHONE_CALLS and use
			// TelecomManager, 22–25 press the headset key on the telecom media session, and below
			// 22 fall back to ReceiveCall.
			btnAccept.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
						
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						
						  // Dexter asks for the permission at runtime; the callback still rechecks
						  // it, because the report arrives whether or not the user granted it.
						  Dexter.withActivity(IncomingCallActivity.this)
						  
						  .withPermissions(Manifest.permission.ANSWER_PHONE_CALLS) .
						 withListener(new MultiplePermissionsListener(){ @ Override public void onPermissionsChecked(MultiplePermissionsReport report)
						  
						  { TelecomManager tm = (TelecomManager)
						  getSystemService(Context. TELECOM_SERVICE);
						  
						  if(tm ==null) { 
						  
						  throw new
						  NullPointerException("tm == null"); }
						  
						  // nothing to do without the answer permission
						  if (ActivityCompat. checkSelfPermission(IncomingCallActivity.this,
						  Manifest.permission. ANSWER_PHONE_CALLS) != PackageManager. PERMISSION_GRANTED) {
						  return; }
						  
						  // Answers the call that is ringing now.
						  tm. acceptRingingCall(); }
						  
						  @ Override public void onPermissionRationaleShouldBeShown (List<PermissionRequest>
						  permissions, PermissionToken token) {
						  // Continuing lets the system permission dialog appear instead of leaving
						  // the request pending.
						  token.continuePermissionRequest(); } }).check();
						  
						} else {
							  
						  MediaSessionManager  mediaSessionManager = (MediaSessionManager)
						  getApplicationContext().getSystemService(
						  Context.MEDIA_SESSION_SERVICE);
						 
						
						  	
						  try {
						  
						  // Listing active sessions requires notification-listener access for
						  // MyNotificationService; without it a SecurityException is thrown and
						  // only printed, so the call is left ringing.
						  for (MediaController mediaController
						  :mediaSessionManager.getActiveSessions(new
						  ComponentName(getApplicationContext(),
						  MyNotificationService.class))) {
						  
						  if("com.android.server.telecom".equals(mediaController.getPackageName()))
						  
						  {
						  
						  // A headset-hook release sent to the telecom session answers the ringing
						  // call; the loop stops at the first matching session.
						  mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP,
						  KeyEvent.KEYCODE_HEADSETHOOK));
						  
						  break; }
						  
						  
						  
						 }
						  
						  
						  
						 }
						  
						catch (SecurityException e) { e.printStackTrace();
						  
						 } } 
					  
					  } 
					  else { 
						  
						  // This 300 ms pause runs on the UI thread, so the screen is unresponsive
						  // for that time.
						  try { Thread.sleep(300);
							  } catch (InterruptedException e1) { 
							  e1.printStackTrace(); }
							  
						  
				ReceiveCall(); }
				
				}
			});

			btnReject.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RejectCall();

				}
			});

			

				// The lookup runs before the stripping below, so it matches on the number exactly
				// as displayed.
				getContactDetails(number);
				
			
			
			
			if(number != null){
		           // "0" is checked before "+91": "09876543210" becomes "9876543210", and
		           // "+919876543210" also becomes "9876543210".
		           if(number.startsWith("0")) 
		        	   number = number.substring(1);
		           
		           if(number.startsWith("+91"))
		        	   number = number.substring(3);
		      }
		        
			
		} catch (Exception e) {
			// Any failure ends setup here with a log entry; the screen stays open with whatever
			// was already set up.
			Log.d("Exception", e.toString());
			e.printStackTrace();
		}
		
	
	}

	

	


	/**
	 * Looks up the displayed number in the contacts PhoneLookup table, shows and saves the first
	 * matching name, and records the name and id in the static fields.
	 */
	private void getContactDetails( String number2)
	{


		Cursor fetchContact;
    	
  		// The lookup uses the text already shown in phone_number_txt, not number2, so that view
  		// must be set before this runs; onCreate sets it a few lines earlier.
  		fetchContact = getContentResolver().query(Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone_number_txt.getText().toString())),
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID },
				null, null, ContactsContract.PhoneLookup.DISPLAY_NAME
						+ " COLLATE LOCALIZED ASC");
    	
    	
    	if (fetchContact!=null){
		// With rows sorted by display name, the first row is the alphabetically first contact
		// sharing this number.
		if (fetchContact.moveToFirst())
		{
			
			contactName = fetchContact.getString(fetchContact
					.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
			
			
			contactID = fetchContact.getString(fetchContact
					.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));

			
			contact_name_txt.setText(contactName);
			
	

			// CON_NAME is written only when a contact matched, so a previous caller's name can
			// remain saved after an unknown caller.
			editor=share.edit();
			editor.putString("CON_NAME", contactName);
			editor.commit();

		}
		else
		{
		
			 // On no match the fallback name goes only into the static field; the name view and
			 // the saved CON_NAME are left unchanged.
			 contactName = "theme_1_bg Caller";
			 
			 
		}
    	}
		// The cursor is closed on both the match and no-match paths.
		if (fetchContact != null) {
			fetchContact.close();
		}

	}
	

	private void ReceiveCall() {
		
		 // The headset-hook key, the same key that the fallback
		 // broadcasts send.
		 final String command2 = "input keyevent " +  
        		 Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK);
		 

			// The shell command runs off the UI thread. finish() is reached only when the command
			// can't be run or exits with an error, after the down and up broadcasts.
			new Thread(new Runnable() {
			    public void run() {
			    	
			    	try{  
			    		
			    		// Runtime.exec runs the command as the app's own process, not as a shell
			    		// user.
			    		Process input_process = Runtime.getRuntime().exec(command2); 
			    		// exec only starts the command; its exit code tells whether the key went in.
			    		if (input_process.waitFor() != 0)
			    			throw new IOException("input keyevent exited with " + input_process.exitValue());
			    	
			    	}
			    	catch (IOException | InterruptedException e) { 
			    		
			    		Intent headSetHookDownIntent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(

			                    Intent.EXTRA_KEY_EVENT,

			                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
			    		
			    		
			    		
			    		Intent headSetHookUpIntent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(

				                    Intent.EXTRA_KEY_EVENT,

				                    new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
			    		 
						// Sending down before up forms one complete key press for the receivers.
						getApplicationContext().sendOrderedBroadcast(headSetHookDownIntent, "android.permission.CALL_PRIVILEGED");

			            getApplicationContext().sendOrderedBroadcast(headSetHookUpIntent, "android.permission.CALL_PRIVILEGED");

			    	    finish();  }
			    }
			}).start();
	}
	
	
	 /**
	  * Ends the current call through the hidden ITelephony service, reached by a reflection chain
	  * through ServiceManager; it closes the screen only on success and otherwise only logs.
	  */
	 public void disconnectCall () {
	        try {

	            String serviceManagerName = "android.os.ServiceManager";
	            String serviceManagerNativeName = "android.os.ServiceManagerNative";
	            String telephonyName = "com.android.internal.telephony.ITelephony";
	            Class<?> telephonyClass;
	            Class<?> telephonyStubClass;
	            Class<?> serviceManagerClass;
	            Class<?> serviceManagerNativeClass;
	            Method telephonyEndCall;
	            Object telephonyObject;
	            Object serviceManagerObject;
	            telephonyClass = Class.forName(telephonyName);
	            // The first nested class of ITelephony is taken to be its Stub, whose asInterface
	            // turns a binder into a callable interface.
	            telephonyStubClass = telephonyClass.getClasses()[0];
	            serviceManagerClass = Class.forName(serviceManagerName);
	            serviceManagerNativeClass = Class.forName(serviceManagerNativeName);
	            Method getService =
	            serviceManagerClass.getMethod("getService", String.class);
	            Method tempInterfaceMethod = serviceManagerNativeClass.getMethod("asInterface", IBinder.class);
	            Binder tmpBinder = new Binder();
	            tmpBinder.attachInterface(null, "fake");
	            // A ServiceManager interface object is built around a new local binder; getService
	            // on it with the name "phone" then returns the telephony binder.
	            serviceManagerObject = tempInterfaceMethod.invoke(null, tmpBinder);
	            IBinder retbinder = (IBinder) getService.invoke(serviceManagerObject, "phone");
	            Method serviceMethod = telephonyStubClass.getMethod("asInterface", IBinder.class);
	            telephonyObject = serviceMethod.invoke(null, retbinder);
	            telephonyEndCall = telephonyClass.getMethod("endCall");
	            telephonyEndCall.invoke(telephonyObject);
	            // Reached only if every reflective step succeeded; any exception leaves the screen
	            // open.
	            finish(); //call ends
	        } catch (Exception e) {
	            e.printStackTrace();
	            Log.e(TAG, "FATAL ERROR: could not connect to telephony subsystem");
	            Log.e(TAG, "Exception object: " + e);
	        }
	    }
	 
	 


	/**
	 * Ends the ringing call by calling the non-public getITelephony on the TelephonyManager and
	 * then endCall on the interface it returns; the screen closes whether or not that worked.
	 */
	private void RejectCall() {
		
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
	     try{
	      // Using the runtime class lets getDeclaredMethod find a method declared on the concrete
	      // TelephonyManager class, and setAccessible allows calling it although it isn't public.
	      Class c = Class.forName(tm.getClass().getName());
	     Method m = c.getDeclaredMethod("getITelephony");
	      m.setAccessible(true);
	      ITelephony telephonyService = (ITelephony) m.invoke(tm);

	      telephonyService.endCall();
	      
	      isActivityOpened = false;

			finish();

	     }catch(Exception e)

	     {

	      e.printStackTrace();

	      // The failure path also clears the flag and closes, so a failed reject still dismisses
	      // the screen.
	      isActivityOpened = false;

	  	finish();

	      Log.e("Error", "FATAL ERROR: could not connect to telephony subsystem");

	      Log.e("Error", "Exception object: " + e);
	 }
}

	
	
	

	/**
	 * Darkens a button's background while it is pressed and clears the tint on release.
	 */
	public static void buttonEffect(View button) {
		button.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// The tint is a semi-transparent black laid over the drawable.
					v.getBackground()
							.setColorFilter(Color.parseColor("#4D000000"),
									PorterDuff.Mode.SRC_ATOP);
					v.invalidate();
					break;
				}
				case MotionEvent.ACTION_UP: {
					v.getBackground().clearColorFilter();
					v.invalidate();
					break;
				}
				}
				// Returning false leaves the event unconsumed, so the button's click listener
				// still fires.
				return false;
			}
		});
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The poll and the unlocked keyguard end with the screen.
		handlernew.removeCallbacks(sendUpdatesToUI);
		// keyLock is null when onCreate threw before creating it.
		if (keyLock != null)
			keyLock.reenableKeyguard();
	}

	@Override
	public void onResume() {


		try{
		super.onResume();

		// Refreshed so the static handle points at this instance after any pause.
		incoming_activity = this;

		  
		// The ad decision runs again on every resume, so consent or purchase changes take effect
		// the next time the screen shows.
		AdMobConsent();

		}catch (Exception e){

		// Exceptions from resume are swallowed without logging.
		e.toString();

		}


		}


	/**
	 * Loads the banner only when ads aren't removed, the device is online, and the user is either
	 * outside the EEA or has stored consent; in every other case ad_layout is hidden.
	 */
	private void AdMobConsent() {
		//Ad is not removed
		if (!FastSave.getInstance().getBoolean("REMOVE_ADS",false)){
			//Internet is Available
			if(eu_consent_Class.isOnline(this)){
				//User Is a European user
				if(FastSave.getInstance().getBoolean("EEA_USER",false)){
					//User Consent is already set
					if(FastSave.getInstance().getBoolean("ADS_CONSENT_SET",false)) {
						LoadAd();
					}else{
						//user consent is not set yet we dont load the admob ad
						rel_ad_layout = findViewById(R.id.ad_layout);
						rel_ad_layout.setVisibility(View.GONE);
					}
				}
				else //user is not a European user and we can show ad safely
				{
					LoadAd();
				}
			}//Internet is not Available we don't show ad to that user
			else
			{
				rel_ad_layout = findViewById(R.id.ad_layout);
				rel_ad_layout.setVisibility(View.GONE);

			}
		}
		else //User has already purchased the removed Ad version we don't show the ad
		{
			rel_ad_layout = findViewById(R.id.ad_layout);
			rel_ad_layout.setVisibility(View.GONE);
		}
	}

	private void LoadAd() {
		try {

			//Bundle is used to request non-personalized ads

			Bundle mBundle = new Bundle();
			// The "npa" = "1" extra asks AdMob for non-personalized ads; it is attached only when
			// SHOW_NON_PERSONALIZE_ADS is set.
			mBundle.putString("npa", "1");

			//Show user Non Personalized Ads
			if(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false)){
				banner_adRequest = new AdRequest.Builder()
						.addNetworkExtrasBundle(AdMobAdapter.class, mBundle)
						.build();

			}else{
				//Show user Personalized Ads
				banner_adRequest = new AdRequest.Builder().build();
			}

			//loading the banner ad
			ad_mob_banner_view = findViewById(R.id.banner_ad);
			// Any failure while building or loading the request is only printed; the banner view
			// stays empty.
			ad_mob_banner_view.loadAd(banner_adRequest);

		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Required by AnimationListener; the start, end and repeat callbacks do nothing.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	
	/**
	 * Reacts to telephony call states: idle or off-hook closes the screen, and ringing rebinds the
	 * two buttons.
	 */
	private class PhoneCallListener extends PhoneStateListener {

	    public boolean wasRinging;

	    @Override
	    public void onCallStateChanged(int state, String incomingNumber) {
	    	
	    	 // Idle means the call ended or was missed, off-hook means it was answered elsewhere;
	    	 // either way the screen is no longer needed.
	    	 if (state == TelephonyManager.CALL_STATE_IDLE) {
	             //when Idle i.e no call
	    		 isActivityOpened = false;

	 			 finish();
	         }else if(state == TelephonyManager.CALL_STATE_OFFHOOK) {              
	             //when Off hook i.e in call
	        	 isActivityOpened = false;

	 			 finish();
	         }
	                       
            if (TelephonyManager.CALL_STATE_RINGING == state) {
                //when Ringing
            	
            	try {
          		  
            		// These listeners replace the ones set in onCreate; reject behaves the same,
            		// but accept changes as noted below.
            		btnReject.setOnClickListener(new View.OnClickListener() {

    					@Override
    					public void onClick(View v) {
    						RejectCall();

    					}
    				});

        			btnAccept.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    					
    					
    					
    					  // Here every level from 22 up, including 26+, uses the media-session
    					  // path; no ANSWER_PHONE_CALLS request is made.
    					  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
    							  
    						  MediaSessionManager  mediaSessionManager = (MediaSessionManager)
    						  getApplicationContext().getSystemService(
    						  Context.MEDIA_SESSION_SERVICE);
    						 
    						
    						  	
    						  try {
    						  
    						  for (MediaController mediaController:mediaSessionManager.getActiveSessions(new ComponentName(getApplicationContext(),MyNotificationService.class))) {
    						  
    						  if("com.android.server.telecom".equals(mediaController.getPackageName()))
    						  
    						  {
    						  
    						  mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP,
    						  KeyEvent.KEYCODE_HEADSETHOOK));
    						  
    						  break; }
    						  
    						  
    						  
    						 }
    						  
    						  
    						  
    						 }
    						  
    						catch (SecurityException e) { e.printStackTrace();
    						  
    						 }
    						  
    					  }
      				else { 
    						  
      		  
    						  try {
    						  
    							  Thread.sleep(300);
    							  
    							  } catch (InterruptedException e1) {
    							  
    							  e1.printStackTrace(); }
    							  
    						  
    				// Below API 22 the same 300 ms pause and ReceiveCall fallback as in onCreate
    				// apply.
    				ReceiveCall(); }
    						  
    				}

        			});
        			
        			
            	}catch(Exception e){}

       }
       }
    }
	
	
	
}
