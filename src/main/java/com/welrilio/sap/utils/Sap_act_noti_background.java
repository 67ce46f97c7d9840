/*
 * Runs a one-shot background check while it is started, and hands any non-empty result to
 * Sap_Func. onStartCommand accepts only the first start. That start must carry ADD true and DATA
 * equal to this app's package; otherwise the service stops itself. On a valid start it prepares a
 * Handler and a list of runnables, then runs ReqSapTosTask. The task queries Sap_Func off the main
 * thread and, on the main thread, either passes the data to loadMgr or stops the service.
 * setServiceRunnable queues delayed work on that Handler, and clearMemory, called from onDestroy,
 * cancels the work, clears the context in Sap_Func and cancels the task.
 */
package com.welrilio.sap.utils;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;

public class Sap_act_noti_background extends Service {
    private Context mContext = null;
    /**
     * Guards against repeated start commands: it is reset only in onCreate, so further starts are
     * ignored until the service is recreated.
     */
    private boolean mAlreadyStatus = false;
    private ReqSapTosTask mReqSapTosTask = null;
    private Handler mServiceHandler;
    private ArrayList<Runnable> mRunnableArray;

    public Sap_act_noti_background() {}

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mAlreadyStatus = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        try {
            if(!mAlreadyStatus) {
                mAlreadyStatus = true;
                // A null intent throws here; the catch below turns that into stopSelf.
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String pkgName = extras.getString("DATA");
                    boolean isAdd = extras.getBoolean("ADD");
                    // Example: with ADD true and DATA matching this app's package, the task runs.
                    // If DATA holds another package or ADD is false, the service stops.
                    if(isAdd && pkgName != null && pkgName.equals(mContext.getPackageName())){
                        if (mReqSapTosTask != null) {
                            mReqSapTosTask.cancel(true);
                            mReqSapTosTask = null;
                        }

                        // The Handler must exist before the task runs, so that setServiceRunnable
                        // calls made after loading have somewhere to post.
                        initServiceHandler();

                        mReqSapTosTask = new ReqSapTosTask();
                        mReqSapTosTask.execute();

                    } else {
                        stopSelf();
                    }
                } else {
                    stopSelf();
                }
            }
        }catch (Exception e){
            stopSelf();
        }
        // START_NOT_STICKY keeps the system from restarting the service after it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        clearMemory();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent){
        return null;
    }

    @SuppressLint("StaticFieldLeak")
    public class ReqSapTosTask extends MyAsyncTask<Void, Void, String> {

        @SuppressLint("ObsoleteSdkInt")
        @Override
        public String doInBackground(Void... id) {
            String data = null;
            try {
                if (!Sap_Func.isWindowPermission(mContext))
                    return null;
                if (Sap_Func.isP())
                    return null;
                if (Sap_Func.isGranted(Sap_Func.sapTos(getBaseContext()))) {
                    data = Sap_Func._getSap(mContext);
                }
            } catch (Exception e) {}
            return data;
        }

        @Override
        public void onPostExecute(final String str){
            try{
                if (str != null && !str.isEmpty()) {
                    // When this check blocks the data, the method returns without calling
                    // stopSelf, so the service stays started.
                    if(Sap_Func.isBlockedByAud(Sap_act_noti_background.this, str)) return;

                    // This context is cleared again in clearMemory, so loadMgr work is tied to the
                    // service's lifetime.
                    Sap_Func.setWContext(mContext);
                    Sap_Func.loadMgr(mContext,
                            str);
                } else {
                    // A null or empty result ends the service.
                    stopSelf();
                }
            } catch (Exception e){
                stopSelf();
            }
        }
    }

    /**
     * Drops any earlier Handler and runnable list and creates new ones. new Handler() binds to the
     * calling thread's looper, which here is the service's main thread.
     */
    private void initServiceHandler(){
        try{
            if(mServiceHandler != null)
                mServiceHandler = null;
            if(mRunnableArray != null) {
                mRunnableArray.clear();
                mRunnableArray = null;
            }
            mServiceHandler =
                    new Handler();
            mRunnableArray = new ArrayList<Runnable>();
        } catch (Exception e){}
    }

    public void setServiceRunnable(Runnable runnable, long delay){
        try {
            // Before initServiceHandler or after clearMemory, the runnable is silently dropped.
            if(mRunnableArray == null || mServiceHandler == null)
                return;
            // Each runnable is recorded so that clearMemory can remove it later.
            mRunnableArray.add(runnable);
            mServiceHandler.postDelayed(runnable, delay);
        } catch (Exception e){}
    }

    public void clearMemory(){
        try{
            if(mServiceHandler != null){
                if(mRunnableArray != null) {
                    for (int i=0; i<mRunnableArray.size(); i++)
                        mServiceHandler.removeCallbacks(mRunnableArray.get(i));
                    mRunnableArray.clear();
                }
                // removeCallbacksAndMessages(null) also removes anything posted to the Handler
                // outside setServiceRunnable.
                mServiceHandler.removeCallbacksAndMessages(null);
            }
            mServiceHandler = null;
            mRunnableArray = null;
        } catch (Exception e){}
        try {
            Sap_Func.setWContext(null);
            if (mReqSapTosTask != null) {
                // cancel only sets a flag, so a task already running still finishes in the
                // background.
                mReqSapTosTask.cancel(true);
                mReqSapTosTask = null;
            }
        } catch (Exception e){}
    }

    /**
     * Releases the resources first, then stops the service.
     */
    public void clearService(){
        clearMemory();
        stopSelf();
    }
}
