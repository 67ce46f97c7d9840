package com.welrilio.sap.browser;

import android.app.Activity;

/**
 * Keeps the open browser activity, so that screen events can close it.
 */
public class Sap_BrowserOptions {
    private static Activity mActivity = null;

    public static void setActivity(Activity activity) {
        mActivity = activity;
    }

    public static void finishActivity() {
        Activity activity = mActivity;
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
