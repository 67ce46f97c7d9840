/*
 * Manages the notification-bar service in response to broadcasts. After boot or an app update it
 * starts the service if bar state is on, subject to isServiceState from API 34, and registers the
 * restart alarm and base request when window permission is granted. On API 34 and above, if bar
 * state is on but isServiceState is false, it unregisters both instead. For any other action it
 * starts the bar service when bar state and the service are enabled, and stops it otherwise. Every
 * exception is swallowed.
 */
package com.welrilio.sap.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import compat.ServiceStarter;

import com.welrilio.sap.service.HuvleNotiBarService;

public class Sap_act_receiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            // A null action throws a NullPointerException here, which the outer catch absorbs, so
            // nothing happens.
            if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) || intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
                if(Sap_Func.isNotiBarState(context)){
                    try {
                        if(Build.VERSION.SDK_INT >= 34) {
                            if(Sap_Func.isServiceState(context)) {
                                Intent serviceIntent = new Intent(context, HuvleNotiBarService.class);
                                serviceIntent.putExtra("ADD", true);
                                serviceIntent.putExtra("DATA", context.getPackageName());
                                ServiceStarter.startServiceCompat(context, serviceIntent);
                            } else {
                                // On API 34 and above without service state, both scheduled
                                // mechanisms are removed rather than the service being started.
                                Sap_Func.unregisterRestartAlarm(context);
                                Sap_Func.unRegisterBaseRequest(context);
                            }
                        } else {
                            Intent serviceIntent = new Intent(context, HuvleNotiBarService.class);
                            serviceIntent.putExtra("ADD", true);
                            serviceIntent.putExtra("DATA", context.getPackageName());
                            ServiceStarter.startServiceCompat(context, serviceIntent);
                        }
                    } catch (Exception e){
                    }
                }

                try {
                    // This runs regardless of bar state, so alarms can be registered even when the
                    // bar service was not started.
                    if(Sap_Func.isWindowPermission(context)) {
                        Sap_Func.registerRestartAlarm(context);
                        Sap_Func.registerBaseRequest(context);
                    }
                } catch (Exception e){
                }
            } else {
                // For actions other than boot or package replaced, the service is either started
                // and the method returns, or it falls through to stopService.
                Intent serviceIntent = null;
                if(Sap_Func.isNotiBarState(context)) {
                    if(Sap_Func.isEnabledNotibarService(context)) {
                        if(Build.VERSION.SDK_INT < 34) {
                            serviceIntent = new Intent(context, HuvleNotiBarService.class);
                            ServiceStarter.startServiceCompat(context, serviceIntent);
                            return;
                        } else {
                            if(Sap_Func.isServiceState(context)) {
                                serviceIntent = new Intent(context, HuvleNotiBarService.class);
                                ServiceStarter.startServiceCompat(context, serviceIntent);
                                return;
                            } else {
                                // On API 34 and above without service state, this intent is only
                                // used to stop the service.
                                serviceIntent = new Intent(context, HuvleNotiBarService.class);
                            }
                        }
                    } else {
                        // Bar state is on but the service is disabled: the running service is left
                        // untouched.
                        return;
                    }
                } else {
                    // Example: when bar state is off, any such broadcast stops
                    // HuvleNotiBarService.
                    serviceIntent = new Intent(context, HuvleNotiBarService.class);
                }

                if(serviceIntent != null)
                    context.stopService(serviceIntent);
            }
        } catch (Exception e){
        }
    }
}
