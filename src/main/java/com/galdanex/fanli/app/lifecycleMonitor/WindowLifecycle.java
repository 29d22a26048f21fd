/*
 * Tracks the app's foreground activity, and whether one start screen has been created, by
 * registering itself for activity lifecycle callbacks on the Application. A resumed activity is
 * stored and cleared again on pause. Between those two events getCurrentActivity returns it
 * directly; otherwise it reads the framework's activity records by reflection. getInstance shares
 * one instance, which also holds the flag read by the static isAppStart. close and destroyed only
 * drop the stored activity.
 */
package com.galdanex.fanli.app.lifecycleMonitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class WindowLifecycle implements Application.ActivityLifecycleCallbacks, Closeable {


    /**
     * Shared instance, created lazily under mLock so that concurrent first calls to getInstance
     * build and register only one.
     */
    private static WindowLifecycle mInstance;

    private static final Object mLock = new Object();
    /**
     * Set in onActivityCreated and never reset by the code here, so once true it stays true for
     * this instance.
     */
    private boolean appStarted = false;

    public static WindowLifecycle getInstance(Context context) {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new WindowLifecycle(context);
            }
            return mInstance;
        }
    }

    /**
     * Reads the flag without taking the lock; before any instance exists it reports false.
     */
    public static boolean isAppStart(){
        if (null != mInstance){
            return mInstance.appStarted;
        }
        return false;
    }

    /**
     * A null context returns early, so the object never receives callbacks. Any other context that
     * is not an Application is replaced by its application context, which the cast requires to be
     * an Application.
     */
    public WindowLifecycle(Context context) {
        if (context == null) {
            return;
        }
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(this);
        } else {
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Non-null only between onActivityResumed and the following onActivityPaused.
     */
    private Activity currentActivity;

    public Activity getCurrentActivity() {
        if (currentActivity != null) {
            Log.i("ActivityLifecycle", "getCurrentActivity:" + currentActivity.getClass().getSimpleName());
            return currentActivity;
        }
        Log.i("ActivityLifecycle", "reflect---getCurrentActivity");
        // Fall back to the first non-paused activity record held by ActivityThread
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities;
            // The record map is a HashMap before API 19 and an ArrayMap from 19 on; both are read
            // through the Map interface, so only the cast differs.
            if (Build.VERSION.SDK_INT < 19) {
                activities = (HashMap) activitiesField.get(activityThread);
            } else {
                activities = (ArrayMap) activitiesField.get(activityThread);
            }
            if (activities.size() < 1)
                return null;
            // Returns the first unpaused record in the map's iteration order; if every record is
            // paused, the loop ends and the method returns null.
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityRecord);
                    return activity;
                }

            }
        } catch (Exception e) {
            // Any reflection failure, such as a missing field or method, is printed and the method
            // falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.i("ActivityLifecycle", "onActivityCreated:" + activity.getClass().getSimpleName());
        //started
        if (!appStarted) {
           // Only the creation of an activity whose simple class name is WXHomeActivity marks the
           // app as started; other activities leave the flag unchanged.
           if (activity.getClass().getSimpleName().equals("WXHomeActivity")){
               appStarted = true;
           }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.i("ActivityLifecycle", "onActivityStarted:" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The field is cleared before the next activity resumes, so a call made between the two
        // takes the reflection path.
        currentActivity = null;
        Log.i("ActivityLifecycle", "onActivityPaused:" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.i("ActivityLifecycle", "onActivityDestroyed:" + activity.getClass().getSimpleName());
    }

    /**
     * Neither close nor destroyed unregisters the callbacks, so the next resume sets the field
     * again.
     */
    @Override
    public void close() throws IOException {
        if (currentActivity != null) {
            currentActivity = null;
        }
    }

    public void destroyed() {
        if (currentActivity != null) {
            currentActivity = null;
        }
    }
}
