/*
 * A process-wide wrapper around an Otto Bus that requires main-thread use, plus a main-looper
 * handler for posting from other threads. The holder class creates the single instance lazily, on
 * the first getInstance call.
 */
package com.nhn.pwe.android.mail.core.common.base;

import android.os.Handler;
import android.os.Looper;

import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Otto Bus 를 통해 UI 이벤트를 Main Thread 에서 전달한다.
 */
public class UIEventDispatcher {

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * ThreadEnforcer.MAIN makes register, unregister and post throw when they are called off the
     * main thread.
     */
    private Bus eventBus = new Bus(ThreadEnforcer.MAIN);

    private static class UIEventDispatcherHolder {
        public static UIEventDispatcher INSTANCE = new UIEventDispatcher();
    }

    public static UIEventDispatcher getInstance() {
        return UIEventDispatcherHolder.INSTANCE;
    }

    private UIEventDispatcher() {
    }

    public void registerSubscriber(Object subscriber) {
        eventBus.register(subscriber);
        NLog.d("LifeCycle", "subscriber " + subscriber.getClass().getName() + " is registered");
    }

    public void unregisterSubscriber(Object subscriber) {
        eventBus.unregister(subscriber);
        NLog.d("LifeCycle", "subscriber " + subscriber.getClass().getName() + " is unregistered");
    }

    /**
     * This must be called on the main thread, and subscribers run during the call. From a
     * background thread, use postOnUiThread instead.
     */
    public void post(final Object uiEvent) {
        eventBus.post(uiEvent);
    }

    public void post(final Object uiEvent, long delayMills) {
        // The event is posted from the main thread after the delay, so this overload can be called
        // from any thread.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                eventBus.post(uiEvent);
            }
        }, delayMills);
    }

    public void postOnUiThread(final Object uiEvent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                post(uiEvent);
            }
        });
    }
}
