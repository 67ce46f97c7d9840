/*
 * Runs doInBackground on a new thread and delivers its result to onPostExecute on the main thread.
 * execute calls onPreExecute on the caller's thread, stores the parameters and starts the thread.
 * When run finishes, it posts an empty message to a main-looper Handler, which then calls
 * onPostExecute.
 */
package com.welrilio.sap.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MyAsyncTask<T1, T2, T3> implements Runnable{
    public final int MSG_ID_JOB_FINISHED = 0;

    private final AtomicBoolean cancelled = new AtomicBoolean();
    private final Handler resultHandler;
    T1[] param;
    T2 progress;
    T3 result;

    /**
     * Only sets the flag and always returns true; mayInterruptIfRunning is ignored, and neither
     * run nor the handler read the flag, so subclasses must poll isCancelled.
     */
    public boolean cancel(boolean mayInterruptIfRunning){
        cancelled.set(true);
        return true;
    }

    public abstract T3 doInBackground(T1... t1s);

    public final MyAsyncTask execute(){
        // With no arguments, doInBackground receives a null array rather than an empty one.
        return execute((T1[])null);
    }

    public final MyAsyncTask execute(T1 ... param){
        this.param = param;
        onPreExecute();
        // Each call starts a new thread, so calling execute twice runs doInBackground twice.
        new Thread(this).start();
        return this;
    }

    public final boolean isCancelled(){
        return cancelled.get();
    }

    public void onPostExecute(T3 result){

    }

    public void onPreExecute(){

    }

    public void onProgressUpdate(T2 ... progress){

    }

    public MyAsyncTask(){
        // Binding to the main looper makes onPostExecute run on the UI thread, whichever thread
        // built the task.
        this.resultHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg){
                super.handleMessage(msg);
                onPostExecute(result);
            }
        };
    }

    @Override
    public void run(){
        this.result = doInBackground(this.param);
        this.resultHandler.sendEmptyMessage(MSG_ID_JOB_FINISHED);
    }
}
