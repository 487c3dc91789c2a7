/*
 * Sets up and drives the WebView that shows a read mail: initWebView configures scrolling, zoom
 * and page settings, installs MailWebViewClient and the JavaScriptCallbackInterface bridge, and
 * stores the listener that both report to. renderContent wraps the mail body in a head with
 * viewport and padding styles, fills it and the subject into an HTML template from the app assets,
 * loads the result, and keeps the wrapped body in content. Navigations the page starts then pass
 * through MailWebViewClient.shouldOverrideUrlLoading, which hands each URL to the composer, the
 * dialer, an external browser, a confirmation dialog or the cloud-upload path. The cloud-upload
 * path re-parses the stored content with TagSoup to find the file's name and size.
 * saveImageFromWebView copies a hit-tested image to the public Downloads folder on a background
 * thread, and openCalendar turns a calendar link into a deep link for the calendar app.
 */
package com.nhn.pwe.android.mail.core.read.front;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.nhn.pwe.android.common.util.PWEPackageUtil;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.common.attach.DriveAppDelegator;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.front.MailToast;
import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.model.AppInfo;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.common.model.BigfileNdriveUploadAttachModel;
import com.nhn.pwe.android.mail.core.common.richeditor.ImageGetter;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.utils.FileUtils;
import com.nhn.pwe.android.mail.core.common.utils.IntentUtils;
import com.nhn.pwe.android.mail.core.common.utils.WordHighlighter;
import com.nhn.pwe.android.mail.core.provider.AppInfoProvider;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.read.model.MailExtensionData;
import com.nhn.pwe.log.PWELog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.jaxp.SAXParserImpl;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MailReadWebViewHandler {

    /**
     * Name under which JavaScriptCallbackInterface is exposed to page scripts, so the asset
     * template must call the bridge through this global name.
     */
    private final static String JAVASCRIPT_INTERFACE_NAME = "translationViewUI";
    private static final String TAG = MailReadWebViewHandler.class.getSimpleName();
    /**
     * Matches dash-separated numbers such as "031-123-4567", capturing "031", "123" and "4567" as
     * three groups.
     */
    private static final Pattern TELL_PATTERN = Pattern.compile("(0\\d{1,2})-(\\d{3,4})-(\\d{4})");
    /**
     * Matches a quoted src attribute pointing at a cid: reference made of word characters, '@',
     * '.' and '-', for example src="cid:image001.png@part1".
     */
    private static final Pattern IMAGE_PATTERN = Pattern.compile("src=['\"]cid:(\\w|@|\\.|\\-)+['\"]");
    /**
     * Checked with contains, not startsWith, and the entries begin with "//", so either scheme and
     * any text before the host still match.
     */
    public static final String[] MYNEXT_URL_PREFIX = new String[]{"//gw.org-one.example/_gw/", "//gw.org-two.example/_gw/",
            "//gw.org-three.example/_gw/"};
    /**
     * Checked with startsWith, so scheme and host must match exactly, with the query string free
     * to follow.
     */
    public static final String[] CLOUD_URL = new String[]{"http://ndrive.naver.com/downloadfile.nhn",
            "http://cloud.naver.com/downloadfile.nhn", "https://ndrive.naver.com/downloadfile.nhn",
            "https://cloud.naver.com/downloadfile.nhn"};

    /**
     * Set at the end of initWebView and null before that, which is why every callback below checks
     * it before use.
     */
    private ReadWebviewListener readWebviewListener;
    private final DriveAppDelegator driveAppDelegator;
    /**
     * Wrapped HTML from renderContent or setContent; uploadToNdrive parses it to find the file
     * link, and when it is empty cloud links are opened in the browser instead.
     */
    private String content;

    /**
     * Callbacks for the screen that owns the WebView; the first three are reached from page
     * JavaScript through the bridge, which the WebView calls on its own thread rather than the
     * main thread, and onReceiveError comes from MailWebViewClient.
     */
    public interface ReadWebviewListener{
        void onCheckTranslatorReadyResult(boolean isReady);
        void onTranslationComplete();
        void onGetSubjectString(String result);
        void onReceiveError();
    }

    public MailReadWebViewHandler(DriveAppDelegator driveAppDelegator) {
        this.driveAppDelegator = driveAppDelegator;
    }

    /**
     * Must run before renderContent so the client and the JavaScript bridge are installed before
     * any page loads.
     */
    public void initWebView(WebView webView, ReadWebviewListener listener) {
        webView.setVerticalScrollBarEnabled(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setFocusable(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Installing this client routes page navigations through shouldOverrideUrlLoading, so
        // links never open inside this WebView.
        webView.setWebViewClient(new MailWebViewClient());
        webView.addJavascriptInterface(new JavaScriptCallbackInterface(), JAVASCRIPT_INTERFACE_NAME);
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webSettings.setDatabaseEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webSettings.setUserAgentString(ContextProvider.getConfiguration().getDefaultAgent());

        // Scale 0 leaves the initial zoom to the WebView default, while 1 asks for one percent,
        // which the WebView raises to its smallest allowed scale so the wide page can be shown
        // zoomed out.
        if (!AccountServiceProvider.getAccountService().getAccount().isScreenWidthFit()) {
            webView.setInitialScale(0);
        } else {
            webView.setInitialScale(1);
        }

        // From KitKat on, overview mode follows the account's screen-width-fit setting; on older
        // versions it is always enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (AccountServiceProvider.getAccountService().getAccount().isScreenWidthFit()) {
                webSettings.setLoadWithOverviewMode(true);
            } else {
                webSettings.setLoadWithOverviewMode(false);
            }
        } else {
            webSettings.setLoadWithOverviewMode(true);
        }

        webSettings.setUseWideViewPort(true);
        // For a download-restricted account the long click is consumed by returning true, so the
        // WebView's own long-press handling never runs.
        Account account = AccountServiceProvider.getAccountService().loadLastAccount();
        if (account != null && account.isDownloadRestricted()) {
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }

        // Stored last, so callbacks that arrive while the WebView is still being configured find
        // it null and are dropped.
        this.readWebviewListener = listener;
    }

    /**
     * Both flags are switched together: true stops network image fetches and automatic image
     * loading, false turns both back on.
     */
    public static void blockImageWebView(WebView webView, boolean isBlock) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setBlockNetworkImage(isBlock);
        webSettings.setLoadsImagesAutomatically(!isBlock);
    }

    /**
     * The base URL comes from formatting the configured mail API URL with the mail domain, so
     * relative links and resources in the mail resolve against it.
     */
    public void renderContent(WebView webView, MailExtensionData mail, int titleHeight) {
        setWebViewTextSize(webView);
        String content = mail.getBody();
        final String mailUrl = ContextProvider.getApplication().getConfiguration().getMailApiBaseUrl();
        String setRefreshOnComplete = String.format(mailUrl, ContextProvider.getApplication().getConfiguration()
                .getMailDomain());
        // The template is read from assets even when the body is empty, although it is only used
        // in the non-empty branch.
        String javaScriptContent = loadDefaultHtmlString();

        // A null or empty body loads a blank page, and that null or empty value is what ends up
        // stored in content, so cloud links then go to the browser.
        if (content == null || content.length() <= 0) {
            webView.loadDataWithBaseURL(setRefreshOnComplete, "",
                    "text/html", "utf-8", null);
        } else {
            String viewPort = "<meta name=\"viewport\" content=\"width=device-width\"/>";
            // The margin resource is applied as left and right body padding in the injected style
            // block, and paragraphs get line height 1.5 with no margin.
            int margin = webView.getContext().getResources().getDimensionPixelSize(R.dimen.webview_margin);
            String css = "<style>\n" + //
                    "        body {\n" + //
                    "            padding-left: " + margin + "px;\n" + //
                    "            padding-right: " + margin + "px;\n" + //
                    "        }\n" + //
                    "       p {line-height: 1.5;margin: 0;}\n" + //
                    "</style>\n";

            StringBuilder sb = new StringBuilder();
            // A "</head>" at index above zero gets the viewport and style inserted just before it,
            // so "<html><head><title>x</title></head>..." keeps its own head; when the tag is
            // missing or at index 0 the body is wrapped in a new document instead.
            int headEndPos = content.indexOf("</head>");
            if (headEndPos > 0) {
                String headStart = content.substring(0, headEndPos);
                String headEnd = content.substring(headEndPos, content.length());
                sb.append(headStart);
                sb.append(viewPort);
                sb.append(css);
                sb.append(headEnd);
                content = sb.toString();
            } else {
                sb.append("<html><head>");
                sb.append(viewPort);
                sb.append(css);
                sb.append("</head><body>");
                sb.append(content);
                sb.append("</body></html>");
                content = sb.toString();
            }

            if(content != null) {
                // Fills the template tokens with the wrapped body, the mail subject, and the
                // translate service code and base URL, which the page script uses for translation.
                javaScriptContent = javaScriptContent
                        .replace("$$_bodyContent_$$", content)
                        .replace("$$_subjectContent_$$", mail.getBasicData().getSubject())
                        .replace("$$_tranlatorServiceCode_$$", ContextProvider.getApplication().getConfiguration()
                                .getTranslateServiceCode())
                        .replace("$$_tranlatorServiceBaseUrl_$$", ContextProvider.getApplication().getConfiguration()
                                .getTranslateApiBaseUrl());
            }

            webView.loadDataWithBaseURL(setRefreshOnComplete, javaScriptContent, "text/html", "utf-8", null);
        }

        // Keeps the wrapped HTML, not the filled template, because uploadToNdrive searches the
        // mail markup for the file link.
        this.content=content;
    }

    /**
     * Reads the asset line by line, ending each line with "\n"; on an IOException it logs and
     * returns whatever was read so far, possibly nothing, in which case renderContent loads an
     * empty page.
     */
    private String loadDefaultHtmlString() {

        StringBuffer dataString = new StringBuffer();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(ContextProvider.getContext().getAssets().open("html/readWebview.html"), "UTF-8"));
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                dataString.append(mLine).append("\n");
            }

            reader.close();
        } catch (IOException e) {
            Log.e("JavaScriptInterface", "loadDefaultHtmlString fail!");
        }

        return dataString.toString();
    }

    public class MailWebViewClient extends WebViewClient {

        @Override
        public void onScaleChanged(WebView webView, float oldScale, float newScale) {
            super.onScaleChanged(webView, oldScale, newScale);
        }

        /**
         * Notifies the listener before the default handling so the screen can react to the failed
         * load.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if(readWebviewListener != null) {
                readWebviewListener.onReceiveError();
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Always returns true, so the WebView itself never navigates; each URL is either handed to
         * another component or dropped here.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String overrideUrl) {
            Account account = AccountServiceProvider.getAccountService().loadLastAccount();
            // A download-restricted account gets only a toast for bigfile-domain links, and none
            // of the branches below run.
            if (account != null && account.isDownloadRestricted() && isBigFileIgnoreDomainUrl(overrideUrl)) {
                Spanned toastMessage = WordHighlighter.create(R.string.restricted_attach_file_view)
                        .highlight(R.string.restrict_attach_highlight, R.color.actionDeleteLayoutApply).getResult();
                MailToast.showToast(ContextProvider.getContext(), toastMessage, Toast.LENGTH_SHORT);
            } else {
                // 소문자 보정
                String record = overrideUrl;
                // Only the scheme is lowercased: "MAILTO:Someone@Host" becomes
                // "mailto:Someone@Host"; a colon at index 0 or no colon leaves the URL unchanged.
                int firstColonIndex = overrideUrl.indexOf(':');
                if (firstColonIndex > 0) {
                    String scheme = overrideUrl.substring(0, firstColonIndex).toLowerCase();
                    String next = overrideUrl.substring(firstColonIndex + 1);
                    record = scheme.concat(":").concat(next);
                }

                String url = record;
                // The branches are tried in order and the first match wins, so a calendar URL that
                // also contains a MyNext prefix is handled by the calendar branch.
                if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    UIEventDispatcher.getInstance().post(new FragmentsEvent.OpenWriteFragmentFromIntentEvent(null, intent));
                } else if (url.startsWith("tel:")) {
                    dialOpen(url);
                } else if (url.startsWith("intent:") && url.contains("package=com.nhn.android.mail")) {
                    // intents aimed at this app are ignored
                } else if (isBigFileUrl(url)) {
                    // The fid value is padded before the dialog opens; confirming opens the padded
                    // URL in the browser, and cancelling does nothing.
                    final String verifiedNDriveUrl = verifyNdriveUrl(url);
                    new AlertDialog.Builder(webView.getContext())
                            .setPositiveButton(R.string.popup_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    IntentUtils.openWebBrowser(verifiedNDriveUrl);
                                }
                            })
                            .setNegativeButton(R.string.maillist_cancel_edit_ios_access, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                } else if (isCalendarUrl(url)) {
                    // Calendar links go to the external browser here; openCalendar is not called
                    // from this client.
                    IntentUtils.openWebBrowser(url);
                } else if (isMyNextUrl(url)) {
                    try {
                        if (PWEPackageUtil.isInstalled(ContextProvider.getContext(), "com.nhn.mnext")) {
                            String mynexdata = String.format("{\"link\":\"%s\"}", url);
                            IntentUtils.openWebBrowser(String.format("mnext-app://browser.open?%s", URLEncoder.encode(mynexdata, "UTF-8")));
                        } else {
                            IntentUtils.openWebBrowser(url);
                        }
                    } catch (UnsupportedEncodingException e) {
                    }

                } else if (isCloudUrl(url)) {
                    // With no stored mail HTML there is nothing to look the file up in, so the
                    // link is simply opened in the browser.
                    if (StringUtils.isEmpty(content)) {
                        IntentUtils.openWebBrowser(url);
                    } else {
                        Uri ndriveUrl = Uri.parse(url);
                        String fileKey = ndriveUrl.getQueryParameter("filekey");
                        // getQueryParameter decodes '+' as a space, so "filekey=ab+cd" comes back
                        // as "ab cd"; the spaces are turned back into '+' to match the raw href in
                        // the mail HTML.
                        fileKey = StringUtils.replace(fileKey, " ", "+");
                        uploadToNdrive(fileKey);
                    }
                } else if(url.startsWith("refresh")) {
                } else {
                    // Falls back to the original overrideUrl, not the copy with the lowercased
                    // scheme.
                    IntentUtils.openWebBrowser(overrideUrl);
                }
            }

            return true;
        }
    }

    /**
     * Matches a prefix anywhere in the URL, not only at its start.
     */
    private boolean isMyNextUrl(String url) {
        for (String nextPrefix : MYNEXT_URL_PREFIX) {
            if (StringUtils.contains(url, nextPrefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses contains, so any host that starts with "bigfile.mail" matches under either scheme.
     */
    private boolean isBigFileIgnoreDomainUrl(String overrideUrl) {
        return StringUtils.contains(overrideUrl, "http://bigfile.mail") || StringUtils.contains(overrideUrl, "https://bigfile.mail");
    }

    private boolean isBigFileUrl(String url) {
        return url.contains("//bigfile.naver.com/bigfileupload/download?");
    }

    private boolean isCalendarUrl(String url) {
        return url.startsWith("http://calendar.naver.com/") || url.startsWith("https://calendar.naver.com/") ||
                url.startsWith("http://calendar.org-one.example/") || url.startsWith("http://calendar.org-two.example/") ||
                url.startsWith("https://calendar.org-two.example/") || url.startsWith("http://calendar.worksmobile.com/") ||
                url.startsWith("https://calendar.worksmobile.com/");
    }

    /**
     * Tries the fixed prefixes first, then the account's own drive server; a failure while reading
     * the account is swallowed and leaves the server empty, so only the fixed list counts.
     */
    private boolean isCloudUrl(String url) {
        for (String nextPrefix : CLOUD_URL) {
            if (StringUtils.startsWith(url, nextPrefix)) {
                return true;
            }
        }

        String accountCloudServer = "";
        try {
            accountCloudServer = AccountServiceProvider.getAccountService().getAccount().getNdriveServer();
        } catch (Exception ignored) {
        }

        if (!StringUtils.isEmpty(accountCloudServer)) {
            // For a server "files.example" this looks for "//files.example/downloadfile.nhn"
            // anywhere in the URL.
            String accountCloudeUrl = String.format("//%s/downloadfile.nhn", accountCloudServer);
            if (url.contains(accountCloudeUrl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses the stored HTML with TagSoup's HTML schema so loose mail markup still produces
     * element events for the handler.
     */
    private void uploadToNdrive(String fileKey) {
        NdriveUploadInfoExtractContentHandler contentHandler = new NdriveUploadInfoExtractContentHandler(fileKey);
        try {
            SAXParserImpl saxParserImpl = SAXParserImpl.newInstance(null);
            saxParserImpl.setProperty("http://www.ccil.org/~cowan/tagsoup/properties/schema", new HTMLSchema());
            InputSource htmlInput = new InputSource(new StringReader(content));
            // The handler throws a SAXException to stop parsing once it has what it needs, so that
            // exception is logged only at debug level.
            saxParserImpl.parse(htmlInput, contentHandler);
        } catch (SAXException e) {
            PWELog.debug("Translate", "stop parsing? errorMessage =  {}", e.getMessage());
        } catch (Exception e) {
            PWELog.error("Translate", "ndrive file info parsing error = {}", e.getMessage());
        } finally {
            // Runs in finally, so data gathered before the deliberate stop or before a real parse
            // error is still used; a null model means no drive upload starts.
            BigfileNdriveUploadAttachModel model = contentHandler.toNdriveAttachmentModel();
            if (model != null) {
                try {
                    driveAppDelegator.startDriveActivityToUpload(Arrays.<AttachmentModel>asList(model));
                } catch (Exception e) {
                    PWELog.error("Translate", "startDriveActivityToUpload error = {}", e.getMessage());
                }
            }
        }
    }

    public class JavaScriptCallbackInterface {

        @JavascriptInterface
        public void onCheckTranslatorReadyResult(final boolean isReady) {
            if(readWebviewListener != null) {
                readWebviewListener.onCheckTranslatorReadyResult(isReady);
            }
        }

        /**
         * Called by the page with the subject text and forwarded as onGetSubjectString.
         */
        @JavascriptInterface
        public void getSubjectString(String strSubject) {
            if(readWebviewListener != null) {
                readWebviewListener.onGetSubjectString(strSubject);
            }
        }

        @JavascriptInterface
        public void onTranslationComplete() {
            if(readWebviewListener != null) {
                readWebviewListener.onTranslationComplete();
            }
        }
    }

    /**
     * Resets the text size to normal before every render, so a size left over from another page
     * does not carry over.
     */
    private static void setWebViewTextSize(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setTextSize(WebSettings.TextSize.NORMAL);
    }

    private static void setWebViewTextSizeNormal(WebView webView) {
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
    }

    /**
     * Walks the parse once: the first <a> whose href contains the file key and that has a title
     * supplies the link and name, the first <span> opened after that supplies the size text, and
     * the first closing tag after the link stops the parse.
     */
    private class NdriveUploadInfoExtractContentHandler extends DefaultHandler {
        boolean titleFound = false;
        boolean fileSizeSpanFound = false;
        String fileName;
        long fileSize;
        String bigfileUrl;
        private final String fileKey;

        private NdriveUploadInfoExtractContentHandler(String fileKey) {
            this.fileKey = fileKey;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            super.startElement(uri, localName, qName, attributes);

            // Links without a title are skipped, so an earlier matching link without one does not
            // end the search.
            if (!titleFound && StringUtils.equals(localName, "a")) {
                String url = attributes.getValue("href");
                if (StringUtils.contains(url, fileKey)) {
                    String name = attributes.getValue("title");
                    if (name != null) {
                        bigfileUrl = url;
                        fileName = name;
                        titleFound = true;
                    }
                }
            } else if (!fileSizeSpanFound && titleFound && StringUtils.equals(localName, "span")) {
                fileSizeSpanFound = true;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // Each text chunk received while the span flag is set is passed to
            // FileUtils.unformatFileSize, and its result replaces fileSize.
            if (fileSizeSpanFound) { // got fileSize
                String fileSizeStr = new String(ch, start, length);
                fileSize = FileUtils.unformatFileSize(fileSizeStr);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (titleFound) {
                throw new SAXException("stop parsing");
            }
        }

        /**
         * Returns a model only when the URL and name are non-empty and the size is non-zero;
         * otherwise returns null, and no upload is offered.
         */
        public BigfileNdriveUploadAttachModel toNdriveAttachmentModel() {
            return !StringUtils.isEmpty(bigfileUrl) && fileSize != 0 && !StringUtils.isEmpty(fileName) ? new
                    BigfileNdriveUploadAttachModel(bigfileUrl, fileName, fileSize) : null;
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in without placing a call; NEW_TASK is
     * set because the start uses ContextProvider's context, and a device with no dialer gets a
     * toast.
     */
    private static void dialOpen(String url) {
        final Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));

        Context context = ContextProvider.getContext();
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e){
            MailToast.showToast(context, context.getString(R.string.read_mail_not_support_device), Toast.LENGTH_SHORT);
        }
    }

    // Pads the "fid" parameter with '=' up to a multiple of four characters.
    private static String verifyNdriveUrl(String ndriveUrl) {
        List<String> pathSegs = Uri.parse(ndriveUrl).getQueryParameters("fid");
        // Only a URL with exactly one fid parameter is changed; with none or several it is
        // returned as is.
        if (pathSegs.size() == 1) {
            String nDriveFileId = pathSegs.get(0);
            String nDriveFileIdVerified = nDriveFileId;
            int nDriveFileIdLength = nDriveFileId.length();
            int remainder = nDriveFileIdLength % 4;
            // A 10-character fid leaves remainder 2 and gets "==" to reach 12, and remainder 3
            // gets "="; remainder 0 or 1 leaves the URL untouched, and replace changes every
            // occurrence of the fid text in the URL.
            if (remainder != 0 && remainder != 1) {
                if (remainder == 2) {
                    nDriveFileIdVerified = nDriveFileId + "==";
                } else if (remainder == 3) {
                    nDriveFileIdVerified = nDriveFileId + "=";
                }
                ndriveUrl = ndriveUrl.replace(nDriveFileId, nDriveFileIdVerified);
            }
        }
        return ndriveUrl;
    }

    /**
     * Does the lookup, download and file copy on a new thread so network and disk work stay off
     * the caller's thread; the hit-test extra holds the image URI.
     */
    public void saveImageFromWebView(final WebView.HitTestResult hResult) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String imageUriString = hResult.getExtra();
                Uri imageUri = Uri.parse(imageUriString);
                String scheme = imageUri.getScheme();
                String fileName = getFileName(scheme, imageUri);
                InputStream inStream = getInputStream(scheme, imageUriString);
                if (fileName != null && inStream != null) {
                    // Saves into the shared public Downloads directory, not an app-private folder.
                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
                    copyToGallery(path, fileName, inStream);
                }
                // Closes the stream even when no file name was produced, so a stream opened
                // without a copy is still released.
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }

    private String getFileName(String scheme, Uri uri) {

        String fileName = null;
        if (scheme.equalsIgnoreCase("content")) {
            ContentResolver contentResolver = ContextProvider.getContext().getContentResolver();
            Cursor metadataCursor = null;
            try {
                metadataCursor = contentResolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null);
                if (MailDBUtil.moveToFirst(metadataCursor)) {
                    fileName = metadataCursor.getString(0); // contentName
                }
            } finally {
                MailDBUtil.closeSilently(metadataCursor);
            }
        } else if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
            if (uri.getQueryParameter("filename") != null) {
                fileName = uri.getQueryParameter("filename");
            } else {
                fileName = uri.getLastPathSegment();
            }
        }

        if (fileName != null) {
            // getName drops any directory part, so "../../a.jpg" becomes "a.jpg"; an empty result,
            // "." or ".." falls back to a timestamped .jpg name, as does any other scheme.
            fileName = FilenameUtils.getName(fileName);
            if (StringUtils.isEmpty(fileName) || fileName.equals(".") || fileName.equals("..")) {
                fileName = null;
            }
        }

        if (fileName == null) {
            fileName = String.format("naver_downloaded_image_%s.%s", System.currentTimeMillis(), "jpg");
        }

        return fileName;
    }

    /**
     * Content URIs open through the content resolver and http or https through ImageGetter; every
     * exception is swallowed and other schemes are not handled, and in both cases null comes back
     * so nothing is saved.
     */
    private InputStream getInputStream(String scheme, String uriString) {
        InputStream inStream = null;
        Uri uri = Uri.parse(uriString);
        try {
            if (scheme.equalsIgnoreCase("content")) {
                ContentResolver contentResolver = ContextProvider.getContext().getContentResolver();
                inStream = contentResolver.openInputStream(uri);
            } else if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
                inStream = ImageGetter.getInputStream(uriString);
            }
        } catch (IOException e) {
        } catch (Exception e) {
        }
        return inStream;
    }

    /**
     * Creates the folder if needed, then picks a free name by adding an increasing counter: if
     * "photo.png" exists it tries the suffixed name with (1), then (2), until one is free.
     */
    private Uri copyToGallery(String path, String filename, InputStream in) {
        makeDirectory(path);
        try {
            File destFile = new File(path, filename);
            int index = 0;
            String orgFilename = FilenameUtils.getBaseName(filename);
            String orgExtention = FilenameUtils.getExtension(filename);
            while (destFile.exists()) {
                String copiedFilename = String.format("%s - 복사본 (%d).%s", orgFilename, ++index, orgExtention);
                destFile = new File(path, copiedFilename);
            }
            OutputStream out = new FileOutputStream(destFile);
            boolean copied = false;
            try {
                IOUtils.copy(in, out);
                out.flush();
                in.close();
                out.close();
                copied = true;
            } finally {
                IOUtils.closeQuietly(out);
                // A copy that did not finish deletes its partial file so no broken image is left
                // behind.
                if (!copied) {
                    destFile.delete();
                }
            }

            Uri uri = Uri.fromFile(destFile);
            // The media scanner broadcast makes the new file show up in gallery apps; the file URI
            // is returned, or null after an IOException.
            ContextProvider.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            return uri;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Without the calendar app a dialog offers to install it from the app's install URL; with it,
     * the link text is decoded and searched for a schedule id and exception date to build the deep
     * link.
     */
    public static void openCalendar(Context context, String url) {
        final AppInfo appInfo = AppInfoProvider.getInstance().getCalendarInfo();
        boolean isInstalled = PWEPackageUtil.isInstalled(context, appInfo.getPackageName());

        if (!isInstalled) {
            // Held in a final local so the dialog's click listener can start the install intent.
            final Context desContext = context;
            AlertDialog.Builder installAlert = new AlertDialog.Builder(context);
            installAlert.setTitle(context.getString(R.string.banner_alert_title, appInfo.getAppName()));
            installAlert.setMessage(context.getString(R.string.banner_alert_message, appInfo.getAppName()));
            installAlert.setPositiveButton(R.string.banner_alert_install, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(appInfo.getInstallUrl()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    desContext.startActivity(intent);
                    dialog.dismiss();
                }
            });
            installAlert.setNegativeButton(R.string.banner_alert_later, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            installAlert.show();
        } else {
            // Decoding turns percent escapes back into characters, so JSON embedded in the link
            // can be matched by the patterns below.
            String s = URLDecoder.decode(url);
            String uid = null;
            // The uid group accepts only word characters, so "scheduleUid":"abc123" yields abc123
            // while a value with other characters does not match.
            Pattern uidPattern = Pattern.compile("scheduleUid\":\"([\\w]+)\"");
            Matcher uidMatcher = uidPattern.matcher(s);
            if (uidMatcher.find()) {
                uid = uidMatcher.group(1);
            }

            String exceptionDate = null;
            Pattern datePattern = Pattern.compile("\"exceptionDate\":\"([^\"]+)\"");
            Matcher dateMatcher = datePattern.matcher(s);
            if (dateMatcher.find()) {
                exceptionDate = dateMatcher.group(1);
            }

            // Both parameters are optional; a missing one is left out and the calendar app
            // receives only type=detail for it.
            Uri.Builder uriBuilder = Uri.parse(appInfo.getScheme() + "appointments/schedule?type=detail").buildUpon();
            if (uid != null) {
                uriBuilder.appendQueryParameter("uid", uid);
            }
            if (exceptionDate != null) {
                uriBuilder.appendQueryParameter("exceptionDate", exceptionDate);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uriBuilder.build());
            // A device with no activity for the calendar scheme gets the same unsupported-device
            // toast as dialOpen.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                MailToast.showToast(context, context.getString(R.string.read_mail_not_support_device), Toast.LENGTH_SHORT);
            }
        }

    }

    /**
     * Creates the folder chain only when nothing exists at the path; an existing directory or file
     * is left as it is.
     */
    private static void makeDirectory(String path) {
        File folder = new File(path);
        if (folder == null || (folder.isDirectory() == false && folder.isFile() == false)) {
            folder.mkdirs();
        }
    }

    /**
     * The result of delete is ignored, so a path that cannot be removed fails silently.
     */
    private static void removeFile(String path) {
        File file = new File(path);
        if (file != null) {
            file.delete();
        }
    }

    /**
     * Replaces the HTML the cloud-link path searches; null or empty makes cloud links open in the
     * browser instead of starting an upload.
     */
    public void setContent(String content) {
        this.content = content;
    }
}
