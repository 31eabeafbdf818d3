package com.dornelio.icalling.india;

import android.service.notification.NotificationListenerService;

/**
 * Notification listener that, once enabled, lets IncomingCallActivity reach the telecom media
 * session to answer on API 22 to 25.
 */
public class MyNotificationService extends NotificationListenerService {
}
