package com.welrilio.sap.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;

import com.welrilio.sap.R;
import com.welrilio.sap.browser.Sap_MainActivity;
import com.welrilio.sap.service.BaseRequestService;
import com.welrilio.sap.service.NotiChannelFactory;
import com.welrilio.sap.service.ServiceConstants;
import com.welrilio.sap.service.ServiceStrings;
import com.welrilio.sap.vo.BaseParamsObject;
import com.welrilio.sap.vo.BrowserSettingObject;
import com.welrilio.sap.vo.PropertyObject;
import com.welrilio.sap.vo.SapModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings, system checks, alarms and its requests to the config and sap server.
 */
public class Sap_Func {
    private static final String PREF_NAME = "sap_settings";
    private static final String KEY_NOTIBAR_STATE = "notibar_state";
    private static final String KEY_NOTIBAR_SERVICE = "notibar_service";
    private static final String KEY_USER_VALUE = "user_value";
    private static final String KEY_SAP_TOS = "sap_tos";
    private static final String KEY_LAST_UPDATE = "last_update";
    private static final String KEY_HOME = "home";
    /** The stored answer of a user who accepted the terms. */
    private static final String TOS_GRANTED = "Y";
    private static final String BASE_PROPERTY_FILE = "base_property.json";
    private static final String RESTART_ACTION = "com.welrilio.sap.action.RESTART";
    /** Kept equal to android:versionName in the manifest. */
    private static final String VERSION_NAME = "1.0";
    private static final int SAP_NOTI_ID = 1001;

    private static Context mWContext = null;

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isNotiBarState(Context context) {
        return getPrefs(context).getBoolean(KEY_NOTIBAR_STATE, true);
    }

    public static boolean isEnabledNotibarService(Context context) {
        return getPrefs(context).getBoolean(KEY_NOTIBAR_SERVICE, true);
    }

    public static boolean getUserValue(Context context) {
        return getPrefs(context).getBoolean(KEY_USER_VALUE, true);
    }

    /**
     * The user's answer to the terms, "" when never given.
     */
    public static String sapTos(Context context) {
        return getPrefs(context).getString(KEY_SAP_TOS, "");
    }

    public static boolean isGranted(String tos) {
        return TOS_GRANTED.equals(tos);
    }

    public static boolean isActive(Context context) {
        return isGranted(sapTos(context));
    }

    public static void setLastUpdate(Context context, long time) {
        getPrefs(context).edit().putLong(KEY_LAST_UPDATE, time).apply();
    }

    public static BrowserSettingObject getBrowserSettingObject(Context context) {
        BrowserSettingObject obj = new BrowserSettingObject();
        obj.setHome(getPrefs(context).getString(KEY_HOME, context.getString(R.string.sap_home_default)));
        return obj;
    }

    public static void setBrowserHome(Context context, String home) {
        getPrefs(context).edit().putString(KEY_HOME, home).apply();
    }

    public static boolean isWindowPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * The battery optimisation exemption, which lets a foreground service start from the
     * background on Android 14 and above.
     */
    public static boolean isServiceState(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static boolean isP() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.P;
    }

    /**
     * True while music plays or a call is on, so nothing is opened over it.
     */
    public static boolean isBlockedByAud(Context context, String data) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int mode = am.getMode();
        return am.isMusicActive() || mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
    }

    public static void createNotiChannel(Context context, String channelId, String channelName) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(NotiChannelFactory.createNotiChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));
    }

    public static boolean areNotificationEnabled(Context context, String channelId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!nm.areNotificationsEnabled()) {
            return false;
        }
        NotificationChannel channel = nm.getNotificationChannel(channelId);
        return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    public static int getSAPnoti() {
        return SAP_NOTI_ID;
    }

    public static String getReceiver() {
        return RESTART_ACTION;
    }

    public static String getReceiverClass() {
        return Sap_act_receiver.class.getName();
    }

    public static String getVersionname() {
        return VERSION_NAME;
    }

    private static PendingIntent getRestartIntent(Context context) {
        Intent intent = new Intent(context, Sap_act_receiver.class);
        intent.setAction(RESTART_ACTION);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent getBaseRequestIntent(Context context) {
        Intent intent = new Intent(context, BaseRequestService.class);
        intent.putExtra(ServiceStrings.EXTRA_SYNC_TYPE, ServiceConstants.TYPE_ACCOUNT_MANAGER);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public static void registerRestartAlarm(Context context) {
        getAlarmManager(context).setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, getRestartIntent(context));
    }

    public static void unregisterRestartAlarm(Context context) {
        getAlarmManager(context).cancel(getRestartIntent(context));
    }

    public static void registerBaseRequest(Context context) {
        getAlarmManager(context).setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, getBaseRequestIntent(context));
    }

    public static void unRegisterBaseRequest(Context context) {
        getAlarmManager(context).cancel(getBaseRequestIntent(context));
    }

    private static String readAll(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * The property stored by the last sync, else the one shipped in the assets; null if neither
     * reads.
     */
    public static PropertyObject getBasePropertyFile(Context context) {
        try {
            File file = new File(context.getFilesDir(), BASE_PROPERTY_FILE);
            InputStream in = file.exists() ? new FileInputStream(file) : context.getAssets().open(BASE_PROPERTY_FILE);
            return (PropertyObject) JsonUtils.JsonToObj(readAll(in), PropertyObject.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static void updateBaseProperty(PropertyObject property, Context context) {
        if (property == null) {
            return;
        }
        try {
            OutputStream out = new FileOutputStream(new File(context.getFilesDir(), BASE_PROPERTY_FILE));
            try {
                out.write(JsonUtils.JsonToString(property).getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * POSTs the params form-encoded; returns the body on a 2xx answer, else null.
     */
    public static String HttpResult(String url, HashMap<String, String> params, Context context, HashMap<String, String> headers) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            return readAll(conn.getInputStream());
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Asks the property's sap URL for the sap module with the same params as the base request.
     */
    public static String _getSap(Context context) {
        PropertyObject property = getBasePropertyFile(context);
        BaseParamsObject obj = new BaseParamsObject();
        obj.setVersionInfo(getVersionname());
        obj.setBaseJsonTag(property.getBaseJsonTag());
        obj.setPkgName(context.getPackageName());
        obj.setDeviceLevel(Build.VERSION.SDK_INT);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params", JsonUtils.JsonToString(obj));
        return HttpResult(property.getSapJsonUrl(), params, context, null);
    }

    public static String getActiveValueN7(Context context) {
        return _getSap(context);
    }

    public static String getActiveValueN5(Context context) {
        return _getSap(context);
    }

    public static SapModule getSapModuleObj(String result) {
        return (SapModule) JsonUtils.JsonToObj(result, SapModule.class);
    }

    public static void setWContext(Context context) {
        mWContext = context;
    }

    private static Intent getSapIntent(Context context, String result) {
        Intent intent = new Intent(context, Sap_MainActivity.class);
        intent.putExtra("search_state", "Y");
        intent.putExtra("search_keyword", getSapModuleObj(result).getUrl());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Opens the module's url in the browser, from the kept window context if there is one.
     */
    public static void loadMgr(Context context, String result) {
        Context from = mWContext != null ? mWContext : context;
        from.startActivity(getSapIntent(from, result));
    }

    /**
     * Posts a notification whose tap opens the module's url, tagged with idn.
     */
    public static void handleNotSap(Context context, String result, String idn) {
        PendingIntent pi = PendingIntent.getActivity(context, 0, getSapIntent(context, result),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = NotificationBuilders.createNotificationBuilder(context, ServiceConstants.CHANNEL_ID)
                .setSmallIcon(R.drawable.huvle_notibar_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(getSapModuleObj(result).getUrl())
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(idn, BaseRequestService.ALARM_FIRING_NOTIFICATION_ID, notification);
    }
}
