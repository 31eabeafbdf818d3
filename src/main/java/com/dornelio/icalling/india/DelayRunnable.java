/*
 * A Runnable with two constructors that take an activity or a preference manager plus task
 * details; both constructors and run have empty bodies.
 */
package com.dornelio.icalling.india;

import android.app.ActivityManager;

public class DelayRunnable implements Runnable{

    public DelayRunnable(IncomingCallActivity incomingCallActivity, ActivityManager am, ActivityManager.RecentTaskInfo baseActivity) {

    }

    public DelayRunnable(MyPreferenceManager myPreferenceManager, ActivityManager am, ActivityManager.RecentTaskInfo baseActivity) {
    }

    @Override
    public void run() {

    }
}
