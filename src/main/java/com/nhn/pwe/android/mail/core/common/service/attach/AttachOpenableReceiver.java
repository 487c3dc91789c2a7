/*
 * Handles the FILE_OPENABLE broadcast by launching a viewer for the intent's data URI and MIME
 * type.
 */
package com.nhn.pwe.android.mail.core.common.service.attach;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.front.MailToast;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

/**
 * 받은 파일을 열 수 있는 앱으로 연다. 열 수 있는 앱이 없으면 토스트를 보여줌.
 * 
 */
public class AttachOpenableReceiver extends BroadcastReceiver {
	/**
	 * Built from the package name so the action differs per app. ContextProvider's application
	 * must exist when this class loads.
	 */
	private static final String PREFIX = ContextProvider.getApplication().getPackageName();
	public static final String ACTION_SYNCHRONIZED = PREFIX + ".intent.action.FILE_OPENABLE";

	@Override
	public void onReceive(Context context, Intent intent) {
		Uri fileUri = intent.getData();
		String mimeType = intent.getType();
		Intent openIntent = new Intent(Intent.ACTION_VIEW);
		openIntent.setDataAndType(fileUri, mimeType);
		// NEW_TASK is required because a receiver's context is not an Activity.
		openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(openIntent);
		} catch (ActivityNotFoundException e) {
			MailToast.showToast(context, context.getString(R.string.read_no_openable_application), Toast.LENGTH_SHORT);
		}
	}
}
