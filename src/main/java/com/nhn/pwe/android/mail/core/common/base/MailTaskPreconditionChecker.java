/*
 * Maps each task precondition to a check that returns a MailResultCode, where RESULT_SUCCESS means
 * the task may proceed. The network and Wi-Fi checks ask the ConnectivityManager of the app
 * Context, and the storage check compares free space with a 10 MiB floor. The pending-commands
 * case delegates to the pending command service. Every method is static and keeps no state.
 */
package com.nhn.pwe.android.mail.core.common.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.utils.ApiCompatUtils;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.provider.store.MailServiceProvider;

public class MailTaskPreconditionChecker {

    public enum MailTaskPrecondition {
        PRECONDITION_NETWORK,
        PRECONDITION_WIFI,
        PRECONDITION_STORAGE,
        PRECONDITION_PENDING_COMMANDS
    }

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    private static final long MIN_STORAGE_SIZE = 10 * 1024 * 1024L;

    public static MailResultCode checkPrecondition(MailTaskPrecondition precondition) {
        MailResultCode resultCode;

        switch (precondition) {
            case PRECONDITION_NETWORK:
                resultCode = checkNetwork();
                break;

            case PRECONDITION_WIFI:
                resultCode = checkWiFi();
                break;

            case PRECONDITION_STORAGE:
                resultCode = checkStorage();
                break;

            case PRECONDITION_PENDING_COMMANDS:
                resultCode = executePendingCommands();
                break;

            // All four current constants are handled here, and any constant not listed fails with
            // RESULT_FAIL_UNKNOWN instead of passing.
            default:
                resultCode = MailResultCode.RESULT_FAIL_UNKNOWN;
        }

        // Task 수행이 필요한 모든 precondition을 체크하여 모두 체크를 통과할 경우만 Task를 실행한다. 그 외 Fail 처리
        return resultCode;
    }

    private static MailResultCode checkNetwork() {
        MailResultCode resultCode;

        Context context = ContextProvider.getContext();
        // Without a Context no system service can be reached, so the check fails with its own code
        // instead of assuming a connection.
        if (context == null) {
            resultCode = MailResultCode.RESULT_FAIL_CONTEXT_UNAVAILABLE;
        } else {
            ConnectivityManager connMgr =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activityNetworkInfo = connMgr.getActiveNetworkInfo();

            // A network that is still connecting counts as available, and having no active network
            // counts as unavailable.
            boolean isNetworkAvailable = activityNetworkInfo != null && activityNetworkInfo.isConnectedOrConnecting();
            resultCode = isNetworkAvailable ? MailResultCode.RESULT_SUCCESS : MailResultCode.RESULT_FAIL_NETWORK_UNAVAILABLE;
        }


        return resultCode;
    }

    private static MailResultCode checkWiFi() {
        MailResultCode resultCode;

        Context context = ContextProvider.getContext();
        if (context == null) {
            resultCode = MailResultCode.RESULT_FAIL_CONTEXT_UNAVAILABLE;
        } else {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Unlike checkNetwork, this asks for the Wi-Fi network itself and requires it fully
            // connected, not just connecting. A failure reuses the network-unavailable code.
            NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean isWifiConnected = wifiInfo != null && wifiInfo.isConnected();
            resultCode = isWifiConnected ? MailResultCode.RESULT_SUCCESS : MailResultCode.RESULT_FAIL_NETWORK_UNAVAILABLE;
        }

        return resultCode;
    }

    private static MailResultCode checkStorage() {

        long blockSize = ApiCompatUtils.getBlockSize();
        long availableBlocks = ApiCompatUtils.getAvailableBlocks();

        // Free bytes are block size times available blocks, and the test is strict. For example,
        // with 4096-byte blocks, 2560 blocks give exactly 10,485,760 bytes and still fail, while
        // 2561 pass.
        return (MIN_STORAGE_SIZE < (blockSize * availableBlocks)) ? MailResultCode.RESULT_SUCCESS : MailResultCode.RESULT_FAIL_INSUFFICIENT_STORAGE;
    }

    private static MailResultCode executePendingCommands() {
        // Whatever code the pending command service returns, success or failure, becomes this
        // precondition's result.
        return MailServiceProvider.getPendingCommandService().executePendingCommandSynchronous();
    }
}
