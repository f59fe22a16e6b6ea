/*
 * Stand-in for Umeng's feedback service (com.umeng.fb), an outside service this project can't have:
 * no reply ever comes, so nothing is notified.
 */
package com.umeng.fb;

import android.content.Context;

public class UMFeedbackService {

    public static void enableNewReplyNotification(Context context, NotificationType type) {
    }
}
