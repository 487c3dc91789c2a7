// Stand-in for the sign-in SDK's WELoginPasswordWebViewHandler: runs the password-change page of a first sign-in.
package com.nhn.android.welogin.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nhn.android.welogin.WELoginConstant.WELoginApiType;

import org.apache.commons.lang3.StringUtils;

public class WELoginPasswordWebViewHandler {

    public interface WELoginPasswordWebViewListener {
        void onPageLoadStart();

        void onPageLoadFinishied();

        /**
         * This stub never calls onPasswordChangeFail, so a failed change reaches the listener only
         * as ordinary page loads or onReceivedError.
         */
        void onPasswordChangeSuccess();

        void onPasswordChangeFail();

        void onReceivedError();
    }

    /**
     * Loads passwordWebUrl in webView. Reaching the password-change success page reports success.
     * Returns false, loading nothing, when there is no URL.
     */
    public boolean startPasswordChangeWebView(WebView webView, String passwordWebUrl,
            final WELoginPasswordWebViewListener listener) {
        if (StringUtils.isBlank(passwordWebUrl)) {
            return false;
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (StringUtils.contains(url, WELoginApiType.PASSWORD_CHANGE_SUCCESS.getApiUrl())) {
                    view.stopLoading();
                    listener.onPasswordChangeSuccess();
                } else {
                    listener.onPageLoadStart();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.onPageLoadFinishied();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                listener.onReceivedError();
            }
        });
        webView.loadUrl(passwordWebUrl);
        return true;
    }
}
