/*
 * Queues attachment downloads and, for each, streams the file from its URL over OkHttp into a
 * uniquely named file in the requested directory, reporting each stage through the ResultReceiver
 * carried in the intent. onStart drops any request whose mailSN and contentSN match one already
 * queued; otherwise it queues the request and sends CODE_DOWNLOAD_WAIT. onHandleIntent then runs
 * the transfer, sending START, ING with a percentage, and finally END, CANCLED, FAIL or
 * MALWARE_BLOCK. The waiting queue is also exposed on the UIEventDispatcher bus, which the service
 * joins in its constructor and leaves in onDestroy.
 */
package com.nhn.pwe.android.mail.core.common.service.attach;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.download.AttachIntentService;
import com.nhn.pwe.android.mail.core.provider.ServiceToolsProvider;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.List;

public class AttachDownloadService extends AttachIntentService {

	private static final String serviceName = "MailDownloadService";

	/**
	 * Status codes passed to ResultReceiver.send. START is sent twice: the second time the bundle
	 * also holds the chosen file name.
	 */
	public static final int CODE_DOWNLOAD_START = 1001;
	public static final int CODE_DOWNLOAD_ING = 1002;
	public static final int CODE_DOWNLOAD_END = 1003;
	public static final int CODE_DOWNLOAD_CANCLED = 1004;
	public static final int CODE_DOWNLOAD_WAIT = 1005;
	public static final int CODE_DOWNLOAD_FAIL = 1006;
	public static final int CODE_DOWNLOAD_MALWARE_BLOCK = 1007;

	/**
	 * The caller supplies URL, PATH, ATTACHMENT_INFO and RECEIVER. The service adds FILENAME,
	 * PROGRESS, STORED_PATH and CONTINUE to the bundles it sends back.
	 */
	public static final String DOWNLOAD_CONTINUE = "downloaded_continue_key";
	public static final String DOWNLOAD_STORED_PATH_KEY = "downloaded_storedPath_key";
	public static final String DOWNLOAD_URL_KEY = "download_url_key";
	public static final String DOWNLOAD_FILENAME_KEY = "download_filename_key";
	public static final String DOWNLOAD_PATH_KEY = "download_path_key";
	public static final String DOWNLOAD_ATTACHMENT_INFO_KEY = "download_attach_key";
	public static final String DOWNLOAD_FINISH_ACTION_KEY = "download_finish_action_key";
	public static final String DOWNLOAD_RECEIVER_KEY = "download_receiver_key";
	public static final String DOWNLOAD_PROGRESS_KEY = "download_progress_key";

	private static final int DEFAULT_CONNECT_TIMEOUT = 15 * 1000;
	private static final int DEFAULT_READ_TIMEOUT = 20 * 1000;

	public AttachDownloadService() {
		super(serviceName);
		// Registration lets getWaitQueue receive DownloadWaitingListRequest events; onDestroy
		// undoes it.
		UIEventDispatcher.getInstance().registerSubscriber(this);
	}

	public void onDestroy() {
		UIEventDispatcher.getInstance().unregisterSubscriber(this);
		super.onDestroy();
	}

	/**
	 * The reply is tagged with the request's mailSN so the asker can match it to its request.
	 */
	@Subscribe
	/**
	 * 대기 중인 queue의 목록을 응답으로 보냄.
	 * 
	 */
	public synchronized void getWaitQueue(AttachDownloadManager.DownloadWaitingListRequest event) {
		List<Intent> result = super.getIntentList();
		UIEventDispatcher.getInstance().post(new AttachDownloadManager.DownloadWaitingListResponse(event.mailSN, result));
	}

	@Override
	public void onStart(Intent intent, int startId) {
		AttachInfo newAttachInfo = (AttachInfo) intent.getParcelableExtra(DOWNLOAD_ATTACHMENT_INFO_KEY);
		List<Intent> intentList = super.getIntentList();
		// A queued intent with the same mailSN and contentSN makes this a duplicate. Returning
		// before super.onStart leaves it unqueued and sends no WAIT.
		for (Intent queuedIntent : intentList) {
			AttachInfo oldAttachInfo = (AttachInfo) queuedIntent.getParcelableExtra(DOWNLOAD_ATTACHMENT_INFO_KEY);
			if (oldAttachInfo.getMailSN() == newAttachInfo.getMailSN()
					&& oldAttachInfo.getContentSN() == newAttachInfo.getContentSN()) {
				return;
			}
		}
		super.onStart(intent, startId);

		// receiver
		ResultReceiver receiver = intent.getParcelableExtra(DOWNLOAD_RECEIVER_KEY);
		Bundle resultData = intent.getExtras();
		receiver.send(CODE_DOWNLOAD_WAIT, resultData);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String urlToDownload = intent.getStringExtra(DOWNLOAD_URL_KEY);
		String path = intent.getStringExtra(DOWNLOAD_PATH_KEY);
		AttachInfo attachInfo = intent.getParcelableExtra(DOWNLOAD_ATTACHMENT_INFO_KEY);

		ResultReceiver receiver = intent.getParcelableExtra(DOWNLOAD_RECEIVER_KEY);
		Bundle resultData = intent.getExtras();
		receiver.send(CODE_DOWNLOAD_START, resultData);

		// Null means the attachment name is not a plain name, or creating the directory threw
		// SecurityException, so the download is cancelled before any network call.
		String diskFileName = getDiskFileName(path, attachInfo.getFilename());
		if (diskFileName == null) {
			receiver.send(CODE_DOWNLOAD_CANCLED, resultData);
			return;
		}
		File file = new File(path, diskFileName);
		if (file.length() > 0) {
			file.delete();
		}

		InputStream input = null;
		RandomAccessFile output = null;
		try {
			resultData.putString(DOWNLOAD_FILENAME_KEY, diskFileName);
			receiver.send(CODE_DOWNLOAD_START, resultData);

			output = new RandomAccessFile(file, "rw");
			// The write offset and the progress count both start from the file's existing length.
			long currentFileSize = output.length();
			OkHttpClient okHttpClient = ServiceToolsProvider.getOkHttpClient();
			Request request = new Request.Builder().url(urlToDownload).build();
			Response response = okHttpClient.newCall(request).execute();
			// Check the status code
			if (!response.isSuccessful()) {
				file.delete();
				// A 415 status is reported as MALWARE_BLOCK and any other unsuccessful status as
				// FAIL. The file is deleted and the body closed before returning.
				if (response.code() == 415) {
					receiver.send(CODE_DOWNLOAD_MALWARE_BLOCK, resultData);
				} else {
					receiver.send(CODE_DOWNLOAD_FAIL, resultData);
				}
				response.body().close();
				return;
			}
			long contentLength = response.body().contentLength();
			long totalSize = contentLength + currentFileSize;
			input = new BufferedInputStream(response.body().byteStream());
			output.seek(currentFileSize);

			long currRead = currentFileSize;
			byte[] data = new byte[1024];
			int bytesRead = 0;
			int prevPercent = -1;
			while ((bytesRead = input.read(data)) != -1) {
				currRead += bytesRead;
				// Progress is (bytes on disk plus bytes read) over totalSize. Example: with
				// currentFileSize 0 and contentLength 2048, the first 1024-byte read gives
				// 1024*100/2048 = 50. With an unknown length (-1), nPercent stays at -1, so no ING
				// is sent.
				int nPercent = contentLength < 0 ? prevPercent : (int) ((currRead * 100L) / totalSize);
				output.write(data, 0, bytesRead);
				if (nPercent != prevPercent) {
					// A fresh Bundle per update keeps progress values out of resultData, which is
					// reused for the final status.
					Bundle bundle = new Bundle(intent.getExtras());
					bundle.putString(DOWNLOAD_FILENAME_KEY, diskFileName);
					bundle.putInt(DOWNLOAD_PROGRESS_KEY, nPercent);
					receiver.send(CODE_DOWNLOAD_ING, bundle);
					prevPercent = nPercent;
				}
			}
			resultData.putString(DOWNLOAD_STORED_PATH_KEY, path + "/" + diskFileName);
			// CONTINUE tells the receiver whether more downloads are still queued.
			resultData.putBoolean(DOWNLOAD_CONTINUE, Utils.isNotEmpty(getIntentList()));
			receiver.send(CODE_DOWNLOAD_END, resultData);
		} catch (IOException ioe) {
			if (file != null || file.exists()) {
				file.delete();
			}
			ioe.printStackTrace();
			// Any IOException, network errors from execute included, is reported as CANCLED rather
			// than FAIL.
			receiver.send(CODE_DOWNLOAD_CANCLED, resultData);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static String getDiskFileName(String filePath, String diskFileName) {
		if (!isPlainFileName(diskFileName)) {
			return null;
		}
		File dio = new File(filePath);
		if (!dio.exists()) {
			try {
				dio.mkdirs();
			} catch (SecurityException se) {
				return null;
			}
		}
		File existFile = new File(filePath, diskFileName);
		if (existFile.exists()) {
			diskFileName = getExistFileName(filePath, diskFileName, 1);
		}

		return diskFileName;
	}

	/**
	 * Accepts only a single path segment. null, empty, ".", ".." and names containing a separator
	 * fail, because getName keeps only the last segment: "a/b.txt" yields "b.txt".
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
				&& new File(name).getName().equals(name);
	}

	/**
	 * Inserts "_(n)" before the last dot, or appends it when there is no dot or the dot is first.
	 * Examples: "report.pdf" becomes "report_(1).pdf" and ".env" becomes ".env_(1)". If that name
	 * exists, it recurses with n+1 from the original name, so suffixes never stack.
	 */
	private static String getExistFileName(String dirPath, String oriFileName, int number) {
		int index = oriFileName.lastIndexOf(".");
		String resultName;
		if (index <= 0) {
			resultName = oriFileName + "_(" + number + ")";
		} else {
			String realFilename = oriFileName.substring(0, index);
			String extFilename = oriFileName.substring(index);
			resultName = realFilename + "_(" + number + ")" + extFilename;
		}

		File existFile = new File(dirPath, resultName);
		if (existFile.exists()) {
			resultName = getExistFileName(dirPath, oriFileName, (number + 1));
		}

		return resultName;
	}
}
