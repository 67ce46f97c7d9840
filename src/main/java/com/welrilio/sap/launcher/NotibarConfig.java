package com.welrilio.sap.launcher;

import android.content.Context;

import com.welrilio.sap.R;

/**
 * The bar's set: the labels of button1..button6 and the links of the start numbers
 * nt_001..nt_005, kept as resources.
 */
public class NotibarConfig {
    private static final String START_NUMBER_PREFIX = "nt_00";

    private final int mLabelsRes;
    private final int mLinksRes;

    private NotibarConfig(int labelsRes, int linksRes) {
        mLabelsRes = labelsRes;
        mLinksRes = linksRes;
    }

    public static NotibarConfig createNotibarConfig() {
        return new NotibarConfig(R.array.notibar_labels, R.array.notibar_links);
    }

    public String[] getLabels(Context context) {
        return context.getResources().getStringArray(mLabelsRes);
    }

    public String[] getLinks(Context context) {
        return context.getResources().getStringArray(mLinksRes);
    }

    /**
     * The link of a start number such as "nt_001", or null for an unknown one.
     */
    public String getLink(Context context, String startNumber) {
        String[] links = getLinks(context);
        for (int i = 0; i < links.length; i++) {
            if ((START_NUMBER_PREFIX + (i + 1)).equals(startNumber)) {
                return links[i];
            }
        }
        return null;
    }
}
