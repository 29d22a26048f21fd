/*
 * Observes a lifecycle owner and posts an OnMoveToForegroundEvent on EventBus's default bus each
 * time that owner reaches the started state. Pause is only logged, and the other callbacks do
 * nothing.
 */
package com.galdanex.fanli.base;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.galdanex.fanli.eventbus.OnMoveToForegroundEvent;

import org.greenrobot.eventbus.EventBus;

public class BaseLifecycleListener implements DefaultLifecycleObserver {
    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        Log.d("BaseLifecycleListener","Returning to onMoveToForeground");
        // Posted on every onStart, including the first one, so subscribers also receive it at
        // initial start.
        EventBus.getDefault().post(new OnMoveToForegroundEvent());
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        Log.d("BaseLifecycleListener","Returning to onMoveToBackground");
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
    }

}
