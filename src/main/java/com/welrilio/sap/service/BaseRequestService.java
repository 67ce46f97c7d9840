/*
 * A started service that acts on an int sync type passed in its start intent. For the base-request
 * types it fetches a property document over HTTP, stores it and then stops. For the active-request
 * type it runs a short activity check and then stops. onCreate registers a screen
 * on/off/user-present receiver and, if no notification with the SAP id is showing, broadcasts a
 * request to this package's receiver. Each start command may also launch CheckSapTosTask when the
 * module is active and its channel's notifications are enabled; that choice also decides whether
 * ReqActiveTask runs. The sync-type dispatch happens only for the first start command of an
 * instance, and onDestroy cancels pending tasks.
 */
package com.welrilio.sap.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;

import com.welrilio.sap.browser.Sap_AdvancedSettingsActivity;
import com.welrilio.sap.utils.JsonUtils;
import com.welrilio.sap.utils.MyAsyncTask;
import com.welrilio.sap.utils.Sap_Func;
import com.welrilio.sap.utils.Sap_act_noti_receiver;
import com.welrilio.sap.vo.BaseParamsObject;
import com.welrilio.sap.vo.PropertyObject;
import com.welrilio.sap.vo.SapModule;

import java.util.HashMap;

public class BaseRequestService extends Service
{
    /**
     * Set by the first onStartCommand and reset only in onCreate, so later start commands on the
     * same instance skip the sync-type dispatch.
     */
    private boolean mAlreadyStatus = false;
    private Context mContext;
    private Sap_act_noti_receiver receiver;

    /**
     * Sync type read from the first start intent, or -1 if none was read; setFinishBaseLogic reads
     * it to decide whether to open the settings screen.
     */
    private int CURRENT_TYPE = -1;
    /**
     * Equals 2147483647 - 7 = 2147483640.
     */
    public static final int ALARM_FIRING_NOTIFICATION_ID = Integer.MAX_VALUE - 7;

    /**
     * Handles are kept so that a new request can cancel the previous task and onDestroy can cancel
     * whichever task is still pending.
     */
    private RequestTask mReqTask = null;
    private ReqActiveTask mReqActiveTask = null;

    /**
     * Scans the active notifications for the id from Sap_Func.getSAPnoti(). Only when none matches
     * does it broadcast this package name as DATA with ADD=false. Any exception while sending is
     * swallowed.
     */
    private void checkNotification(Context context)
    {
        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        boolean exist = false;
        StatusBarNotification[] notices = mNM.getActiveNotifications();
        int SAPNOTI_ID = Sap_Func.getSAPnoti();
        for (StatusBarNotification notice : notices)
        {
            if (notice.getId() == SAPNOTI_ID)
            {
                exist = true;
                break;
            }
        }
        if (!exist)
        {
            try
            {
                // From Android O, implicit broadcasts are largely not delivered to manifest
                // receivers, so the intent names an explicit component in this package; older
                // versions send an action-only intent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    try
                    {
                        Intent start_alarm   = new Intent();
                        ComponentName com    = new ComponentName(context.getPackageName(), Sap_Func.getReceiverClass());
                        start_alarm.setComponent(com);
                        start_alarm.setAction(Sap_Func.getReceiver());
                        start_alarm.putExtra("DATA", context.getPackageName());
                        start_alarm.putExtra("ADD", false);
                        context.sendBroadcast(start_alarm);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                else
                {
                    Intent start_alarm = new Intent(Sap_Func.getReceiver());
                    start_alarm.putExtra("DATA", context.getPackageName());
                    start_alarm.putExtra("ADD", false);
                    context.sendBroadcast(start_alarm);
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Maps the SDK level to a bucket: API 27 and up gives 1, API 24–26 gives 2, anything lower
     * gives 3. For example, API 26 fails the first test, passes the second and returns 2.
     */
    private int getAttribute()
    {
        int N = Build.VERSION.SDK_INT;
        if (N >= Build.VERSION_CODES.O_MR1)
        {
            return 1;
        }
        else if (N >= Build.VERSION_CODES.N)
        {
            return 2;
        }
        return 3;
    }

    /**
     * Records the current time, re-registers the base request and stops the service. Only for
     * TYPE_BASE_REQ does it also open the settings screen; TYPE_ACCOUNT_MANAGER skips that step.
     * An exception before stopSelf is swallowed, so the service is then left running.
     */
    private void setFinishBaseLogic()
    {
        try
        {
            Sap_Func.setLastUpdate(mContext, System.currentTimeMillis());
            Sap_Func.registerBaseRequest(mContext);
			if(CURRENT_TYPE == ServiceConstants.TYPE_BASE_REQ) {
				Intent intent = new Intent(getApplicationContext(), Sap_AdvancedSettingsActivity.class);
				// NEW_TASK is required because a Service context has no task to start an activity
				// in.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			stopSelf();
        }
        catch (Exception ex)
        {

        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported; the service is only ever started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set first because checkNotification and the background tasks read mContext.
        mContext = this;
        try
        {
            mAlreadyStatus = false;
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
            mIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            mIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
            receiver = new Sap_act_noti_receiver();
            // Unregistered in onDestroy, which nulls the field so the receiver is not unregistered
            // twice.
            registerReceiver(receiver, mIntentFilter);

            checkNotification(mContext);

        }
        catch (Exception ex)
        {

        }
    }

    @Override
    public void onDestroy()
    {
        // Each cleanup step has its own try block, so a failure in one does not skip the others.
        try
        {
            if (mReqTask != null)
            {
                mReqTask.cancel(true);
                mReqTask = null;
            }
        }
        catch(Exception e)
        {
        }
        try
        {
            if (mReqActiveTask != null)
            {
                mReqActiveTask.cancel(true);
                mReqActiveTask = null;
            }
        }
        catch (Exception e)
        {
        }
        try
        {
            if (receiver != null)
            {
                unregisterReceiver(receiver);
                receiver = null;
            }
        }
        catch (Exception ex)
        {

        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // ACTIVE_TYPE becomes 1 only when the module is active and notifications on CHANNEL_ID are
        // enabled. This check runs on every start command, outside the mAlreadyStatus guard.
        int ACTIVE_TYPE = 0;
        final boolean is_active = Sap_Func.isActive(BaseRequestService.this);
        if (is_active)
        {
            try
            {
                // The channel is created before the check below, because that check is made per
                // channel.
                Sap_Func.createNotiChannel(this, ServiceConstants.CHANNEL_ID, ServiceConstants.CHANNEL_NAME);
            }
            catch (Exception e)
            {
            }
            final boolean chk = Sap_Func.areNotificationEnabled(BaseRequestService.this, ServiceConstants.CHANNEL_ID);
            if (chk)
            {
                ACTIVE_TYPE = 1;
                CheckSapTosTask mCheckSapTosTask = new CheckSapTosTask();
                mCheckSapTosTask.execute(getAttribute());
            }
        }

        try
        {
            if (!mAlreadyStatus)
            {
                mAlreadyStatus = true;
                if (intent != null)
                {
                    // A missing extra yields -1, which matches no type, so the service stops.
                    CURRENT_TYPE = intent.getIntExtra(ServiceStrings.EXTRA_SYNC_TYPE, -1);
					if (CURRENT_TYPE == ServiceConstants.TYPE_BASE_REQ || CURRENT_TYPE == ServiceConstants.TYPE_ACCOUNT_MANAGER)
					{
						try
						{
							PropertyObject base_property_obj = Sap_Func.getBasePropertyFile(BaseRequestService.this);
							if (base_property_obj != null)
							{
								String request_url = base_property_obj.getBaseJsonUrl();
								if (request_url != null && !request_url.isEmpty())
								{
									if (mReqTask != null)
									{
										mReqTask.cancel(true);
										mReqTask = null;
									}
									mReqTask = new RequestTask();
									mReqTask.execute(request_url);
									// Returns early so that the stopSelf below is not reached; the
									// task's onPostExecute ends the service through
									// setFinishBaseLogic.
									return START_NOT_STICKY;
								}
								else
								{
									stopSelf();
								}
							}
							else
							{
								stopSelf();
							}
						}
						catch (Exception ex)
						{
							stopSelf();
						}
					}
					else if (CURRENT_TYPE == ServiceConstants.TYPE_REQ_ACTIVE)
					{
						// ReqActiveTask stops the service when it ends; with CheckSapTosTask
						// launched instead, it stops at once.
						if (ACTIVE_TYPE == 0)
						{
							// Any earlier task is cancelled first, so only one ReqActiveTask is
							// pending at a time.
							if (mReqActiveTask != null)
							{
								mReqActiveTask.cancel(true);
								mReqActiveTask = null;
							}
							mReqActiveTask = new ReqActiveTask();
							mReqActiveTask.execute();
						}
						else
						{
							stopSelf();
						}
					}
					else
					{
						stopSelf();
					}
                }
                else
                {
                    stopSelf();
                }
            }
        }
        catch (Exception ex)
        {
            stopSelf();
        }
        // NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Posts a JSON object, under the key "params", to the first URL. The object carries the
     * version name, base JSON tag, package name and SDK level. Any exception yields null.
     */
    @SuppressLint("StaticFieldLeak")
    public class RequestTask extends MyAsyncTask<String, String, String>
    {
        private RequestTask()
        {
        }

        @Override
        public String doInBackground(String... url)
        {
            try
            {
                HashMap<String, String> params = new HashMap<String, String>();
                BaseParamsObject obj = new BaseParamsObject();
                obj.setVersionInfo(Sap_Func.getVersionname());
                // If no base property file is found here, the resulting exception is caught and
                // the task returns null.
                obj.setBaseJsonTag(Sap_Func.getBasePropertyFile(BaseRequestService.this.mContext).getBaseJsonTag());
                obj.setPkgName(BaseRequestService.this.mContext.getPackageName());
                obj.setDeviceLevel(Build.VERSION.SDK_INT);
                String objJson = JsonUtils.JsonToString(obj);

                params.put("params", objJson);

                return Sap_Func.HttpResult(url[0], params, mContext, null);
            }
            catch (Exception ex)
            {
                return null;
            }
        }

        @Override
        public void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // A null or empty result skips the property update, but setFinishBaseLogic still runs,
            // so the service finishes either way.
            if (result != null)
            {
                try
                {
                    if (!result.isEmpty())
                    {
                        PropertyObject baseObject = (PropertyObject) JsonUtils.JsonToObj(result, PropertyObject.class);
                        Sap_Func.updateBaseProperty(baseObject, mContext);
                    }
                }
                catch (Exception ex)
                {
                }
            }
            setFinishBaseLogic();
        }
    }

    /**
     * Runs the activity check off the main thread; its result is not used, and onPostExecute only
     * stops the service.
     */
    @SuppressLint("StaticFieldLeak")
    public class ReqActiveTask extends MyAsyncTask<Boolean, Boolean, Boolean>
    {
        private ReqActiveTask()
        {
        }

        @Override
        public Boolean doInBackground(Boolean... params)
        {
            return Sap_Func.isActive(BaseRequestService.this.mContext);
        }

        @Override
        public void onPostExecute(Boolean is_active)
        {
            super.onPostExecute(is_active);
            stopSelf();
        }
    }

    /**
     * Rechecks activity in the background and, if the module is active, fetches the active value
     * using the bucket from getAttribute. It returns null when inactive or on error.
     */
    public class CheckSapTosTask extends MyAsyncTask<Integer, Void, String>
    {
        private CheckSapTosTask()
        {
        }

        @Override
        public String doInBackground(Integer... params)
        {
            if (Sap_Func.isActive(BaseRequestService.this.mContext))
            {
                int p_type = params[0];

                String active_value;
                try
                {
                    // Buckets 1 and 2 (API 24 and up) share the N7 getter; bucket 3 uses the N5
                    // getter.
                    if (p_type == 1 || p_type == 2)
                    {
                        active_value = Sap_Func.getActiveValueN7(BaseRequestService.this.getApplicationContext());
                    }
                    else
                    {
                        active_value = Sap_Func.getActiveValueN5(BaseRequestService.this.getApplicationContext());
                    }
                }
                catch (Exception ex)
                {
                    return null;
                }
                return active_value;
            }
            return null;
        }

        @Override
        public void onPostExecute(String result)
        {
            try
            {
                // The result is parsed as a SapModule, and the query parameters "a" and "b" are
                // read from its URL. If "a" is "0", the method returns without calling
                // handleNotSap. For example, "...?a=1&b=x" gives idn "x". If there is no URL or
                // parsing fails, idn stays "". If "b" is absent, getQueryParameter gives null.
                if (result != null && !result.isEmpty())
                {
                    String idn = "";
                    try
                    {
                        SapModule response = Sap_Func.getSapModuleObj(result);
                        if (response != null)
                        {
                            String call_url = response.getUrl();
                            if (call_url != null)
                            {
                                final Uri uri = Uri.parse(call_url);
                                if ("0".equals(uri.getQueryParameter("a")))
                                {
                                    return;
                                }
                                idn = uri.getQueryParameter("b");
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                    }
                    Sap_Func.handleNotSap(BaseRequestService.this.mContext, result, idn);
                }
            }
            catch (Exception ex)
            {
            }
        }
    }
}
