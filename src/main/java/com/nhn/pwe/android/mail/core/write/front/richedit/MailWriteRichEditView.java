/*
 * Hosts the mail body editor as a JavaScript-enabled WebView built from the html/index.html asset,
 * with body content spliced into its <!--content--> marker. Native code reads the edited body
 * through getBodyHtml, which asks the page's script for it and then blocks until the HTML comes
 * back through the interface registered as AndroidCallBackFunction. A cached editing.html file
 * under the external storage cache directory can be restored into the template or removed with
 * resetContent. Formatting and insertion commands go through a RichEditCommand created during
 * initialization.
 */
package com.nhn.pwe.android.mail.core.write.front.richedit;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class MailWriteRichEditView extends WebView {

	private RichEditCommand commander = null;

	private JavaScriptCallbackInterface javascriptInterface;

	private String orginalBodyHtml;

	/**
	 * Receives calls from page script on a WebView background thread and hands the body HTML to a
	 * waiting native caller, with lock guarding bodyHtml.
	 */
	public class JavaScriptCallbackInterface {
		private static final String CALLBACK_COMMAND_STATUS = "status";

		private String bodyHtml;
		private Integer lock = 0;

		@JavascriptInterface
		public void bodyHtml(String html) {
			synchronized (lock) {
				// A null from script is stored as an empty string, which getHtml treats as not yet
				// received, so an empty body cannot end its wait early.
				if (html == null) {
					bodyHtml = "";
				} else {
					bodyHtml = html;
				}
				lock.notifyAll();
			}
		}

		@JavascriptInterface
		public void setOrginalBodyHtml(String html) {
			orginalBodyHtml = html;
		}

		/**
		 * Waits at most five one-second intervals while no HTML is present, so a caller is blocked
		 * for about five seconds at worst; an interrupt stops the waiting at once.
		 */
		public String getHtml() {
			synchronized (lock) {
				int count = 0;
				while (StringUtils.isEmpty(bodyHtml) && count < 5) {
					try {
						lock.wait(1000);
						count++;
						NLog.d("rich", "wait.... ");
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
				String html = bodyHtml;
				// Clearing the value makes the next call wait for a fresh reply instead of
				// returning this one again.
				bodyHtml = null;
				return html;
			}
		}

	}

	public MailWriteRichEditView(Context context) {
		super(context);
		_initRichEditView();
	}

	public MailWriteRichEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_initRichEditView();
	}

	public MailWriteRichEditView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		_initRichEditView();
	}

	public String getBodyHtml() {
		// The script call is queued to the page before waiting; the result comes back through the
		// bodyHtml callback and may be empty or null once the wait runs out.
		loadUrl("javascript:getBodyHtml();");
		return javascriptInterface.getHtml();
	}

	public void resetContent() {
		_removeFile();
	}

	public void restoreHtml() {
		String backuphtml = _readFromFile();

		String html = _loadDefaultHtmlString();
		// Without a readable backup, the bare template is loaded with its marker untouched.
		if (backuphtml != null) {
			html = html.replace("<!--content-->", backuphtml);
		}

		loadDataWithBaseURL(ContextProvider.getApplication().getConfiguration()
				.getMailBaseUrl(), html, "text/html", "utf-8", null);
	}

	private void _initRichEditView() {
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setUserAgentString(ContextProvider.getConfiguration()
				.getDefaultAgent());

		javascriptInterface = new JavaScriptCallbackInterface();
		this.addJavascriptInterface(javascriptInterface,
				"AndroidCallBackFunction");

		setWebChromeClient(new WebChromeClient());
		commander = new RichEditCommand(this);

		// Press or release takes focus back, and returning false leaves the event for the WebView
		// to handle as usual.
		requestFocus(View.FOCUS_DOWN);
		setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					// take focus when touched
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});
	}

	private String _loadDefaultHtmlString() {
		StringBuffer dataString = new StringBuffer();

		try {
			BufferedReader inReader = new BufferedReader(
					new InputStreamReader(getContext().getAssets().open(
							"html/index.html"), "UTF-8"));
			String mLine;
			while ((mLine = inReader.readLine()) != null) {
				dataString.append(mLine);
				dataString.append("\n");
			}
			// On a read failure, whatever lines were read so far are returned, possibly an empty
			// string.
			inReader.close();

		} catch (IOException e) {
			Log.e("JavaScriptInterface", "_loadDefaultHtmlString fail!");
		}

		return dataString.toString();
	}

	private boolean _removeFile() {

		File file = new File(
				ExStorageManager.getCacheDirectoryPath() + "/editing.html");
		// Returns false when no cached file existed or it could not be deleted.
		return file.delete();
	}

	private void _writeToFile(String html) {
		try {
			String filePath = ExStorageManager.getCacheDirectoryPath()
					+ "/editing.html";
			File file = new File(filePath);
			OutputStream output = new FileOutputStream(file);
			output.write(html.getBytes());
			output.flush();
			output.close();
		} catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		}
	}

	private String _readFromFile() {

		String filePath = ExStorageManager.getCacheDirectoryPath();

		String result = null;

		BufferedReader br = null;
		FileReader fReader = null;

		StringBuilder sb = new StringBuilder();

		try {

			// A missing file raises an IOException here, so the method returns null rather than an
			// empty string.
			File file = new File(filePath, "editing.html");
			fReader = new FileReader(file);
			br = new BufferedReader(fReader);

			String sCurrentLine;

			while ((sCurrentLine = br.readLine()) != null) {
				// Each line gets a trailing newline, so the restored body ends with one even if
				// the file did not.
				sb.append(sCurrentLine).append("\n");
			}

			result = sb.toString();

		} catch (IOException e) {
			result = null;
		} finally {

			IOUtils.closeQuietly(fReader);
			IOUtils.closeQuietly(br);

		}

		return result;
	}

	public String getOrginalBodyHtml() {
		return orginalBodyHtml;
	}

	public void setBodyHtml(String bodyHtml) {
		String defaultHtml = _loadDefaultHtmlString();
		if (bodyHtml != null) {
			defaultHtml = defaultHtml.replace("<!--content-->", bodyHtml);
		}
		// Uses the mail API base URL, while restoreHtml uses the mail base URL; relative links in
		// the body resolve against it.
		loadDataWithBaseURL(ContextProvider.getApplication().getConfiguration()
				.getMailApiBaseUrl(), defaultHtml, "text/html", "utf-8", null);
	}

	public void addLineSticker(String imgUrl, int width, int height) {
		commander.insertLineImage(imgUrl, width, height);
	}

	public void setFocus() {
		commander.javaFocus(true);
	}

}
