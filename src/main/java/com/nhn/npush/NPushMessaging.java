/*
 * Dispatches the push SDK's manifest checks, registration, unregistration and device-ID lookups by
 * push type, sending NNI requests to the nested NNIMessaging helper and GCM requests to
 * GcmInstanceHelper. NNI registration saves the service ID in the private preference file
 * PREF_NAME_NPUSH before subscribing, and unregistration reads it back from there, so the two must
 * run in that order. A subscribe starts the NNI service, replaces the hourly repeating alarm and
 * marks the app registered; an unsubscribe cancels the alarms and clears that mark. Manifest
 * checks report numeric codes from 0 (success) to 5.
 */
package com.nhn.npush;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.nhn.nni.Logger;
import com.nhn.nni.NNIConstant;
import com.nhn.nni.NNIIntent;
import com.nhn.nni.NNIPreferences;
import com.nhn.npush.gcm.GcmInstanceHelper;

import java.util.List;

/**
 * 푸시 SDK API
 */

public class NPushMessaging {

    /**
     * Preference keys in the PREF_NAME_NPUSH file: the NNI service ID saved by registerNNI, and
     * the target ID that getDeviceId returns for NNI.
     */
    static final String PREF_NNI_SERVICE_NAME = "NNI Service Name";
    static final String PREF_NNI_TARGET_ID = "NNI Target ID";
    static final String PREF_NNI_SUBSCRIBE_LIST = "NNI Subscribe List";

    /**
     * NNI and GCM values live in two separate private preference files, so the same key can hold
     * different values in each.
     */
    protected static final String PREF_NAME_NPUSH = "com.nhn.android.nni";
    protected static final String PREF_NAME_GCM = "com.nhn.android.gcm";

    /** NNI로 푸시를 구독한다. */
    public static final int PUSH_TYPE_NNI = 16;
    /** GCM으로 푸시를 구독한다. */
    public static final int PUSH_TYPE_GCM = 17;

    private static final int UNSUPPORTED_OPERATION_EXCEPTION = 5; // GP 서비스 이슈로 사용하지 못하는 경우
    private static final int PUSH_TYPE_NOT_VALID = 4; // 잘못된 push type을 설정한 경우
    private static final int MANIFEST_EXCEPTION_INTENTSERVICE = 3; // Intent service 관련 Exception
    private static final int MANIFEST_EXCEPTION_RECEIVER = 2; // Broadcast receiver 관련 Exception

    private static final int MANIFEST_EXCEPTION_PERMISSION = 1; // 커스텀 권한 관련 Exception

    private static final int MANIFEST_CHECK_SUCCESS = 0;

    /**
     * Client 설정을 검사한다.
     *
     * pushType 타입에 따른 Exception 속성들을 체크한다.
     * pushType 가 NNI 타입일 경우, NNI가 동작하기 위해 설정된 Permission, Broadcast Receiver 값을 체크한다.
     * Permission 테스트를 수행하고, Receiver 테스트를 수행한다.
     * 이후 Intent service 값을 체크하는 추가체크 루틴이 거쳐진다.
     *
     * @param context Application context
     * @param pushType GCM or NNI push 타입
     * @return MANIFEST_EXCEPTION 값 별 리턴을 수행한다.
     * MANIFEST_CHECK_SUCCESS = 0;
     * MANIFEST_EXCEPTION_PERMISSION = 1;
     * MANIFEST_EXCEPTION_RECEIVER = 2;
     * MANIFEST_EXCEPTION_INTENTSERVICE = 3;
     * PUSH_TYPE_NOT_VALID = 4;
     * UNSUPPORTED_OPERATION_EXCEPTION = 5;
     */
    public static int checkManifest(final Context context, final int pushType) {
        // Codes come from NPushCheckDevice for both known types; only an unknown pushType is
        // mapped here, e.g. pushType 18 gives PUSH_TYPE_NOT_VALID (4).
        int result;
        switch (pushType) {
            case PUSH_TYPE_NNI:
                result = NPushCheckDevice.nniCheckManifest(context);
                break;

            case PUSH_TYPE_GCM:
                // A non-zero device check reports UNSUPPORTED_OPERATION_EXCEPTION (5) at once,
                // without inspecting the GCM manifest.
                if (NPushCheckDevice.gcmCheckDevice(context) != 0) {
                    result = UNSUPPORTED_OPERATION_EXCEPTION;
                } else {
                    result = NPushCheckDevice.gcmCheckManifest(context);
                }

                break;

            default:
                result = PUSH_TYPE_NOT_VALID;
                break;
        }
        return result;
    }

    /**
     * GCM 또는 NNI 푸시를 두 서버중(GCM, NNI) 한곳에 등록한다.
     *
     * pushType에 따라서 GCM일 경우 GcmInstanceHelper를 호출한다.
     * unformated Exception을 피하기 위해 NNI등록은 try-catch로 exception을 받는다.
     * SecurityException 에러로는 permission 요구사항에 관련된 사항이다.
     *
     * @param context Application context
     * @param pushId 푸시 등록에 사용할 값
     * @param pushType GCM or NNI 타입
     * @return result 결과값, exception 인경우 false
     */
    public static boolean register(final Context context, final String pushId, final int pushType) {
        boolean result;
        // Unlike checkManifest, an unknown pushType here throws UnsupportedOperationException
        // instead of returning a code.
        switch (pushType) {
            case PUSH_TYPE_NNI:
                result = registerNNI(context, pushId);
                break;
            case PUSH_TYPE_GCM:
                // The token is fetched in the background, so true only means the request was
                // started, not that a token was obtained.
                GcmInstanceHelper.getGcmTokenInBackground(context, pushId);
                result = true;
                break;
            default:
                throw new UnsupportedOperationException("The Push type is not valid. Only GCM are valid.");
        }
        return result;
    }

    /**
     * 두 서버(GCM 또는 NNI) 중 한곳에 {@link #register} 요청한 푸시를 해지한다.
     *
     * @param context Application context
     * @param pushType GCM 또는 NNI
     * @see #register
     */
    public static void unregister(Context context, int pushType) {
        switch (pushType) {
            case PUSH_TYPE_NNI:
                unregisterNNI(context);
                break;
            case PUSH_TYPE_GCM:
                GcmInstanceHelper.deleteGcmTokeInBackground(context);
                break;
            default:
                throw new UnsupportedOperationException("The Push type is not valid");
        }
    }

    /**
     * 디바이스를 구분하는 기기 ID값을 반환한다.
     * @param context Application context
     * @param pushType GCM 또는 NNI
     * @return push type에 따른 기기 ID 값
     */
    public static String getDeviceId(final Context context, final int pushType) {
        String result;

        switch (pushType) {
            case PUSH_TYPE_NNI:
                // Returns null when no target ID has been stored, because getData defaults to
                // null.
                result = getData(context, PREF_NNI_TARGET_ID);
                break;
            case PUSH_TYPE_GCM:
                result = GcmInstanceHelper.getGcmRegistrationId(context);
                break;
            default:
                throw new UnsupportedOperationException("The Push type is not valid");
        }

        return result;
    }

    /**
     * 앱종료 후 nni Keep alive 요청 시간을 설정한다.
     *
     * @param context Application context
     * @param mills keep alive 요청을 보낼시간 (밀리세컨드).
     */
    public static void setRestartTimeAfterDestroy(final Context context, final long mills) {
        // Only stores the delay through NNIPreferences; nothing is scheduled here.
        NNIPreferences.setRestartTimeAfterDestory(context, mills);
    }

    /**
     * nni Push 서비스를 시작한다.
     * @param context Application context
     * @param pushId NNI 서비스 아이디
     * @return result 성공 여부를 반환 (exception 인경우는 false 반환)
     */
    @SuppressWarnings("unused")
    static boolean registerNNI(Context context, String pushId) {
        boolean result;
        // The service ID is saved before subscribing so unregisterNNI can find it later; it stays
        // saved even if the subscribe fails.
        setData(context, PREF_NNI_SERVICE_NAME, pushId);
        result = NNIMessaging.requestSubscribe(context, pushId);
        return result;
    }

    /**
     * nni Push 서비스를 종료한다.
     * @param context Application context
     */
    @SuppressWarnings("unused")
    static void unregisterNNI(Context context) {
        // If registerNNI never ran, serviceName is null and requestUnsubscribe returns false
        // without doing anything.
        String serviceName = getData(context, PREF_NNI_SERVICE_NAME);
        NNIMessaging.requestUnsubscribe(context, serviceName);
    }

    /**
     * Returns null for a missing key, which callers treat as "not set".
     */
    protected static String getData(Context context, String field) {
        return context.getSharedPreferences(PREF_NAME_NPUSH, Context.MODE_PRIVATE).getString(field, null);
    }

    /**
     * A null value removes the key instead of storing it; commit writes synchronously and returns
     * whether the write succeeded.
     */
    protected static boolean setData(Context context, String field, String value) {
        boolean result;
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME_NPUSH, Context.MODE_PRIVATE);
        if (value == null) {
            result = pref.edit().remove(field).commit();
        } else {
            result = pref.edit().putString(field, value).commit();
        }
        return result;
    }

    /**
     * Same contract as getData and setData, but against the GCM preference file.
     */
    protected static String getGCMData(Context context, String field) {
        return context.getSharedPreferences(PREF_NAME_GCM, Context.MODE_PRIVATE).getString(field, null);
    }

    protected static boolean setGCMData(Context context, String field, String value) {
        boolean result;
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME_GCM, Context.MODE_PRIVATE);
        if (value == null) {
            result = pref.edit().remove(field).commit();
        } else {
            result = pref.edit().putString(field, value).commit();
        }
        return result;
    }

    /**
     * Sends NNI requests as service intents, keeps an hourly alarm that repeats the registration,
     * and checks the app manifest for the parts NNI needs.
     */
    static class NNIMessaging {

        /**
         * 1000 * 60 * 60 = 3,600,000 ms, one hour; used as both the first delay and the repeat
         * period of the alarm.
         */
        private static final long REQUEST_INTERVAL = 1000 * 60 * 60;
        /** The repeating request's alarm is cancelled with the same flags that started it. */
        private static final int REPEAT_REQUEST_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        /**
         * Returns false on a null argument, when no intent can be built, or when startService
         * throws SecurityException; in those cases the alarm and the registered flag are left
         * unchanged.
         */
        static boolean requestSubscribe(Context context, String serviceName) {
            Intent intent;
            boolean result = false;

            if (context != null && serviceName != null) {
                intent = generateIntent(context, serviceName, NNIIntent.ACTION_REGISTER, false, true);
                if (intent != null) {
                    try {
                        context.startService(intent);
                    } catch (SecurityException e) {
                        return result;
                    }
                    // Any earlier repeating alarm is cancelled before a new one is set; the
                    // repeating intent uses keepalive true and msgSecurity false, so it stays
                    // implicit and skips the service-package lookup.
                    stopRepeatRequest(context);
                    intent = generateIntent(context, serviceName, NNIIntent.ACTION_REGISTER, true, false);
                    startRepeatRequest(context, intent);
                    // This flag gates requestCheckKeepAlive, which does nothing until a subscribe
                    // has succeeded.
                    NNIPreferences.setRegistered(context, true);
                    result = true;
                }
            }

            return result;
        }

        /**
         * Sends a keepalive REGISTER request, optionally carrying the target ID; a
         * SecurityException is swallowed and reported as false.
         */
        static boolean requestCheckKeepAlive(Context context, String serviceName, String targetId) {
            Intent intent;
            boolean result = false;

            if (context != null && serviceName != null && NNIPreferences.isRegistered(context)) {
                intent = generateIntent(context, serviceName, NNIIntent.ACTION_REGISTER, true, true);
                if (intent != null) {
                    if (targetId != null)
                    intent.putExtra("targetId", targetId);
                    try {
                        context.startService(intent);
                        result = true;
                    } catch (SecurityException e) {

                    }
                }
            }
            return result;
        }

        /**
         * Uses the four-argument overload, so the request goes out with keepalive false and
         * message security on.
         */
        static boolean requestUnsubscribe(Context context, String serviceName) {
            Intent intent;
            boolean result = false;

            if (context != null && serviceName != null) {
                intent = generateIntent(context, serviceName, NNIIntent.ACTION_UNREGISTER, true);
                if (intent != null) {
                    try {
                        context.startService(intent);
                    } catch (SecurityException e) {
                        return result;
                    }
                    // The alarm is cancelled and the flag cleared only after startService
                    // succeeds; on SecurityException both stay as they were.
                    stopRepeatRequest(context);
                    NNIPreferences.setRegistered(context, false);
                    result = true;
                }
            }
            return result;
        }


        /**
         * Asks the NNI service for its state; when no service package can be resolved the intent
         * is null and nothing is sent.
         */
        static void getState(Context context, String serviceName) {
            Intent intent = generateIntent(context, serviceName, NNIIntent.ACTION_GET_STATE , true);
            if (intent != null) {
                context.startService(intent);
            }
        }

        /**
         * Builds plain REGISTER and UNREGISTER intents with request code 0 and cancels the alarms
         * matching them.
         */
        private static void stopRepeatRequest(Context context) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent regIntent = new Intent(NNIIntent.ACTION_REGISTER);
            Intent unregIntent = new Intent(NNIIntent.ACTION_UNREGISTER);

            alarmManager.cancel(PendingIntent.getService(context, 0, regIntent, REPEAT_REQUEST_FLAGS));
            alarmManager.cancel(PendingIntent.getService(context, 0, unregIntent, REPEAT_REQUEST_FLAGS));
        }

        private static void startRepeatRequest(Context context, Intent intent) {

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent regPendingIntent = PendingIntent.getService(context, 0, intent, REPEAT_REQUEST_FLAGS);

            // RTC_WAKEUP uses wall-clock time and wakes the device, so the first request fires one
            // hour from now and then every hour.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + REQUEST_INTERVAL, REQUEST_INTERVAL, regPendingIntent);
            Logger.debug("NPushMessaging requestSubscribe : startRepeatRequest");
        }

        /**
         * Shorthand for a non-keepalive request.
         */
        private static Intent generateIntent(Context context, String serviceName, String action, boolean msgSecurity) {
            return generateIntent(context, serviceName, action, false, msgSecurity);
        }

        /**
         * Builds the request intent with the app's identifying PendingIntent, service ID, package
         * name and keepalive flag; returns it implicit, or as an explicit copy aimed at a resolved
         * NNI service, or null when secure delivery was asked for and no service resolves.
         */
        private static Intent generateIntent(Context context, String serviceName, String action, boolean keepAliveType, boolean msgSecurity) {
            Intent appIntent = new Intent();
            appIntent.setPackage(context.getPackageName());
            int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
            // The PendingIntent is passed under the "app" extra so the receiving service can tell
            // which package sent the request.
            PendingIntent dumb = PendingIntent.getBroadcast(context, 0, appIntent, pendingFlags);
            Intent intent = new Intent(action);
            Intent tmpIntent = null;
            intent.putExtra("app", dumb);
            intent.putExtra("serviceid", serviceName);
            intent.putExtra("packageName", context.getPackageName());
            intent.putExtra("keepalive", keepAliveType);
            // FLAG_INCLUDE_STOPPED_PACKAGES lets the intent also match components in packages that
            // are in the stopped state.
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

            // Apps targeting API 21 or later may not start services with implicit intents, so with
            // msgSecurity the intent is pointed at one concrete NNIMessageService.
            if (NNIConstant.getTargetSdkVersion(context) >= 21 && msgSecurity) {
                tmpIntent = new Intent(intent);


                // Resolution uses the original implicit intent; only the copy gets the explicit
                // package and class.
                String nniPkgName = getServicePackageName(context, intent);
                if (nniPkgName != null) {
                    // Other running NNIMessageService instances are stopped first, so only the
                    // chosen package's service stays running.
                    runningNNIServiceStop(context, nniPkgName, action);
                    tmpIntent.setPackage(nniPkgName);
                    tmpIntent.setClassName(nniPkgName, "com.nhn.nni.NNIMessageService");
                } else {
                    // Null makes every caller skip startService and return false.
                    tmpIntent = null;
                }
            } else {
                tmpIntent = intent;
            }

            return tmpIntent;
        }

        private static void runningNNIServiceStop(final Context context, final String nniPkgName, final String action) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Looks at up to 200 running services and matches by the NNIMessageService class name
            // in any package.
            List<ActivityManager.RunningServiceInfo> info = am.getRunningServices(200);
            for (ActivityManager.RunningServiceInfo tempServiceInfo : info) {
                if (tempServiceInfo.service.getClassName().equals("com.nhn.nni.NNIMessageService")) {
                    Logger.debug("NNI Service info : " + tempServiceInfo.service.getPackageName());
                    // The chosen package is skipped; every other package's matching service gets a
                    // stopService with an explicit component.
                    if (nniPkgName.equals(tempServiceInfo.service.getPackageName())) {
                        Logger.debug("NNI PackageName == service PackageName");
                    } else {
                        Logger.debug("NNI PackageName != service PackageName, thus call stopService()");
                        Intent stopIntent = new Intent(action);
                        stopIntent.setPackage(tempServiceInfo.service.getPackageName());
                        stopIntent.setClassName(tempServiceInfo.service.getPackageName(), "com.nhn.nni.NNIMessageService");
                        context.stopService(stopIntent);
                    }
                }
            }
        }

        @SuppressWarnings("rawtypes")
        private static String getServicePackageName(Context context, Intent intent) {
            String pkgName = null;
            PackageManager pm = context.getPackageManager();
            // An empty result means no installed package offers the service, so the caller gets
            // null.
            List list = pm.queryIntentServices(intent, 0);
            if (list == null || list.size() == 0) {
                return null;
            } else {
                // When several packages match, resolveService returns the single best match; its
                // package name and priority are logged.
                ResolveInfo srvInfo = pm.resolveService(intent, 0);
                pkgName = srvInfo.serviceInfo.packageName;
                Logger.debug("pkg : " + pkgName + " / priority : " + srvInfo.priority);
            }
            return pkgName;
        }

        /**
         * Returns 1 when the custom permission is missing, 2 for receiver problems, 3 when the
         * intent service is missing, and 0 when all checks pass, in that order.
         */
        static int checkManifest(Context context) {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();

            // The permission name is built from the package, e.g. com.example.app gives
            // com.example.app.permission.NNI_MESSAGE.
            String permissionName = packageName + ".permission.NNI_MESSAGE";
            try {
                packageManager.getPermissionInfo(permissionName, PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException e) {
                return 1;
            }

            PackageInfo push = null;
            try {
                // Receiver 체크를 확인
                push = packageManager.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
            } catch (PackageManager.NameNotFoundException e) {
                return 2;
            }
            // An app with no receivers at all fails with 2 before either action is checked.
            ActivityInfo[] receivers = push.receivers;
            if (receivers == null || receivers.length == 0) {
                return 2;
            }

            Logger.debug("number of receivers for " + packageName + ": " + receivers.length);
            for (int loop = 0; loop < receivers.length; loop++) {
                Logger.debug("receivers name : " + receivers[loop].name);
            }


            // Both NNI actions must reach a receiver; the first one that fails stops the check
            // with its code.
            int returnVal;
            returnVal = checkReceiver(context, receivers, NNIIntent.ACTION_FROM_NNI_REGISTRATION);
            if (returnVal != 0) {
                return returnVal;
            }

            returnVal = checkReceiver(context, receivers, NNIIntent.ACTION_FROM_NNI_MESSAGE);
            if (returnVal != 0) {
                return returnVal;
            }


            // Any non-zero result from checkService is reported as 3.
            returnVal = checkService(context);
            if (returnVal != 0) {
                return 3;
            }

            return 0;
        }

        static int checkService(Context context) {
            Intent intent = new Intent();
            intent.setPackage(context.getPackageName());

            // The service class must be NPushIntentService directly inside the app's own package,
            // e.g. com.example.app.NPushIntentService.
            intent.setClassName(context.getPackageName(), context.getPackageName() + ".NPushIntentService");

            PackageManager pm = context.getPackageManager();

            List<ResolveInfo> filteredRec = pm.queryIntentServices(intent, PackageManager.GET_INTENT_FILTERS);
            if (filteredRec.isEmpty()) {
                return 3;
            }
            return 0;
        }

        /**
         * Checks that a receiver in this app handles the given action with the package name as
         * category; the receivers array is used only for logging on failure.
         */
        static int checkReceiver(Context context, ActivityInfo[] receivers, String action) {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();

            Intent intent;
            // The category and the package limit make the query match only this app's own
            // receivers filtered for its package.
            intent = new Intent(action).addCategory(packageName);
            intent.setPackage(packageName);
            List<ResolveInfo> filteredRec = pm.queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS);

            // When nothing matches, every declared receiver name is logged to help spot the
            // misconfigured one, and 2 is returned.
            if (filteredRec.isEmpty()) {
                String recInfoLists = "";
                for (ActivityInfo rec : receivers) {
                    recInfoLists += " [Name : " + rec.name + "]\n";
                }
                Logger.debug("Receiver List \n" + recInfoLists);
                return 2;
            }

            Logger.debug("Found " + filteredRec.size() + " receivers for action "
                    + action);
            return 0;
        }
    }
}
