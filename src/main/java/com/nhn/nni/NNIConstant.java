/*
 * Holds fixed protocol values together with mutable static state that other classes read and
 * reset: the cached client type, the lookup and push server addresses, the resolved service
 * package name and the target SDK version. Each getter fills its cache on first use and returns
 * the cached value afterwards. initClientType and initServerAddress clear those caches so the next
 * call recomputes them. getServicePackageName and getLookupServerHost read the service Context
 * from NNINetworkController, so setServiceContext must have run first.
 */
package com.nhn.nni;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.nhn.nni.network.NNIConnectedData;
import com.nhn.nni.network.NNINetworkController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class NNIConstant {
    /**
     * Application TAG string.
     */
    public static final String TAG = "NNI";

    /**
     * 버전 정보
     */
    public static final int VERSION_CODE = 2;
    /**
     * This is string concatenation, not addition: "1", then 2, then ".0.6" gives 12.0.6.
     */
    public static final String VERSION_NAME = String.valueOf(1) + VERSION_CODE + ".0.6";

    public static final String NELO_INSTANCE_NAME = "NNI_NELO";
    /**
     * 24 hours, or 86,400,000 ms. The service's crash handler sends at most one report per
     * interval.
     */
    public static final long NELO_LOG_SEND_INTERVAL_MS = 1000L * 60 * 60 * 24;  // Log send interval 1 day

    /**
     * 10,000 ms, the time the service's crash handler sleeps before killing the process.
     */
    public static final int SLEEP_TIME = 1000 * 10;

    /**
     * 서버에 접속한 상태를 나타낸다.
     */
    public static final int NETWORK_STATUS_READY = 0;
    /**
     * Status codes are distinct but not in numeric order, so compare them by name, never by range.
     */
    public static final int NETWORK_STATUS_CONNECTIONPENDING = 5;
    public static final int NETWORK_STATUS_CONNECTED_NPUSH = 2;
    public static final int NETWORK_STATUS_CONNECTED_LOOKUP = 8;
    public static final int NETWORK_STATUS_CONNECTED_SUBSCRIBE = 7;
    public static final int NETWORK_STATUS_DISCONNECTED = 4;
    public static final int NETWORK_STATUS_GRACEFULLY_CLOSED = 3;
    public static final int NETWORK_STATUS_REFUSE = 6;
    public static final int NETWORK_STATUS_SESSION_EXCHANGE = 9;
    public static final int NETWORK_STATUS_SOCKET_EXCEPTION = -1;


    /**
     * Binary의 Control Type.
     * Lookup , NPush Server 접속시
     */
    public static final int REQ_LOOKUP_CONNECT = 0;
    public static final int REQ_NPUSH_CONNECT = 1;
    public static final int REQ_API_CALL = 3;


    public static final boolean USE_ENCRYPTION = true;


    public static final int RES_CODE_SUCCESS = 0;
    public static final int INT_CODE_SOCKETCLOSED = -2;
    public static final int INT_CODE_ERRORLOGIN = -1;

    /**
     * 재접속 시도 Count에 대한 Key 값.
     */
    public static final String KEY_RECONNECT_COUNT = "reconnect.count";

    /**
     * Application Type.
     */
    public enum PackageType {
        /**
         * Each constant stores a package name that toString() returns, and NNIIntent prefixes its
         * action strings with it.
         */
        GLOBAL ("com.nhn.nni"),
        LINE ("jp.naver.nni");

        private String mName;

        PackageType(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    };



    /**
     * GLOBAL : NNI for Global / LINE : NNI for LINE
     */
    public static final PackageType PACKAGE_TYPE = getPackageType();

    /**
     * Server Addresss
     */
    public static InetSocketAddress nPushServerAddress = null;
    /**
     * Both addresses stay null until getServerHost or getLookupServerHost fills them, and
     * initServerAddress sets them back to null.
     */
    public static InetSocketAddress lookupServerAddress = null;

    /**
     * An empty value means not yet resolved. A name is cached only once some service answers the
     * register intent.
     */
    private static String servicePackageName = "";

    public static final String SERVICE_CLASS = "com.nhn.nni.NNIMessageService";
    public static final String KEY_TYPE = "client.type";

    /**
     * -1 marks the value as not yet read from ApplicationInfo.
     */
    private static int targetSdkVersion = -1;

    /**
     * Null until getClientType loads it. Logger.isDebugMode reads this field directly, without
     * loading it.
     */
    protected static ClientType CLIENT_TYPE = null;

    public enum ClientType {
        REAL ("real"),
        REAL_DEBUG ("real_debug"),
        BETA ("beta"),
        ALPHA ("alpha");

        private String mName;

        ClientType(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }

        /**
         * Case-insensitive match on the stored name, e.g. "BETA" gives BETA. A null or unknown
         * string gives null.
         */
        public static ClientType fromString(String string) {
            if (string != null) {
                for (ClientType ct : ClientType.values()) {
                    if (string.equalsIgnoreCase(ct.mName)) {
                        return ct;
                    }
                }
            }
            return null;
        }
    }

    public static AtomicInteger wakeLockRefCount = new AtomicInteger(0);

    public static ClientType getClientType(Context context) {
        if (CLIENT_TYPE != null) {
            return CLIENT_TYPE;
        }
        // A null result from preferences is stored as null, so later calls try the load again.
        CLIENT_TYPE = NNIPreferences.loadLocalClientType(context);
        return CLIENT_TYPE;
    }

    /**
     * A null argument leaves the current type in place. The previous value, possibly null, is
     * returned either way.
     */
    public static ClientType setClientType(ClientType ct) {
        ClientType prev = CLIENT_TYPE;
        if (ct != null) {
            CLIENT_TYPE = ct;
        }
        return prev;
    }

    public static void initClientType() {
        CLIENT_TYPE = null;
    }

    static PackageType getPackageType() {
        // Package.toString() contains the package name. The first of the two prefixes found
        // decides the type, and a package matching neither yields null.
        String pkg = NNIConstant.class.getPackage().toString();
        if (pkg != null) {
            if (pkg.contains("com.nhn")) {
                return PackageType.GLOBAL;
            }
            if (pkg.contains("jp.naver")) {
                return PackageType.LINE;
            }
        }
        return null;
    }

    public static void initServerAddress() {
        lookupServerAddress = null;
        nPushServerAddress = null;
    }

    public static String getServicePackageName() {
        if (servicePackageName == null || servicePackageName.length() == 0) {
            Context context = NNINetworkController.getInstance().getServiceContext();
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(NNIIntent.ACTION_REGISTER);
            PendingIntent dummyPi = PendingIntent.getBroadcast(context, 1, new Intent(), 0);
            intent.putExtra(NNIIntent.EXTRA_APPLICATION_PENDING_INTENT, dummyPi);

            List<ResolveInfo> resolveInfos = pm.queryIntentServices(intent, 0);
            // Returns an empty string without caching when no service handles the register intent,
            // so the query runs again next time. Otherwise resolveService picks the best match,
            // and its package is cached.
            if (resolveInfos == null || resolveInfos.size() == 0) {
                return "";
            }

            ResolveInfo ri = pm.resolveService(intent, 0);
            servicePackageName = ri.serviceInfo.packageName;
        }

        return servicePackageName;
    }

    public static int getTargetSdkVersion(Context context) {
        // The Context of the first call decides the cached value; later contexts are ignored.
        if (targetSdkVersion < 0) {
            ApplicationInfo ai = context.getApplicationInfo();
            Logger.debug("ApplicationInfo targetSdkVersion : " + ai.targetSdkVersion);
            targetSdkVersion = ai.targetSdkVersion;
        }

        return targetSdkVersion;
    }

    public static InetSocketAddress getLookupServerHost() {
        Context context = NNINetworkController.getInstance().getServiceContext();
        ClientType clientType = NNIConstant.getClientType(context);
        // REAL and REAL_DEBUG share one host, while BETA and ALPHA each have their own. With no
        // client type, the current value, possibly null, is returned.
        if (lookupServerAddress == null && clientType != null) {
            switch (clientType) {
                case REAL:
                case REAL_DEBUG:
                    lookupServerAddress = new InetSocketAddress("lookup.nni.example", 10201);
                    break;
                case BETA:
                    lookupServerAddress = new InetSocketAddress("beta.lookup.nni.example", 10102);
                    break;
                case ALPHA:
                    lookupServerAddress = new InetSocketAddress("alpha.lookup.nni.example", 10228);
                    break;
            }
        }
        return lookupServerAddress;
    }

    public static InetSocketAddress getServerHost() {
        if (nPushServerAddress == null) {
            byte[] ipAddr = NNIConnectedData.getInstance().getConnectIpAddress();
            int port = NNIConnectedData.getInstance().getConnectPort();
            // Only when the retry count equals RECONNECT_COUNT exactly does the address switch to
            // the alternative pair and mark the connection as alternative.
            if (NNINetworkController.getInstance().mRetryCount.get() == NNINetworkController.RECONNECT_COUNT) {
                ipAddr = NNIConnectedData.getInstance().getAlternativeConnectIpAddress();
                port = NNIConnectedData.getInstance().getAlternativeConnectPort();

                NNIConnectedData.getInstance().setAlternativeConnect(true);
                Logger.d("Retry Count over, Therefore Alternative IP/Port Setting");

                // An alternative port of 0 returns null without caching, so the next call checks
                // again.
                if (port == 0) {
                    return null;
                }
            }
            try {
                // getByAddress throws UnknownHostException when the array is not 4 or 16 bytes
                // long. The exception is logged and null is returned, also uncached.
                nPushServerAddress = new InetSocketAddress(InetAddress.getByAddress(ipAddr), port);
            } catch (UnknownHostException e) {
                Logger.e(e);
            }
        }
        return nPushServerAddress;
    }
}
