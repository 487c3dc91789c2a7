/*
 * Wraps platform calls whose API differs by Android version, choosing the call from
 * Build.VERSION.SDK_INT at each use. It covers exact alarms, view backgrounds and animators, clip
 * data URIs, storage block counts, WebView script evaluation and a device id. Toast lifetimes are
 * tracked by a ToastLifeCycleObservable picked per version. Below API 18 it assumes fixed show
 * times, and from 18 on it follows the toast view's window attach and detach. The listener passed
 * to observe receives onCreateToast and then onDestroyToast.
 */
package com.nhn.pwe.android.mail.core.common.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.nhn.pwe.android.common.util.PWEDeviceUtils;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("deprecation")
public class ApiCompatUtils {
    public interface ToastLifeCycleListener {
        public void onCreateToast();

        public void onDestroyToast();
    }

    public interface ToastLifeCycleObservable {
        public void observe(int toastDuration, ToastLifeCycleListener lifeCycleListener);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setAlarmExact(Context context, int type, long triggerAtMills, PendingIntent operation) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A missing alarm service makes the call a silent no-op.
        if (alarmManager != null) {
            // setExact exists only from API 19, so older versions use set.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                alarmManager.set(type, triggerAtMills, operation);
            } else {
                alarmManager.setExact(type, triggerAtMills, operation);
            }
        }
    }

    @SuppressLint("NewApi")
    public static void setBackgroundDrawable(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    public static boolean hasUriListClipData(Intent intent) {
        boolean result = false;
        // Below API 16 the clip data is not read, so the result stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ClipData clipData = intent.getClipData();
            if (clipData == null) {
                return false;
            }
            int count = clipData.getDescription().getMimeTypeCount();

            // MIME Type 목록을 조회해서 text/uri-list 또는 */* 가 존재하는지 확인
            for (int i = 0; i < count; i++) {
                if (StringUtils.equals(clipData.getDescription().getMimeType(i), "text/uri-list")
                    || StringUtils.equals(clipData.getDescription().getMimeType(i), "*/*")) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    @SuppressLint("NewApi")
    public static Uri[] getUriListFromClipData(Intent intent) {
        Uri[] result = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Returns null, not an empty array, when the version is too old or no URI list type is
            // declared.
            if (hasUriListClipData(intent)) {
                int count = intent.getClipData().getItemCount();
                result = new Uri[count];
                for (int i = 0; i < count; i++) {
                    ClipData.Item item = intent.getClipData().getItemAt(i);
                    // getUri is null for items that hold only text or an intent, so entries of the
                    // array may be null.
                    result[i] = item.getUri();
                }
            }
        }
        return result;
    }

    /**
     * 4.1 미만 버전에서는 하드웨어 액셀러레이션을 적용시키지 않음
     * 
     * @return ViewPropertyAnimator(하드웨어 액셀러레이션 포함)
     */
    @SuppressLint("NewApi")
    public static ViewPropertyAnimator getCompatAnimator(View view) {
        // withLayer renders the animation on a hardware layer and exists only from API 16.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? view.animate() : view.animate().withLayer();
    }

    public static ToastLifeCycleObservable getCompatToastLifeCycleObserver(View toastView) {
        // JELLY_BEAN_MR2 (18) is where OnWindowAttachListener exists. Older versions fall back to a
        // fixed timer.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) ? new ApiUnder18ToastLifeCycleObserver(toastView)
            : new ApiMoreThan18ToastLifeCycleObserver(toastView);
    }

    /**
     * Assumes the toast shows at once and hides after its standard time, without watching the
     * view.
     */
    private static class ApiUnder18ToastLifeCycleObserver implements ToastLifeCycleObservable {
        private View toastView;
        private ToastLifeCycleListener lifeCycleListener;

        public ApiUnder18ToastLifeCycleObserver(View toastView) {
            this.toastView = toastView;
        }

        @Override
        public void observe(int toastDuration, final ToastLifeCycleListener lifeCycleListener) {
            this.lifeCycleListener = lifeCycleListener;

            if (lifeCycleListener != null) {
                lifeCycleListener.onCreateToast();
            }

            // Posted to the main looper, so onDestroyToast runs on the UI thread whatever thread
            // calls observe.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (lifeCycleListener != null) {
                        lifeCycleListener.onDestroyToast();
                    }
                }
            }, convertDurationConstantToDuration(toastDuration));
        }

        private long convertDurationConstantToDuration(int toastDurationConstant) {
            // LENGTH_SHORT maps to 2000 ms, and any other value, including LENGTH_LONG or a custom
            // duration, maps to 3500 ms.
            return toastDurationConstant == Toast.LENGTH_SHORT ? 2000L : 3500L;
        }
    }

    /**
     * Reports creation and removal from the toast view's real window attach and detach events.
     */
    @TargetApi(18)
    private static class ApiMoreThan18ToastLifeCycleObserver implements ViewTreeObserver.OnWindowAttachListener,
        ToastLifeCycleObservable {
        private View toastView;
        private ToastLifeCycleListener lifeCycleListener;

        public ApiMoreThan18ToastLifeCycleObserver(View toastView) {
            this.toastView = toastView;
        }

        @Override
        public void onWindowAttached() {
            if (lifeCycleListener != null) {
                lifeCycleListener.onCreateToast();
            }
        }

        @Override
        public void onWindowDetached() {
            // Unregistering on detach means each observe call reports at most one detach, and
            // observing again needs another observe call.
            toastView.getViewTreeObserver().removeOnWindowAttachListener(this);

            if (lifeCycleListener != null) {
                lifeCycleListener.onDestroyToast();
            }
        }

        @Override
        public void observe(int toastDuration, ToastLifeCycleListener lifeCycleListener) {
            this.lifeCycleListener = lifeCycleListener;
            // Only attaches that happen after this registration reach onWindowAttached, so observe
            // needs to run before the toast is shown. toastDuration is not used by this version.
            toastView.getViewTreeObserver().addOnWindowAttachListener(this);
        }
    }

    /**
     * API 18 버전에서는 getBlockSize()가 deprecated 되었음.
     * 
     * @return getBlockSizeLong() 값(API18~) 또는 getBlockSize() 값(API18 미만)
     */
    @SuppressLint("NewApi")
    public static long getBlockSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Multiply by getAvailableBlocks to get the free bytes on the data partition, e.g. 4096 ×
        // 250000 = 1,024,000,000 bytes.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat.getBlockSize() : stat.getBlockSizeLong();
    }

    /**
     * API 18 버전에서는 getAvailableBlocks()가 deprecated 되었음.
     * 
     * @return getAvailableBlocksLong() 값(API18~) 또는 getAvailableBlocks() 값(API18 미만)
     */
    @SuppressLint("NewApi")
    public static long getAvailableBlocks() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // The int variant below API 18 cannot hold block counts above Integer.MAX_VALUE, and the
        // long variant can.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat.getAvailableBlocks() : stat.getAvailableBlocksLong();
    }

    @SuppressLint("NewApi")
    public static void evaluateJavascript(WebView webView, String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The callback ignores the script's return value.
            webView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        } else {
            // Below API 19 the script goes through loadUrl, so callers need to pass it in a form
            // loadUrl runs, such as a javascript: URL.
            webView.loadUrl(script);
        }
    }

    /**
     * API<23 에서는 TelephonyManager.getDeviceId() 값을 사용하고,
     * 값이 비어 있으면 PWEDeviceUtils.createDeviceUniqueId() 값을 반환한다.
     */
    public static String getUniqueDeviceId(Context context) {
        String deviceId = "";

        // From API 23 the telephony id is not read, so the fallback id is always used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                deviceId = telephonyManager.getDeviceId();
            }
        }
        // isEmpty covers both a null and an empty id from the telephony service.
        if (StringUtils.isEmpty(deviceId)) {
            deviceId = PWEDeviceUtils.createDeviceUniqueId(context);
        }

        return deviceId;
    }
}
