/*
 * A foreground service, on Android O and later, that posts under the id from
 * Sap_Func.getSAPnoti(). It shows either a custom notification-bar layout with six shortcut
 * buttons or a minimal fallback notification. onStartCommand creates the channel, picks the
 * notification by Sap_Func.isNotiBarState and calls startForeground. It then forwards ADD requests
 * for this package and drops foreground state when the bar is off. Below O it stops at once.
 * Otherwise it returns START_STICKY unless startForeground failed.
 */
package com.welrilio.sap.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import b0.NotiBuilder;
import b0.NotiManagerCompat;

import com.welrilio.sap.R;
import com.welrilio.sap.browser.Sap_MainActivity;
import com.welrilio.sap.launcher.NotibarConfig;
import com.welrilio.sap.launcher.NotibarManager;
import com.welrilio.sap.launcher.Sap_act_middle;
import com.welrilio.sap.utils.Sap_Func;
import com.welrilio.sap.utils.Sap_act_noti_background;

public class HuvleNotiBarService extends Service {
	private Context mContext = null;

	private String mChannelID = ServiceConstants.NOTIBAR_CHANNEL_ID;
	private String mChannelName = ServiceConstants.NOTIBAR_CHANNEL_NAME;
	private final Handler handler = new Handler();

	private RemoteViews remoteViews;
	private Notification notification;
	private NotiBuilder.Builder builder;
	/**
	 * These ids pair index-for-index with buttonIntent in getNotification. If the two arrays
	 * differ in length, the resulting exception falls back to defaultNotification.
	 */
	private static int[] mNotiBtnID = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6 };

	private boolean areNotificationsEnabled(Context context) {
		return NotiManagerCompat.b(context).a();
	}

	/**
	 * Fallback used when the bar is off or the custom layout fails. FOREGROUND_SERVICE_IMMEDIATE
	 * exists only from API 31, hence the guard.
	 */
	private Notification defaultNotification() {
		builder = new NotiBuilder.Builder(HuvleNotiBarService.this, mChannelID)
				.i("HUVLE_NOTI_SYNC")
				.h("")
				.t(R.drawable.huvle_notibar_icon)
				.e(true)
				.s(true)
				.r(Notification.PRIORITY_LOW);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			builder.n(Notification.FOREGROUND_SERVICE_IMMEDIATE);
		}
		return builder.b();
	}

	/**
	 * Builds the custom layout, applies NotibarConfig and wires a PendingIntent to each button.
	 * Any exception returns defaultNotification instead.
	 */
	private Notification getNotification(Context context){
		try{
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.lay_sap_act_noti);
			NotibarConfig cfg = NotibarConfig.createNotibarConfig();
			NotibarManager.applyNotibarConfig(context, remoteViews, cfg);

			//상태바
			Intent[] buttonIntent = new Intent[] {
					new Intent(context, Sap_act_middle.class),
					new Intent(context, Sap_act_middle.class),
					new Intent(context, Sap_act_middle.class),
					new Intent(context, Sap_act_middle.class),
					new Intent(context, Sap_act_middle.class),
					new Intent(context, Sap_MainActivity.class)
			};

			// The first five buttons all open Sap_act_middle and differ only by this extra. The
			// sixth opens Sap_MainActivity with the browser home value as its search keyword.
			buttonIntent[0].putExtra("extra_start_number", "nt_001");
			buttonIntent[1].putExtra("extra_start_number", "nt_002");
			buttonIntent[2].putExtra("extra_start_number", "nt_003");
			buttonIntent[3].putExtra("extra_start_number", "nt_004");
			buttonIntent[4].putExtra("extra_start_number", "nt_005");
			buttonIntent[5].putExtra("search_state", "Y");
			buttonIntent[5].putExtra("search_keyword", Sap_Func.getBrowserSettingObject(context).getHome());

			for (int i = 0; i < mNotiBtnID.length; i++) {
				// Request codes 161526851 to 161526856 keep the five Sap_act_middle PendingIntents
				// distinct. Intents that differ only in extras would otherwise resolve to one
				// PendingIntent. FLAG_IMMUTABLE is required from API 31.
				remoteViews.setOnClickPendingIntent(mNotiBtnID[i], makePendingIntent(context, 161526851 + i, buttonIntent[i], PendingIntent.FLAG_IMMUTABLE));
			}

			builder = new NotiBuilder.Builder(context, mChannelID)
					.t(R.drawable.huvle_notibar_icon)
					.e(true)
					.q(true)
					.r(NotificationManager.IMPORTANCE_LOW)
					.k(remoteViews)
					.s(true)
					.w(Notification.VISIBILITY_PRIVATE);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				builder.n(Notification.FOREGROUND_SERVICE_IMMEDIATE);
			}

			String device_manufacturer = Build.MANUFACTURER;
			// The manufacturer string must be exactly "SAMSUNG" or "samsung"; any other spelling
			// takes the else branch.
			if(device_manufacturer.equals("SAMSUNG") || device_manufacturer.equals("samsung")){
				//삼성폰 예외처리
			}else{
				builder.j(remoteViews);
			}

			notification = builder.b();
			return notification;
		}catch (Exception e) {
			return defaultNotification();
		}
	}

	/**
	 * A null intent is replaced by an empty one, so getActivity always receives an intent.
	 */
	private PendingIntent makePendingIntent(Context context, int id, Intent intent, int flag) {
		if (intent == null) {
			intent = new Intent();
		}
		return PendingIntent.getActivity(context, id, intent, flag);
	}

	/**
	 * Drops foreground state and removes its notification only when the bar state is off; the
	 * service itself keeps running. The int overload is used from S up and the boolean overload
	 * below.
	 */
	private void notiCancel(Context context) {
		try{
			if (!Sap_Func.isNotiBarState(context)) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					stopForeground(STOP_FOREGROUND_REMOVE);
				} else {
					stopForeground(true);
				}
			}
		}catch (Exception e){
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
	}

	/**
	 * Acts only when ADD is true and DATA equals this package. It then starts
	 * Sap_act_noti_background with the same two extras.
	 */
	private void setNotiAction(Intent intent){
		try{
			final Bundle bundle = intent.getExtras();
			if(bundle!=null){
				final String pkgname 	= bundle.getString("DATA");
				final boolean is_add 	= bundle.getBoolean("ADD");
				if(is_add && pkgname!=null && pkgname.equals(mContext.getPackageName())){
					Intent background_intent = new Intent(mContext, Sap_act_noti_background.class);
					background_intent.putExtra("DATA", pkgname);
					background_intent.putExtra("ADD", is_add);
					mContext.startService(background_intent);
				}
			}
		}catch (Exception ex){
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	@SuppressLint("ForegroundServiceType")
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			// prepare() has an empty body.
			NotiChannelHelper.prepare();
			// Creating a channel whose id already exists is allowed, so this runs on every start.
			NotificationChannel notificationChannel = NotiChannelFactory.createNotiChannel(mChannelID, mChannelName, NotificationManager.IMPORTANCE_HIGH);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(notificationChannel);
			}

			if (Sap_Func.isNotiBarState(mContext)) {
				try {
					notification = getNotification(this);
				} catch (Exception e) {
					notification = defaultNotification();
				}
			} else {
				notification = defaultNotification();
			}

			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
					// From API 34, startForeground needs a service type. If it throws, the service
					// stops and returns NOT_STICKY so it is not restarted.
					startForeground(Sap_Func.getSAPnoti(), notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
				} else {
					startForeground(Sap_Func.getSAPnoti(), notification);
				}
			} catch (Exception e) {
				stopSelf();
				return START_NOT_STICKY;
			}

			if (intent != null) {
				setNotiAction(intent);
			}

			if (areNotificationsEnabled(mContext)) {
				notiCancel(mContext);
			}
		} else {
			stopSelf();
		}
		return START_STICKY;
	}
}
