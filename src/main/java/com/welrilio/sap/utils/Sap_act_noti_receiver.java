/*
 * Reacts to broadcasts, and for every action runs a background check that starts the
 * notification-bar service or a BaseRequestService request, then schedules the restart alarm.
 * Screen-on and user-present broadcasts also close the browser activity. The check reads several
 * Sap_Func state flags and the platform API level to choose which service to start and how. If the
 * task cannot be created, the receiver closes the browser activity and schedules the alarm
 * directly.
 */
package com.welrilio.sap.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.welrilio.sap.browser.Sap_BrowserOptions;
import com.welrilio.sap.service.BaseRequestService;
import com.welrilio.sap.service.HuvleNotiBarService;
import com.welrilio.sap.service.ServiceConstants;
import com.welrilio.sap.service.ServiceStrings;

public class Sap_act_noti_receiver extends BroadcastReceiver {
    private boolean mScreenOff = false;

    private CheckNotificationTask mTask;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if(Intent.ACTION_SCREEN_OFF.equals(action)) {
            mScreenOff = true;
        } else if (Intent.ACTION_USER_PRESENT.equals(action) || Intent.ACTION_SCREEN_ON.equals(action)) {
            mScreenOff = false;
            Sap_BrowserOptions.finishActivity();
        }

        try {
            // Only sets the previous task's cancel flag; its thread may still be running alongside
            // the new one.
            if (mTask != null) {
                mTask.cancel(true);
                mTask = null;
            }

            mTask = new CheckNotificationTask(context);
            mTask.execute();
        } catch (Exception e){
            // Even when the task fails to start, the restart alarm is still registered.
            Sap_BrowserOptions.finishActivity();
            Sap_Func.registerRestartAlarm(context);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class CheckNotificationTask extends MyAsyncTask<Void, Void, Void> {
        private Context mContext = null;

        public CheckNotificationTask(Context context){
            mContext = context;
        }

        @Override
        public Void doInBackground(Void... params){
            // Every fallback branch starts BaseRequestService with TYPE_REQ_ACTIVE instead of the
            // bar service.
            if (mContext != null) {
                try{
                    // Example trace: on API 30, with the service enabled, window permission
                    // granted and getUserValue true, this starts HuvleNotiBarService in the
                    // foreground with ADD true and DATA set to the package. The same flags on API
                    // 34 with isServiceState false start BaseRequestService instead.
                    if(Sap_Func.isEnabledNotibarService(mContext)) {
                        if (Sap_Func.isWindowPermission(mContext)) {
                            if (Sap_Func.getUserValue(mContext)) {
                                // From API 26 the bar service is started with
                                // startForegroundService. Below API 26, Sap_act_noti_background is
                                // started with startService, using the same ADD and DATA extras it
                                // checks.
                                if (Build.VERSION.SDK_INT >= 26) {
                                    if (Build.VERSION.SDK_INT < 34) {
                                        Intent serviceIntent = new Intent(mContext, HuvleNotiBarService.class);
                                        serviceIntent.putExtra("ADD", true);
                                        serviceIntent.putExtra("DATA", mContext.getPackageName());
                                        mContext.startForegroundService(serviceIntent);
                                    } else {
                                        // From API 34, the foreground start also requires
                                        // isServiceState.
                                        if (Sap_Func.isServiceState(mContext)) {
                                            Intent serviceIntent = new Intent(mContext, HuvleNotiBarService.class);
                                            serviceIntent.putExtra("ADD", true);
                                            serviceIntent.putExtra("DATA", mContext.getPackageName());
                                            mContext.startForegroundService(serviceIntent);
                                        } else {
                                            // If this second check returns false, no service is
                                            // started at all.
                                            if (Sap_Func.isEnabledNotibarService(mContext)) {
                                                Intent serviceIntent = new Intent(mContext, BaseRequestService.class);
                                                serviceIntent.putExtra(ServiceStrings.EXTRA_SYNC_TYPE, ServiceConstants.TYPE_REQ_ACTIVE);
                                                mContext.startService(serviceIntent);
                                            }
                                        }
                                    }
                                } else {
                                    Intent serviceIntent = new Intent(mContext, Sap_act_noti_background.class);
                                    serviceIntent.putExtra("ADD", true);
                                    serviceIntent.putExtra("DATA", mContext.getPackageName());
                                    mContext.startService(serviceIntent);
                                }
                            } else {
                                Intent serviceIntent = new Intent(mContext, BaseRequestService.class);
                                serviceIntent.putExtra(ServiceStrings.EXTRA_SYNC_TYPE, ServiceConstants.TYPE_REQ_ACTIVE);
                                mContext.startService(serviceIntent);
                            }
                        } else {
                            Intent serviceIntent = new Intent(mContext, BaseRequestService.class);
                            serviceIntent.putExtra(ServiceStrings.EXTRA_SYNC_TYPE, ServiceConstants.TYPE_REQ_ACTIVE);
                            mContext.startService(serviceIntent);
                        }
                    } else {
                        Intent serviceIntent = new Intent(mContext, BaseRequestService.class);
                        serviceIntent.putExtra(ServiceStrings.EXTRA_SYNC_TYPE, ServiceConstants.TYPE_REQ_ACTIVE);
                        mContext.startService(serviceIntent);
                    }
                    // The alarm is registered after every branch, and again in the catch, so every
                    // run that reaches the try ends with it scheduled.
                    Sap_Func.registerRestartAlarm(mContext);
                } catch (Exception e){
                    Sap_Func.registerRestartAlarm(mContext);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void params){
            super.onPostExecute(params);
            // Runs on the main thread and drops the context and the receiver's task reference once
            // the work is done.
            mContext = null;
            mTask = null;
        }
    }
}
