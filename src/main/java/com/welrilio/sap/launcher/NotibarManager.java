package com.welrilio.sap.launcher;

import android.content.Context;
import android.widget.RemoteViews;

import com.welrilio.sap.R;

public class NotibarManager {
    private static final int[] BUTTON_IDS = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6 };

    public static void applyNotibarConfig(Context context, RemoteViews remoteViews, NotibarConfig cfg) {
        String[] labels = cfg.getLabels(context);
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            remoteViews.setTextViewText(BUTTON_IDS[i], labels[i]);
        }
    }
}
