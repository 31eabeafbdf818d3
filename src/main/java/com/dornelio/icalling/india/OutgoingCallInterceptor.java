/*
 * Handles call broadcasts for the outgoing-call screen, and only while the outgoing service
 * preference is on. It stores the dialed number in LittlePrincessHelper.OutGoing_No, opens
 * OutgoingCallActivity on OFFHOOK unless the incoming screen is open, and closes the outgoing
 * screen on IDLE.
 */
package com.dornelio.icalling.india;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

public class OutgoingCallInterceptor extends BroadcastReceiver {

	Context mContext;
	Intent Iintent;
	SharedPreferences.Editor editor;
	SharedPreferences share;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		 mContext = context;
		 Iintent = intent;
		 share = PreferenceManager.getDefaultSharedPreferences(mContext);
		 
		 if (Preferences_Value.getOutgoingServiceOnOff(Preferences_Value.OUTGOING_CALL_SERVICE_ON, context)) {
			
				String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
	        	// The result data replaces the extra just read; a null result makes length()
	        	// throw, which is swallowed, so OutGoing_No keeps the previous number.
	        	phoneNumber = getResultData();

	        	try {
					if (phoneNumber.length() != 0) {
						LittlePrincessHelper.OutGoing_No = phoneNumber;
					}
				}
				catch (Exception e) {
				}
				
				String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
				
				 if (state != null){
					 
				 if ((state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))){
					  
					 Handler handler = new Handler();
				     // Posted with no delay, then sleeps 500 ms on the main thread; the screen
				     // opens only if IncomingCallActivity.isActivityOpened is still false at that
				     // moment, and it receives every extra of the broadcast.
				     handler.postDelayed(new Runnable(){
				     public void run(){
				     try {
						Thread.sleep(500);
						
						if (!IncomingCallActivity.isActivityOpened) {
				     
							Intent mIntent = new Intent(mContext, OutgoingCallActivity.class);
							mIntent.putExtras(Iintent);
							mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(mIntent);
						}
				     } 
				     
				     catch (InterruptedException e) {
						e.printStackTrace();
				     }
				    }
				   }, 0);
				 }
				     	
				 if ((state.equals(TelephonyManager.EXTRA_STATE_IDLE))) {
					 if (OutgoingCallActivity.isActivityOpened) {
						  
						 // Closes the screen through the static reference and only while the
						 // outgoing flag is true, which onDestroy resets.
						 OutgoingCallActivity.outgoing_activity.finish();
						 
					}
				}    
			}
		}
	}
}
