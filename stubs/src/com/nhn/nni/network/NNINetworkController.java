// Stand-in for the push SDK's NNINetworkController: the NNI service's link to the NNI push server.
package com.nhn.nni.network;

import android.content.Context;
import android.content.Intent;

import com.nhn.nni.Logger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * There is no NNI server here: requests are logged and go no further. The app registers for push
 * through the GCM path (GcmInstanceHelper).
 */
public class NNINetworkController {

    public static final int RECONNECT_COUNT = 3;

    private static NNINetworkController instance;

    public final AtomicInteger mRetryCount = new AtomicInteger(0);

    private Context serviceContext;
    private volatile boolean shutdown = false;

    public static synchronized void initInstance() {
        instance = new NNINetworkController();
    }

    public static synchronized NNINetworkController getInstance() {
        if (instance == null) {
            instance = new NNINetworkController();
        }
        return instance;
    }

    public Context getServiceContext() {
        return serviceContext;
    }

    public void setServiceContext(Context serviceContext) {
        this.serviceContext = serviceContext;
    }

    public void setShutdown(boolean shutdown) {
        this.shutdown = shutdown;
    }

    public void SERVICE_procOnCreate() {
        shutdown = false;
        mRetryCount.set(0);
        Logger.d("NNINetworkController started without an NNI server");
    }

    public void SERVICE_handleRequestIntent(Intent intent) {
        Logger.d("NNINetworkController request not sent, no NNI server : " + intent.getAction()
                + (shutdown ? " (shut down)" : ""));
    }

    public void SERVICE_onDestroy() {
        serviceContext = null;
    }
}
