/*
 * Sets up a WebView for viewing attachments and loads either an image or a document into it,
 * reporting progress to an AttachWebViewListener. initWebView must be called once before either
 * load method, because it stores the context and listener that the clients, the JavaScript bridge
 * and the HTML loader use. Images are wrapped in an HTML page read from the app assets, with the
 * URL and a display ratio filled into placeholders. Documents are handed as an encoded URL
 * parameter to a viewer host built from the configuration. The shared isSuccess flag mutes start
 * and finish reports after a failure until the next load resets it.
 */
package com.nhn.pwe.android.mail.core.common.front;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("JavascriptInterface")
public class AttachmentWebViewHandler {

    /**
     * Interface for a callback to be invoked Webview image loading progress.
     */
    public interface AttachWebViewListener {
        /**
         * In this file, onImageLoadingStart and onimageLoadingFinished come from the page client,
         * onimageLoadingFailed from page JavaScript, onReceiveError from load errors, and onClose
         * from the page closing its window.
         */
        public void onImageLoadingStart();
        public void onimageLoadingFinished();
        public void onimageLoadingFailed(String imgFileName);
        public void onReceiveError(String imgFileName);
        public void onClose();
    }

    private JavaScriptCallbackInterface javascriptInterface;

    private Context context;
    private boolean isInited = false;
    /**
     * Volatile because the JavaScript bridge writes it on a background thread while the WebView
     * clients read it on the UI thread.
     */
    private volatile boolean isSuccess = true;

    private AttachWebViewListener attachWebViewListener;

    /**
     * Set only by loadDocumentWebView; onReceivedError compares it with the failing URL to tell a
     * failure of the viewer page itself from other errors.
     */
    private String requestUrl;

    public enum DocumentServerType {
        /**
         * Host prefixes put in front of the viewer host name; REAL adds nothing.
         */
        REAL(""), STAGING("st-"), ALPHA("qa-");

        private String hostPrefix;

        DocumentServerType(String hostPrefix) {
            this.hostPrefix = hostPrefix;
        }

        public String getHostPrefix() {
            return hostPrefix;
        }
    }

    public AttachmentWebViewHandler() { }

    /**
     * The first %s takes "office" or "drive" and the second takes the mail domain, giving
     * viewer.office.<mail domain>/viewer.nhn.
     */
    private final String documentServerUrl = "viewer.%s.%s/viewer.nhn";

    @SuppressWarnings("deprecation")
    public void initWebView(Context context, WebView webView, AttachWebViewListener attachWebViewListener) {
        this.context = context;

        webView.setVerticalScrollBarEnabled(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setFocusable(true);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Together with overview mode and a wide viewport below, this starts the content fully
        // zoomed out, and pinch zoom is allowed.
        webView.setInitialScale(1);
        webView.requestFocus();
        webView.setFocusableInTouchMode(true);

        javascriptInterface = new JavaScriptCallbackInterface();
        // Page JavaScript calls imageLoadingFinished and imageLoadingFailed through this object
        // name.
        webView.addJavascriptInterface(javascriptInterface, "AttachmentWebViewCallBackFunction");
        webView.setWebViewClient(new AttachWebViewClient());
        webView.setWebChromeClient(new AttachChromeClient());

        WebSettings webSettings = webView.getSettings();
        // No cache, so each open downloads the attachment again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webSettings.setDatabaseEnabled(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // The user agent gets " (Tablet)" or " (SmartPhone)" added, depending on the device
        // resources.
        String userAgent = ContextProvider.getConfiguration().getDefaultAgent();
        if(UIUtils.isTablet(context.getResources())) {
            userAgent += " (Tablet)";
        } else {
            userAgent += " (SmartPhone)";
        }

        webSettings.setUserAgentString(userAgent);

        this.attachWebViewListener = attachWebViewListener;
        // Marks setup done for isInited, and clears any failure left by an earlier page.
        isInited = true;
        isSuccess = true;

        // Asks for focus on every press and release so the page keeps keyboard and zoom focus;
        // returning false lets the WebView still handle the touch.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }

                return false;
            }
        });
    }

    public boolean isInited() {
        return isInited;
    }

    public class JavaScriptCallbackInterface {
        @JavascriptInterface
        public void imageLoadingFinished() {
            Log.d("WebView", "imageLoadingFinished");
            attachWebViewListener.onimageLoadingFinished();
        }

        @JavascriptInterface
        public void imageLoadingFailed(String imgFileName) {
            Log.d("WebView", "imageLoadingFailed");

            // Cleared before the listener is told, so the page's own later finish report does not
            // switch the dialog back to the content view.
            isSuccess = false;
            attachWebViewListener.onimageLoadingFailed(imgFileName);
        }
    }

    public class AttachChromeClient extends WebChromeClient {
        @Override
        public void onCloseWindow(WebView window) {
            Log.d("WebView", "onCloseWindow");
            super.onCloseWindow(window);

            attachWebViewListener.onClose();
        }
    }

    public class AttachWebViewClient extends WebViewClient {
        public AttachWebViewClient() { }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("WebView", "onPageStarted");

            // Start and finish are reported only while no failure has been recorded since the last
            // load.
            if (isSuccess) {
                attachWebViewListener.onImageLoadingStart();
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("WebView", "onPageFinished");

            if (isSuccess) {
                attachWebViewListener.onimageLoadingFinished();
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d("WebView", "onReceivedError");
            // Only a failure of the exact viewer URL hides the WebView and marks the load failed;
            // the listener is still told about every error.
            if (StringUtils.equals(requestUrl, failingUrl)) {
                view.setVisibility(View.INVISIBLE);
                isSuccess = false;
            }

            attachWebViewListener.onReceiveError(failingUrl);
        }
    }

    /**
     * Fills the asset page's *imageUrl* and *padding* placeholders with the download URL and the
     * display ratio, for example "56.0" on a 1080x1920 screen.
     */
    public void loadImageWebView(WebView webView, String imageUrl) {
        float ratio = getDisplayRatio();
        String strRatio = String.valueOf(ratio);

        String html = getDefaultHtml().replace("*imageUrl*", imageUrl).replace("*padding*", strRatio);

        webView.setVisibility(View.VISIBLE);

        String baseUrl = ContextProvider.getApplication().getConfiguration().getMailBaseUrl();
        // Loads the page as inline data, with the configured mail base URL as its origin.
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);

        // Reset after the load call, so the start and finish callbacks of this load are reported
        // again.
        isSuccess = true;
    }

    public void loadDocumentWebView(WebView webView, String imageUrl) {
        String hostUrl = "";

        if (StringUtils.equals("release", "staging")) {
            hostUrl = DocumentServerType.STAGING.getHostPrefix();
        } else if (StringUtils.equals("release", "debug")) {
            hostUrl = DocumentServerType.ALPHA.getHostPrefix();
        } else {
            hostUrl = DocumentServerType.REAL.getHostPrefix();
        }

        try {
            String prefix = "office";
            // Works app types use the "drive" viewer host instead of "office".
            if(ContextProvider.getApplication().getConfiguration().getAppType().isWorks()) {
                prefix = "drive";
            }

            String documnetViewerUrl = String.format(documentServerUrl, prefix,
                ContextProvider.getApplication().getConfiguration().getMailDomain());
            // The download URL is encoded whole so its own query survives as the single value of
            // the viewer's url parameter.
            String encodeUrl = URLEncoder.encode(imageUrl, "UTF-8");

            requestUrl = String.format("https://%s%s?sourceId=mail&url=%s&language=%s&last=close&save=false",
                hostUrl, documnetViewerUrl, encodeUrl, Utils.getDevciceLaguage());

            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(requestUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        isSuccess = true;
    }

    /**
     * Reads the asset line by line and adds each line break back. On an IOException it returns
     * whatever was read, which may be an empty string.
     */
    private String getDefaultHtml() {
        StringBuffer dataString = new StringBuffer();
        try {
            BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open("html/attachWebview.html"), "UTF-8"));
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                dataString.append(mLine);
                dataString.append("\n");
            }
            reader.close();
        } catch (IOException ioe) {
            Log.e("JavaScriptInterface", "getDefaultHtml fail!");
        }

        return dataString.toString();
    }

    /**
     * Short side times 100 divided by long side, using integer division and then widened to float.
     * For 1080x1920 this gives 108000/1920 = 56. The context must be a FragmentActivity, or the
     * cast throws.
     */
    private float getDisplayRatio() {
        DisplayMetrics disp = new DisplayMetrics();
        ((FragmentActivity) context).getWindowManager().getDefaultDisplay().getMetrics(disp);

        int rwidth = disp.widthPixels;
        int rheight = disp.heightPixels;

        int min = rheight;
        int max = rwidth;
        if (rwidth < rheight) {
            min = rwidth;
            max = rheight;
        }

        return ((min * 100) / max);

    }
}
