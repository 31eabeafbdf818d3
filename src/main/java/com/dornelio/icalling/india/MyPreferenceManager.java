package com.dornelio.icalling.india;

/**
 * Named by DelayRunnable's second constructor.
 */
public class MyPreferenceManager {
}
