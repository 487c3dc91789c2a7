/*
 * Turns a compose Intent sent by another app into a MailExtensionData draft holding recipients,
 * subject, body, original body, attachments and drive files. makeMailExtentionData reads the
 * Intent extras and, when the Intent has a data Uri, that Uri's query parameters, combining the
 * two sources field by field through parseContactsParam and parseTextParam. A mailto Uri is first
 * rewritten so that its address becomes a "to" parameter. Attachments come from the stream extra
 * or ClipData and go through processFileUri, which copies vCards into the cache directory and
 * hands other files to AttachmentUtils. isIncludeOverSizeGoogleFile checks the same kind of Uris
 * against the 10 MiB limit that parseAttachmentUri uses to drop files.
 */
package com.nhn.pwe.android.mail.core.common.utils;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.OpenableColumns;

import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.common.attach.DriveAppDelegator;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.common.model.AttachmentType;
import com.nhn.pwe.android.mail.core.common.model.NdriveAttachmentModel;
import com.nhn.pwe.android.mail.core.common.service.login.AccountService;
import com.nhn.pwe.android.mail.core.list.attach.service.AttachmentUtils;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.read.model.MailExtensionData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class WriteIntentSchemeParser {

	/**
	 * Extra keys this parser reads: one Address parcelable that replaces the to list, plus the
	 * drive file JSON and user key. Drive files are read only when the user key is not empty.
	 */
	public static final String EXTRA_MAIL_ADDRESS = "com.nhn.android.mail.intent.extra.address";
	public static final String EXTRA_NDRIVE_FILES_INFO = "com.nhn.android.mail.intent.extra.ndrive.files-info";
	public static final String EXTRA_NDRIVE_USER_IDC = "com.nhn.android.mail.intent.extra.ndrive.user-idc";

	private final AccountService accountService;
	private final Context context;
	private final DriveAppDelegator driveAppDelegator;

	public WriteIntentSchemeParser(DriveAppDelegator driveAppDelegator, AccountService accountService, Context context) {
		this.driveAppDelegator = driveAppDelegator;
		this.accountService = accountService;
		this.context = context;
	}

	/**
	 * Fields are set in a fixed order, so later sources win: extra recipients are replaced by Uri
	 * parameters, then EXTRA_MAIL_ADDRESS replaces the to list. Stream attachments are added
	 * before drive attachments.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public MailExtensionData makeMailExtentionData(Intent intent) {
		Uri uri = intent.getData();
		MailExtensionData mailExtensionData = new MailExtensionData();
		mailExtensionData.setBasicData(new MailBasicData());

		String mimeType = intent.getType();
		mailExtensionData.setMimeType(mimeType);

		Uri queryUri = null;
		if (uri != null) {
			String queryString = uri.toString();
			if ("mailto".equalsIgnoreCase(uri.getScheme())) {
				String modifiedURI = "mailto://?to=" + queryString.substring(uri.getScheme().length() + 1).replace('?', '&');
				queryUri = Uri.parse(modifiedURI);
			} else {
				queryUri = uri;
			}
		}

		if (queryUri != null) {
			// A non-empty userId that differs from the signed-in account's id posts
			// AccountMismatchedEvent, and parsing still goes on. Nothing is posted when no account
			// is returned.
			String userId = queryUri.getQueryParameter("userId");
			if (StringUtils.isNotEmpty(userId)) {
				Account myAccount = accountService.getAccount();
				if (myAccount != null) {
					String myUserId = myAccount.getUserId();

					if (!StringUtils.equals(userId, myUserId)) {
						UIEventDispatcher.getInstance().post(new FragmentsEvent.AccountMismatchedEvent());
					}
				}
			}
		}

		List<Address> toList = parseContactsParam(intent, queryUri, android.content.Intent.EXTRA_EMAIL, "to");
		mailExtensionData.getBasicData().setToList(toList);
		List<Address> ccList = parseContactsParam(intent, queryUri, android.content.Intent.EXTRA_CC, "cc");
		mailExtensionData.setCcList(ccList);
		List<Address> bccList = parseContactsParam(intent, queryUri, android.content.Intent.EXTRA_BCC, "bcc");
		mailExtensionData.setBccList(bccList);

		String subject = parseTextParam(intent, queryUri, android.content.Intent.EXTRA_SUBJECT, "subject");
		mailExtensionData.getBasicData().setSubject(subject);
		String content = parseTextParam(intent, queryUri, android.content.Intent.EXTRA_TEXT, "body");
		mailExtensionData.setBody(content);

		Address extraMailAddress = null;
		try {
			extraMailAddress = intent.getParcelableExtra(EXTRA_MAIL_ADDRESS);
		} catch (Exception e) {
			NLog.e("EXTRA_MAIL_ADDRESS parcel error");
		}
		if (extraMailAddress != null) {
			mailExtensionData.getBasicData().setToList(Arrays.asList(extraMailAddress));
		}

		String orgContent = parseTextParam(intent, queryUri, "com.nhn.android.mail.intent.extra.original-body",
				"original-body");
		mailExtensionData.setOriginalBody(orgContent);

		processStreamData(intent, mailExtensionData);

		List<NdriveAttachmentModel> ndriveAttachmentModels = null;

		// Drive extras are read with a null Uri, so only the Intent extras count; without a user
		// key ndriveAttachmentModels stays null and nothing is added.
		String userIdc = parseTextParam(intent, null, EXTRA_NDRIVE_USER_IDC, null);
		if (StringUtils.isNotEmpty(userIdc)) {
			String fileInfoJson = parseTextParam(intent, null, EXTRA_NDRIVE_FILES_INFO, null);
			ndriveAttachmentModels = driveAppDelegator.convertNdriveAttachmentModels(fileInfoJson, userIdc);
		}

		if (ndriveAttachmentModels != null) {
			mailExtensionData.getAttachmentModelList().addAll(ndriveAttachmentModels);
		}

		return mailExtensionData;
	}

	/**
	 * True as soon as a collected Uri is a Google file larger than 10 * 1024 * 1024 = 10,485,760
	 * bytes.
	 */
	public boolean isIncludeOverSizeGoogleFile(Intent intent) {
		List<Uri> uriList = getUriList(intent);
		for (Uri uri : uriList) {
			if (AttachmentUtils.isGoogleFiles(uri) && AttachmentUtils.getGoogleFileSize(context, uri) > 10 * 1024 * 1024) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gathers Uris from the EXTRA_STREAM list and, on API 16 and later, from every ClipData item
	 * that has a Uri. Unlike processStreamData, it reads ClipData even when the list is present,
	 * and it does not read a single-Uri EXTRA_STREAM.
	 */
	private List<Uri> getUriList(Intent intent) {
		List<Uri> uris = new ArrayList<Uri>();
		ArrayList<Parcelable> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (list != null) {
			for (Parcelable parcelable : list) {
				if (parcelable == null || parcelable instanceof Uri) {
					uris.add((Uri) parcelable);
				}
			}
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			ClipData clipData = intent.getClipData();
			if (clipData != null) {
				for (int i = 0; i < clipData.getItemCount(); ++i) {
					ClipData.Item item = clipData.getItemAt(i);
					Uri uri = item.getUri();
					if (uri != null) {
						uris.add(uri);
					}
				}
			}
		}

		return uris;
	}

	/**
	 * Tries three sources in turn and reads a later one only while the attachment list is still
	 * empty: the EXTRA_STREAM list, then ClipData items on API 16 and later, then EXTRA_STREAM as
	 * a single Uri. A file offered by several sources is therefore taken only from the first one
	 * that adds something.
	 */
	private void processStreamData(Intent intent, MailExtensionData mailExtensionData) {
		ArrayList<Parcelable> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (list != null) {
			for (Parcelable parcelable : list) {
				if (parcelable instanceof Uri) {
					Uri parsedUri = (Uri) parcelable;
					processFileUri(parsedUri, mailExtensionData);
				}
			}
		}

		if (mailExtensionData.getAttachmentModelList().isEmpty()) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				ClipData clipData = intent.getClipData();
				if (clipData != null) {
					for (int i = 0; i < clipData.getItemCount(); ++i) {
						ClipData.Item item = clipData.getItemAt(i);
						Uri uri = item.getUri();
						if (uri != null) {
							processFileUri(uri, mailExtensionData);
						}
					}
				}
			}

			if (mailExtensionData.getAttachmentModelList().isEmpty()) {
				Uri parsedUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if (parsedUri != null) {
					processFileUri(parsedUri, mailExtensionData);
				}
			}
		}
	}

	/**
	 * The MIME type reported by the ContentResolver picks the copy path: "text/x-vcard" goes to
	 * parseVCFFileUri, and any other type, including null, goes to parseAttachmentUri. A null File
	 * adds nothing.
	 */
	private void processFileUri(Uri parsedUri, MailExtensionData mailExtensionData) {
		File file;
		ContentResolver cr = context.getContentResolver();
		String type = cr.getType(parsedUri);
		if (StringUtils.equals(type, "text/x-vcard")) {
			file = parseVCFFileUri(parsedUri);
		} else {
			file = parseAttachmentUri(parsedUri);
		}

		if (file != null) {
			AttachInfo attachInfo = new AttachInfo(file, AttachmentType.TYPE_NORMAL);
			mailExtensionData.getAttachmentModelList().add(attachInfo);
		}
	}

	/**
	 * Copies the vCard into the app cache directory under the provider's display name and returns
	 * that File.
	 */
	private File parseVCFFileUri(Uri vcfUri) {
		File vcfFile = null;
		AssetFileDescriptor fd = null;
		String fileName = getVCFFileName(vcfUri);
		FileInputStream fis = null;
		FileOutputStream fos = null;

		try {
			fd = context.getContentResolver().openAssetFileDescriptor(vcfUri, "r");
			fis = fd.createInputStream();
			// The stream is read whole into the buffer. Any
			// exception is logged and, if thrown before the file is chosen, leaves the result
			// null.
			byte[] buf = IOUtils.toByteArray(fis);
			// The bytes are decoded here and encoded again on write, both times with the platform
			// default charset.
			String vCard = new String(buf);
			File path = context.getCacheDir();

			File candidateFile = new File(path.getAbsolutePath() + "/" + fileName);
			// Canonical paths resolve "..". A display name such as "../x.vcf" therefore points
			// outside the cache directory and fails this prefix test, and the thrown IOException
			// leaves vcfFile null. The trailing separator keeps a sibling directory whose name
			// starts with the cache directory's name from passing.
			if (!candidateFile.getCanonicalPath().startsWith(path.getCanonicalPath() + File.separator)) {
				throw new IOException("vcf file name resolves outside cache directory");
			}
			vcfFile = candidateFile;
			fos = new FileOutputStream(vcfFile);
			fos.write(vCard.toString().getBytes());
		} catch (Exception e) {
			NLog.e("vcf process error");
		} finally {
			// Both streams and the descriptor are closed on success and on failure; an error while
			// closing the descriptor is ignored.
			IOUtils.closeQuietly(fis);
			IOUtils.closeQuietly(fos);

			if (fd != null) {
				try {
					fd.close();
				} catch (IOException e) {

				}
			}
		}
		return vcfFile;
	}

	/**
	 * Reads DISPLAY_NAME from the first row and returns null when no row is reached; the cursor is
	 * closed on both paths.
	 */
	private String getVCFFileName(Uri vcfUri) {
		String fileName = null;
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(vcfUri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
		try {
			if (!MailDBUtil.moveToFirst(cursor)) {
				return fileName;
			}
			fileName = cursor.getString(0);
		} finally {
			MailDBUtil.closeSilently(cursor);
		}
		return fileName;
	}

	/**
	 * Google files over 10,485,760 bytes are rejected before any copy is made; other Uris are
	 * turned into Files by AttachmentUtils.toFile.
	 */
	private File parseAttachmentUri(Uri attachUri) {
		if (AttachmentUtils.isGoogleFiles(attachUri) && AttachmentUtils.getGoogleFileSize(context, attachUri) > 10 * 1024 * 1024) {
			return null;
		}

		return AttachmentUtils.toFile(ContextProvider.getContext(), attachUri, false);
	}

	/**
	 * The extra gives the first value, but a non-empty query parameter list replaces it, so a
	 * mailto "to" wins over EXTRA_EMAIL. With neither source, the empty list is returned. An
	 * exception while reading the extra is logged and the extra is treated as absent.
	 */
	private List<Address> parseContactsParam(Intent intent, Uri uri, String extraParamName, String urlParamName) {
		List<Address> toList = Collections.emptyList();
		String[] toArray = null;
		try {
			toArray = intent.getStringArrayExtra(extraParamName);
		} catch (Exception e) {
			NLog.e("parseContactsParam error paramName = " + extraParamName);
		}
		if (Utils.isNotEmpty(toArray)) {
			List<String> list = Arrays.asList(toArray);
			toList = getAddresses(list);
		}

		if (uri != null) {
			List<String> list = uri.getQueryParameters(urlParamName);
			if (list != null && Utils.isNotEmpty(list)) {
				toList = getAddresses(list);
			}
		}

		return toList;
	}

	private List<Address> getAddresses(List<String> addressList) {
		StringBuilder sb = new StringBuilder();
		for (String s : addressList) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(s);
		}

		String str = sb.toString();
		if (StringUtils.isNotEmpty(str)) {
			return MailUtils.parseUnencoded(sb.toString());
		}

		return Collections.emptyList();
	}

	/**
	 * The extra wins, and the Uri is read only when the extra is missing or empty. Repeated Uri
	 * values are joined with newlines, so body=a&body=b gives "a" and "b" on two lines. A missing
	 * extra with a null Uri returns null, because getStringExtra replaces the starting empty
	 * string.
	 */
	private String parseTextParam(Intent intent, Uri uri, String extraParamName, String urlParamName) {
		String text = "";
		try {
			text = intent.getStringExtra(extraParamName);
		} catch (Exception e) {
			NLog.e("parseTextParam error paramName = " + extraParamName);
		}
		if (StringUtils.isEmpty(text) && uri != null) {
			StringBuilder sb = new StringBuilder();
			List<String> list = uri.getQueryParameters(urlParamName);
			for (String val : list) {
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(val);
			}
			text = sb.toString();
		}
		return text;
	}
}
