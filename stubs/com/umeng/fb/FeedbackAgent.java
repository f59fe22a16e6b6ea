/*
 * Stand-in for Umeng's feedback service (com.umeng.fb), an outside service this project can't have:
 * there is no feedback screen to start.
 */
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

    public FeedbackAgent(Context context) {
    }

    public void startFeedbackActivity() {
    }
}
