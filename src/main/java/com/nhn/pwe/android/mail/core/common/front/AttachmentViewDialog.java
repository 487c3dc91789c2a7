/*
 * Shows one mail attachment full screen inside a dialog fragment. The mail and attachment numbers,
 * the file name and an image flag are stored in the arguments by newInstance and read back in
 * onCreate. After the view is inflated, loadWebView builds the download URL and passes it to
 * AttachmentWebViewHandler. Images load into an inline page and other files go through a document
 * viewer. The handler reports progress through the listener methods, and changeViewMode turns
 * those reports into visibility changes on the progress bar and the retry button.
 */
package com.nhn.pwe.android.mail.core.common.front;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

public class AttachmentViewDialog extends DialogFragment implements AttachmentWebViewHandler.AttachWebViewListener {

    public static final String TAG = AttachmentViewDialog.class.getSimpleName();

    /**
     * Argument keys shared by newInstance and onCreate; renaming one on only one side makes
     * onCreate read defaults (0, null, false).
     */
    private static final String KEY_ATTACHFILE_MAILSN = "key_attchfile_mailSN";
    private static final String KEY_ATTACHFILE_CONTENTSN = "key_attachfile_contentSN";
    private static final String KEY_ATTACHFILE_NAME = "key_attachfile_name";
    private static final String KEY_ATTACHFILE_TYPE = "key_attachfile_type";

    private ProgressBar progressBar;
    private TextView retryButton;
    private WebView webView;
    private View webViewTitleBar;
    private ImageButton closeButton;

    private int mailSN;
    private int contentSN;

    private String attachFilename;
    private boolean isImageFile;

    private AttachmentWebViewHandler webViewHandler;
    /**
     * Starts as WEBVIEW_MODE so the first onImageLoadingStart counts as a change and shows the
     * progress bar, while a finish report arriving first is dropped as a repeat.
     */
    private ViewMode viewMode = ViewMode.WEBVIEW_MODE;

    private enum ViewMode {
        WEBVIEW_MODE,
        PROGRESS_MODE,
        RETRY_MODE
    }

    /**
     * Use this factory instead of the constructor: onCreate reads getArguments() without a null
     * check, so an instance built without arguments throws there.
     */
    public static AttachmentViewDialog newInstance(int mailSN, int contentSN, String filename, boolean isImageFile) {
        AttachmentViewDialog fragment = new AttachmentViewDialog();

        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ATTACHFILE_MAILSN, mailSN);
        bundle.putInt(KEY_ATTACHFILE_CONTENTSN, contentSN);
        bundle.putString(KEY_ATTACHFILE_NAME, filename);
        bundle.putBoolean(KEY_ATTACHFILE_TYPE, isImageFile);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        mailSN = bundle.getInt(KEY_ATTACHFILE_MAILSN);
        contentSN = bundle.getInt(KEY_ATTACHFILE_CONTENTSN);
        attachFilename = bundle.getString(KEY_ATTACHFILE_NAME);
        isImageFile = bundle.getBoolean(KEY_ATTACHFILE_TYPE);

        // Only created here; initWebView needs the WebView, which exists only after onCreateView,
        // so loadWebView does that step later.
        webViewHandler = new AttachmentWebViewHandler();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog, because the dialog takes its theme
        // when it is built.
        setStyle(STYLE_NO_FRAME, R.style.Theme_FullScreenDialogFragmnet);

        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps the window's other settings, so only the
        // animation and gravity change.
        wlp.copyFrom(window.getAttributes());
        wlp.windowAnimations = android.R.style.Animation_Dialog;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied
        // against a container.
        View attachmentWebViewLayout = View.inflate(getContext(), R.layout.attachment_webview_layout, null);

        TextView fileNameView = (TextView) attachmentWebViewLayout.findViewById(R.id.attachmentFilename);
        fileNameView.setText(attachFilename);

        webView = (WebView) attachmentWebViewLayout.findViewById(R.id.attachmentWebView);
        retryButton = (TextView) attachmentWebViewLayout.findViewById(R.id.attachmentWebViewRetry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry runs the whole load again, building a new URL and calling the handler's
                // load method, which resets its success flag.
                loadWebView();
            }
        });
        progressBar = (ProgressBar) attachmentWebViewLayout.findViewById(R.id.attachDownloadProgressbar);
        closeButton = (ImageButton) attachmentWebViewLayout.findViewById(R.id.webviewCloseButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        webViewTitleBar = attachmentWebViewLayout.findViewById(R.id.attachment_webview_titlebar);

        // Must come after every findViewById above, because loadWebView uses webView and
        // webViewTitleBar.
        loadWebView();

        return attachmentWebViewLayout;
    }

    /**
     * Returns the hosting activity, which getUrl-independent code such as loadWebView and
     * onCreateView use as the context for inflation and WebView setup.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Builds the download URL. The configured base URL is a format string whose %s takes the mail
     * domain. For mailSN 12 and contentSN 3 the result ends in
     * file/download/each?mailSN=12&attachIndex=3&domain=<mail domain>, and the builder encodes
     * each query value.
     */
    private String getUrl(int mailSN, int contentSN) {
        String attachBaseUrlString = ContextProvider.getApplication().getConfiguration().getAttachmentApiBaseUrl();
        String mailBaseUrl = ContextProvider.getApplication().getConfiguration().getMailDomain();
        String attachBaseUrl = String.format(attachBaseUrlString, mailBaseUrl);
        Uri attachmentUri = Uri.parse(attachBaseUrl).buildUpon()
                                        .appendPath("file").appendPath("download").appendPath("each")
                                        .appendQueryParameter("mailSN", Integer.toString(mailSN))
                                        .appendQueryParameter("attachIndex", Integer.toString(contentSN))
                                        .appendQueryParameter("domain", mailBaseUrl)
                                        .build();
        return attachmentUri.toString();
    }

    /**
     * Can run several times (first display and every retry); the handler is set up only on the
     * first call, so the listener and WebView clients are attached once.
     */
    private void loadWebView() {
        if(webViewHandler == null) {
            webViewHandler = new AttachmentWebViewHandler();
        }
        if(!webViewHandler.isInited()) {
            webViewHandler.initWebView(getActivity(), webView, this);
        }
        // WebView timers are paused and resumed for the whole process, so they are resumed before
        // each load in case another WebView paused them.
        webView.resumeTimers();
        String downloadFileUrl = getUrl(mailSN, contentSN);

        // The title bar with the file name shows only for images; for documents it is hidden.
        if(isImageFile) {
            webViewTitleBar.setVisibility(View.VISIBLE);
            webViewHandler.loadImageWebView(webView, downloadFileUrl);
        } else {
            webViewTitleBar.setVisibility(View.GONE);
            webViewHandler.loadDocumentWebView(webView, downloadFileUrl);
        }
    }

    /**
     * The four callbacks below can arrive from the WebView's JavaScript bridge thread, so they
     * only record a mode and leave the view work to changeViewMode.
     */
    @Override
    public void onImageLoadingStart() {
        changeViewMode(ViewMode.PROGRESS_MODE);
    }

    @Override
    public void onimageLoadingFinished() {
        changeViewMode(ViewMode.WEBVIEW_MODE);
    }

    @Override
    public void onimageLoadingFailed(String imgFileName) {
        changeViewMode(ViewMode.RETRY_MODE);
    }

    @Override
    public void onReceiveError(String imgFileName) {
        changeViewMode(ViewMode.RETRY_MODE);
    }

    @Override
    public void onClose() {
        dismiss();
    }

    /**
     * Repeated reports of the same mode are dropped before anything is posted. The field is
     * updated on the caller's thread, while the visibility change runs on the UI thread.
     * WEBVIEW_MODE hides both the bar and the retry button, PROGRESS_MODE shows only the bar, and
     * RETRY_MODE shows only the button.
     */
    private void changeViewMode(final ViewMode viewMode) {
        if (this.viewMode == viewMode) {
            return;
        }
        this.viewMode = viewMode;
        UIUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (viewMode) {
                        case WEBVIEW_MODE:
                            progressBar.setVisibility(View.GONE);
                            retryButton.setVisibility(View.GONE);
                            break;
                        case PROGRESS_MODE:
                            progressBar.setVisibility(View.VISIBLE);
                            retryButton.setVisibility(View.GONE);
                            break;
                        case RETRY_MODE:
                            progressBar.setVisibility(View.GONE);
                            retryButton.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }
            }
        );
    }
}
