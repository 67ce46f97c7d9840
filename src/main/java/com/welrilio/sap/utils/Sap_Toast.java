/*
 * Reuses a single custom Toast, held in static fields, to show a message from a resource id or a
 * string. The first showToast call inflates the layout through initToast, and later calls only
 * change the text and show it again.
 */
package com.welrilio.sap.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welrilio.sap.R;

public class Sap_Toast {
    /**
     * All three fields are built together in initToast and then shared by every caller, so the
     * views come from whichever context was passed first.
     */
    private static Toast mToast;
    private static TextView mToastTxt;
    private static View mToastView;

    public static void showToast(Context context, int res){
        if(mToast == null){
            initToast(context);
        }
        // Any exception, such as an unknown resource id, is swallowed and nothing is shown.
        try {
            mToastTxt.setText(res);
            mToast.show();
        }catch (Exception e){}
    }

    public static void showToast(Context context, String notice){
        if(mToast == null){
            initToast(context);
        }
        // Unlike the resource-id variant, this one does not catch exceptions.
        mToastTxt.setText(notice);
        mToast.show();
    }

    public static void initToast(Context context){
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mToastView = mInflater.inflate(R.layout.lay_sap_toast, null);
        mToastTxt = mToastView.findViewById(R.id.sap_toast_txt);
        mToast = new Toast(context);
        // Places the toast at the bottom of the screen, offset 150 pixels upward.
        mToast.setGravity(Gravity.BOTTOM, 0, 150);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setView(mToastView);
    }
}
