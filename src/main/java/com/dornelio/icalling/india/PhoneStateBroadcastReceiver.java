/*
 * Drives the incoming-call screen from phone-state broadcasts while the incoming service
 * preference is on. RINGING opens IncomingCallActivity in a new task after a 500 ms sleep on the
 * main thread, carrying the broadcast's extras. IDLE or OFFHOOK closes that screen if it is open,
 * clearing its flag first. Each broadcast also loads the saved width and height from the "dim"
 * preferences into static fields.
 */
package com.dornelio.icalling.india;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

public class PhoneStateBroadcastReceiver extends BroadcastReceiver{
	
	Context mContext;
	public static String recent_call_no;
	String phoneNumber;
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	SharedPreferences share;
	static int width;
	static int height;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		 mContext = context;
		 share = PreferenceManager.getDefaultSharedPreferences(mContext);

		 if (Preferences_Value.getIncomingServiceOnOff(Preferences_Value.INCOMING_CALL_SERVICE_ON, context)) {

			 sp = context.getSharedPreferences("dim", Context.MODE_PRIVATE);
			 // Both values become 0 when the "dim" file has no entry for them.
			 width = sp.getInt("width", 0);
			 height = sp.getInt("height", 0);
			 
			 if (intent.getExtras() != null) {
				 
				 String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

				 if (state != null){

				 if ((state.equals(TelephonyManager.EXTRA_STATE_RINGING))) 
				 {
					 final Handler handler = new Handler();
				     handler.postDelayed(new Runnable(){
				     public void run(){
				     try {
						Thread.sleep(500);

						Intent contintent = new Intent(context,IncomingCallActivity.class);
						contintent.putExtras(intent);
						contintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(contintent);

				     } 
				     
				     catch (InterruptedException e) {
						e.printStackTrace();
				     }
				    }
				   }, 0);
				 }
				 
				if ((state.equals(TelephonyManager.EXTRA_STATE_IDLE))) 
				{
					if(IncomingCallActivity.isActivityOpened){
						
						// The flag is cleared before finish() so that a repeated IDLE or OFFHOOK
						// broadcast does not try to finish the same screen again.
						IncomingCallActivity.isActivityOpened = false;
					
						IncomingCallActivity.incoming_activity.finish();
						
					}
				}
				
				if ((state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))) 
				{
					
					if (IncomingCallActivity.isActivityOpened) {
						
						IncomingCallActivity.isActivityOpened = false;
					
					    IncomingCallActivity.incoming_activity.finish();
					    
					}
				}
			  }
		    }
		}
	}	
}
