/*
 * Shows short or long toasts with the given context and text; the d, e, i, v and w overloads have
 * empty bodies, so calls to them produce no output.
 */
package com.welrilio.sap.utils;

import android.content.Context;
import android.widget.Toast;

public class Clog {
    public static void d(Context context, String str) {
    }

    public static void e(Context context, String str) {
    }

    public static void i(Context context, String str) {
    }

    public static void w(Context context, String str) {
    }

    public static void d(String str, String str2) {
    }

    public static void e(String str, String str2) {
    }

    public static void i(String str, String str2) {
    }

    public static void v(String str, String str2) {
    }

    public static void w(String str, String str2) {
    }

    /**
     * Shows the text for Toast.LENGTH_SHORT.
     */
    public static void toast(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as toast, but shown for Toast.LENGTH_LONG.
     */
    public static void toastLong(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }
}
