// Stand-in for the push SDK's NPushCheckDevice: checks the device and the app's manifest for push.
package com.nhn.npush;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Results use the codes of NPushMessaging.checkManifest: 0 success, 1 permission, 3 intent
 * service.
 */
public class NPushCheckDevice {

    static int nniCheckManifest(Context context) {
        return NPushMessaging.NNIMessaging.checkManifest(context);
    }

    /**
     * The stand-in push needs no service on the device, so every device can take it.
     */
    static int gcmCheckDevice(Context context) {
        return 0;
    }

    /**
     * The app must declare its C2D_MESSAGE permission and its NPushIntentService.
     */
    static int gcmCheckManifest(Context context) {
        try {
            context.getPackageManager().getPermissionInfo(context.getPackageName() + ".permission.C2D_MESSAGE",
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
        return NPushMessaging.NNIMessaging.checkService(context);
    }
}
