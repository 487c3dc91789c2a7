/*
 * Copies attachment records between database cursor rows and ContentValues for three model kinds:
 * the base attachment model, an attachment info and a drive attachment model. Each subtype mapper
 * first runs the base mapper and then handles its own columns, so a subtype's rows must also carry
 * every base column. Each read and write pair uses the same column names. A cursor must be
 * positioned on a row before any read call.
 */
package com.nhn.pwe.android.mail.core.common.model.mappings;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.common.model.AttachmentType;
import com.nhn.pwe.android.mail.core.common.model.NdriveAttachmentModel;
import com.nhn.pwe.android.mail.core.provider.ServiceToolsProvider;

public class AttachmentModelDataMappings {

	/**
	 * Every column read here must be in the query's projection, since getColumnIndex gives -1 for
	 * a missing column. Only storedPath, in the info mapper, is checked for absence.
	 */
	public static void mappingAttachmentModelFromCursor(AttachmentModel item, Cursor cursor) {
		// The stored integer is turned back into a type by AttachmentType.of, the reverse of the
		// getValue call used on write.
		AttachmentType attachmentType = AttachmentType.of(cursor.getInt(cursor.getColumnIndex("attachType")));
		int mailSN = cursor.getInt(cursor.getColumnIndex("mailSN"));
		int contentSN = cursor.getInt(cursor.getColumnIndex("contentSN"));
		String contentType = cursor.getString(cursor.getColumnIndex("contentType"));
		long contentSize = cursor.getLong(cursor.getColumnIndex("contentSize"));
		long decodedContentSize = cursor.getLong(cursor.getColumnIndex("decodedContentSize"));
		String fileUri = cursor.getString(cursor.getColumnIndex("fileUri"));
		String filename = cursor.getString(cursor.getColumnIndex("fileName"));

		item.setAttachmentType(attachmentType);
		item.setMailSN(mailSN);
		item.setContentSN(contentSN);
		item.setContentType(contentType);
		item.setContentSize(contentSize);
		item.setDecodedContentSize(decodedContentSize);
		item.setFileUri(fileUri);
		item.setFilename(filename);
	}
	
	public static void mappingContentValuesFromAttachmentModel(ContentValues contentValues, AttachmentModel item) {
		// getAttachmentType must not return null, since getValue is called on it directly.
		contentValues.put("attachType", item.getAttachmentType().getValue());
		contentValues.put("mailSN", item.getMailSN());
		contentValues.put("contentSN", item.getContentSN());
		contentValues.put("contentType", item.getContentType());
		contentValues.put("contentSize", item.getContentSize());

		// A size of 0 or less is left out, so an insert leaves the column to the table's default
		// and an update keeps the value already stored.
		if (item.getDecodedContentSize() > 0) {
			contentValues.put("decodedContentSize", item.getDecodedContentSize());
		}

		contentValues.put("fileUri", item.getFileUri());
		contentValues.put("fileName", item.getFilename());
	}

	public static void mappingAttachInfoFromCursor(AttachInfo attachInfo, Cursor cursor) {

		// Base columns are filled first; the lines below add only the info-specific ones.
		mappingAttachmentModelFromCursor(attachInfo, cursor);
		Gson gson = ServiceToolsProvider.getGson();

		// storedPath is the one optional column: if the projection lacks it, the stored path is
		// left unset instead of the read failing.
		if (-1 != cursor.getColumnIndex("storedPath")) {
			attachInfo.setStoredPath(cursor.getString(cursor.getColumnIndex("storedPath")));
		}
		attachInfo.setContentOffset(cursor.getInt(cursor.getColumnIndex("contentOffset")));
		// deleted is stored as 1 or 0, and any positive value reads back as true.
		attachInfo.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) > 0);
		attachInfo.setMimeSN(cursor.getString(cursor.getColumnIndex("mimeSN")));
		attachInfo.setFolderSN(cursor.getInt(cursor.getColumnIndex("folderSN")));
		attachInfo.setSubject(cursor.getString(cursor.getColumnIndex("subject")));

		// fromAddress holds the sender as JSON text written by gson.toJson on save; a null column
		// makes fromJson return null.
		attachInfo.setFromAddress(gson.fromJson(cursor.getString(cursor.getColumnIndex("fromAddress")), Address.class));
	}
	
	public static void mappingContentValuesFromAttachInfo(ContentValues contentValues, AttachInfo item) {
		mappingContentValuesFromAttachmentModel(contentValues, item);
		Gson gson = ServiceToolsProvider.getGson();
		// A null stored path is not put, so an update does not blank out a path already in the
		// row.
		if (null != item.getStoredPath()) {
			contentValues.put("storedPath", item.getStoredPath());
		}
		contentValues.put("contentOffset", item.getContentOffset());
		contentValues.put("deleted", item.isDeleted() ? 1 : 0);
		contentValues.put("mimeSN", item.getMimeSN());
		contentValues.put("folderSN", item.getFolderSN());
		contentValues.put("subject", item.getSubject());

		// Gson turns a null address into the text "null", which the read mapper turns back into a
		// null address.
		contentValues.put("fromAddress", gson.toJson(item.getFromAddress()));
	}
	
	public static void mappingNDriveAttachmentModelFromCursor(NdriveAttachmentModel item, Cursor cursor) {
		mappingAttachmentModelFromCursor(item, cursor);
		// The base mapper has already set fileUri from this same column, so this second read sets
		// the same value again.
		item.setFileUri(cursor.getString(cursor.getColumnIndex("fileUri")));
		item.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
		item.setThumbUrl(cursor.getString(cursor.getColumnIndex("thumbUrl")));
		// These drive columns use lower-case names (useridx, ownerid and so on), and the write
		// mapper below uses the identical names.
		item.setUserIdx(cursor.getInt(cursor.getColumnIndex("useridx")));
		item.setOwnerId(cursor.getString(cursor.getColumnIndex("ownerid")));
		item.setOwnerIdx(cursor.getInt(cursor.getColumnIndex("owneridx")));
		item.setOwnerIdcNo(cursor.getInt(cursor.getColumnIndex("owneridcnum")));
		item.setShareNo(cursor.getString(cursor.getColumnIndex("shareno")));
		item.setSubpath(cursor.getString(cursor.getColumnIndex("subpath")));
	}
	
	public static void mappingContentValuesFromNDriveAttachmentModel(ContentValues contentValues, NdriveAttachmentModel item) {
		// fileUri is written only by the base mapper here; the other put calls mirror the read
		// mapper's extra columns one for one.
		mappingContentValuesFromAttachmentModel(contentValues, item);
		contentValues.put("filePath", item.getFilePath());
		contentValues.put("thumbUrl", item.getThumbUrl());
		contentValues.put("useridx", item.getUserIdx());
		contentValues.put("ownerid", item.getOwnerId());
		contentValues.put("owneridx", item.getOwnerIdx());
		contentValues.put("owneridcnum", item.getOwnerIdcNo());
		contentValues.put("shareno", item.getShareNo());
		contentValues.put("subpath", item.getSubpath());

	}

}
