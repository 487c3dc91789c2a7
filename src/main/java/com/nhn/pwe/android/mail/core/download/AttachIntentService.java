package com.nhn.pwe.android.mail.core.download;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * IntentService that also tells which intents are still waiting. Intents are handled one at a
 * time on a worker thread, in arrival order, and the service stops itself when the last one is
 * done. An intent leaves the waiting list when its handling starts.
 */
public abstract class AttachIntentService extends Service {

    private final String name;
    private final List<Intent> intentList = new ArrayList<Intent>();
    private volatile Looper serviceLooper;
    private volatile ServiceHandler serviceHandler;

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Intent intent = (Intent) msg.obj;
            synchronized (intentList) {
                intentList.remove(intent);
            }
            onHandleIntent(intent);
            stopSelf(msg.arg1);
        }
    }

    public AttachIntentService(String name) {
        super();
        this.name = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("AttachIntentService[" + name + "]");
        thread.start();

        serviceLooper = thread.getLooper();
        serviceHandler = new ServiceHandler(serviceLooper);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        synchronized (intentList) {
            intentList.add(intent);
        }
        Message msg = serviceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        serviceHandler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        serviceLooper.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A copy of the intents not yet handled, in arrival order.
     */
    protected List<Intent> getIntentList() {
        synchronized (intentList) {
            return new ArrayList<Intent>(intentList);
        }
    }

    /**
     * Runs on the worker thread, one intent at a time.
     */
    protected abstract void onHandleIntent(Intent intent);
}
