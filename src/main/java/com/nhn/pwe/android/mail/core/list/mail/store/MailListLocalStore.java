/*
 * Local database store for mail list rows. It builds and runs queries on the Mail table: lists,
 * single rows, counts and extension data. It also writes headers, bodies, extension data and
 * attachments. Read, flag, move and spam changes for selected mails are written as
 * StatusInformation records through PendingLocalStore. Changes that pick mails by sender address
 * run SQL directly against a folder selection string. Most multi-statement writes run inside one
 * transaction on getDatabase(), and the external* methods let a caller wrap several calls in a
 * single transaction. Cursors that are returned are left open for the caller to close.
 */
package com.nhn.pwe.android.mail.core.list.mail.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.nhn.pwe.android.mail.core.activity.ListFilter;
import com.nhn.pwe.android.mail.core.common.database.DatabaseSelector;
import com.nhn.pwe.android.mail.core.common.database.MailDBScheme;
import com.nhn.pwe.android.mail.core.common.database.util.CompareQueryParam;
import com.nhn.pwe.android.mail.core.common.database.util.LikeQueryParam;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.database.util.QueryParamBuilder;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.common.model.AttachmentType;
import com.nhn.pwe.android.mail.core.common.model.NdriveAttachmentModel;
import com.nhn.pwe.android.mail.core.common.model.PendingStatusUtil;
import com.nhn.pwe.android.mail.core.common.service.login.AccountService;
import com.nhn.pwe.android.mail.core.common.service.mail.MailLocalStore;
import com.nhn.pwe.android.mail.core.common.service.pending.PendingLocalStore;
import com.nhn.pwe.android.mail.core.common.service.send.SendingOperationType;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.MailUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.list.common.MailQueryHelper;
import com.nhn.pwe.android.mail.core.list.common.QueryParamBuilderFactory;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBodyRawData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailHeaderRawData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.list.mail.model.StatusInformation;
import com.nhn.pwe.android.mail.core.provider.ServiceToolsProvider;
import com.nhn.pwe.android.mail.core.provider.store.MailLocalStoreProvider;
import com.nhn.pwe.android.mail.core.read.model.MailExtensionData;
import com.nhn.pwe.log.PWELog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MailListLocalStore extends MailLocalStore {
	/**
	 * Set once in the constructor from MailLocalStoreProvider. The read, flag, move and spam
	 * methods below load and save per-mail StatusInformation through it instead of editing Mail
	 * rows themselves.
	 */
	protected PendingLocalStore pendingLocalStore;

	public MailListLocalStore(DatabaseSelector databaseSelector, AccountService accountService) {
		super(databaseSelector, accountService);
		pendingLocalStore = MailLocalStoreProvider.getPendingLocalStore();
	}

	/**
	 * 빠른 리스팅을 위해 BasicData만 가져옵니다.
	 *
	 * @param folderSN
	 */
	public Cursor queryMailBasicDataList(int folderSN) {
		// Uses FILTER_NONE, so only the folder's own list conditions apply.
		return queryMailBasicDataList(folderSN, ListFilter.FILTER_NONE);
	}

	public Cursor queryMailBasicDataList(int folderSN, @NonNull ListFilter filter) {
		// Builds the joined query and runs it right away. The caller owns the returned cursor and
		// must close it.
		return getMailBasicDataListQueryHelper(folderSN, filter)
			.query(getDatabase());
	}

	/**
	 * Unlike the helper-based overload, this queries Mail alone, with no Folder or SendingStatus
	 * join. The cursor therefore has only the basic columns, without folderName or sendingStatus.
	 * Rows are sorted newest first by the folder's base time column.
	 */
	public Cursor queryMailBasicDataList(int folderSN, QueryParamBuilder mailListQueryBuilder) {
		return MailQueryHelper.create()
				.select(MailDBScheme.Mail.PROJECTION_BASIC_DATA)
				.from("Mail")
				.where(mailListQueryBuilder)
				.orderBy(MailUtils.getSyncInfoBaseTimeColumn(folderSN))
				.descending()
				.query(getDatabase());

	}

	public QueryParamBuilder getMailBasicDataListQueryParamBuilder(int folderSN, ListFilter filter){
		return QueryParamBuilderFactory.getMailListQueryBuilder(folderSN, filter);
	}

	public MailQueryHelper getMailBasicDataListQueryHelper(int folderSN, ListFilter filter) {
		return getMailBasicDataListQueryHelper(folderSN, getMailBasicDataListQueryParamBuilder(folderSN,filter));
	}

	/**
	 * Returns the query unexecuted so callers can run it themselves. The basic-data columns get a
	 * "Mail." prefix because folderSN exists in both joined tables and would otherwise be
	 * ambiguous.
	 */
	public MailQueryHelper getMailBasicDataListQueryHelper(int folderSN, QueryParamBuilder mailListQueryBuilder) {
		String table = MailDBUtil.getInnerJoinTableSting(
			"Mail", "Folder", "folderSN");

		if (FolderUtils.isSentFolder(folderSN) || FolderUtils.isDraftFolder(folderSN)) {
			// LEFT OUTER JOIN keeps mails that have no SendingStatus row; for those rows the
			// joined columns read as null.
			table += " LEFT OUTER JOIN memdb.SendingStatus ON Mail.mailSN=memdb.SendingStatus.mailSN";
		}

		String[] projection = MailDBScheme.Mail.PROJECTION_BASIC_DATA;
		projection = MailDBUtil.addTableNameToProjection("Mail", projection);

		// Addition projection
		projection = MailDBUtil.addColumnToProjection(projection,
			MailDBUtil.addTableNameToColumn("Folder", "folderName"));
		// The sendingStatus column names the memdb.SendingStatus table, so it can only be resolved
		// when the join above has been added to the table string.
		if (FolderUtils.isSendTypeFolder(folderSN)) {
			projection = MailDBUtil.addColumnToProjection(projection,
				MailDBUtil.addTableNameToColumn("memdb.SendingStatus", "sendingStatus"));
		}

		return MailQueryHelper.create()
			.select(projection)
			.from(table)
			.where(mailListQueryBuilder)
			.orderBy(MailUtils.getSyncInfoBaseTimeColumn(folderSN))
			.descending();
	}

	/**
	 *
	 * @param mailSN 메일을 구분하는 ID
	 */
	public Cursor queryMailBasicData(int mailSN) {
		// Uses the same columns as the list helper plus folderName, but never sendingStatus, and
		// is limited to one mailSN.
		String table = MailDBUtil.getInnerJoinTableSting("Mail", "Folder", "folderSN");

		String[] projection = MailDBScheme.Mail.PROJECTION_BASIC_DATA;
		projection = MailDBUtil.addTableNameToProjection("Mail", projection);

		// Addition projection
		projection = MailDBUtil.addColumnToProjection(projection,
			MailDBUtil.addTableNameToColumn("Folder", "folderName"));

		QueryParamBuilder paramBuilder = new QueryParamBuilder();
		paramBuilder.addCompareQueryparam("mailSN", CompareQueryParam.CompareType.TYPE_EQUAL, mailSN);

		return MailQueryHelper.create()
			.select(projection)
			.from(table)
			.where(paramBuilder)
			.orderBy("receivedTime")
			.descending()
			.query(getDatabase());
	}

	public Cursor queryMailBasicDataListOfSender(int folderSN, String address) {
		// Adds an exact fromAddress match to the folder's list conditions, then runs the overload
		// without the Folder join.
		QueryParamBuilder mailListQueryBuilder = QueryParamBuilderFactory.getMailListQueryBuilder(folderSN);
		mailListQueryBuilder.addCompareQueryparam("fromAddress", CompareQueryParam.CompareType.TYPE_EQUAL, address);
		return queryMailBasicDataList(folderSN, mailListQueryBuilder);
	}

	public int queryTotalMailCount(int folderSN) {
		QueryParamBuilder paramBuilder = QueryParamBuilderFactory.getMailListQueryBuilder(folderSN);
		// Counts Mail rows that match the folder's unfiltered list conditions; no cursor is left
		// open.
		return MailQueryHelper.create()
			.from("Mail")
			.where(paramBuilder)
			.queryCount(getDatabase());
	}

	public int queryUnreadMailCount(int folderSN) {
		// Same count as queryTotalMailCount, with FILTER_UNREAD added to the folder conditions.
		QueryParamBuilder paramBuilder = QueryParamBuilderFactory.getMailListQueryBuilder(folderSN, ListFilter.FILTER_UNREAD);
		return MailQueryHelper.create()
			.from("Mail")
			.where(paramBuilder)
			.queryCount(getDatabase());
	}

	@Nullable
	public MailExtensionData getMailExtensionData(int mailSN) {
		// Returns null when no Mail row has this mailSN. The finally block closes the cursor on
		// every path, including that null return.
		Cursor cursor = null;
		QueryParamBuilder paramBuilder = MailDBUtil.newQueryParamBuilder();
		paramBuilder.addCompareQueryparam(
			QueryParamBuilder.JoinType.TYPE_FIRST, "mailSN", CompareQueryParam.CompareType.TYPE_EQUAL, mailSN);

		try {
			cursor = getDatabase()
				.query("Mail", MailDBScheme.Mail.PROJECTION_EXTENSION_DATA,
					paramBuilder.buildQueryParams(), paramBuilder.buildQueryValues(), null, null, null);


			if (!MailDBUtil.moveToFirst(cursor)) return null;

			return MailExtensionData.ofCursor(cursor);

		} finally {
			MailDBUtil.closeSilently(cursor);
		}
	}

	public Set<MailID> convertFromAddressToMailIdSet(int folderSN, @NonNull Set<String> fromAddressSet) {
		// Runs one query per address and gathers every matching MailID into one set. An empty
		// address set runs no query and returns an empty set.
		Set<MailID> mailIdSet = new HashSet<MailID>();
		Cursor cursor = null;
		try {
			for (String fromAddress : fromAddressSet) {
				QueryParamBuilder paramBuilder = QueryParamBuilderFactory.getMailListQueryBuilder(folderSN);
				// Matches fromInfo with a LIKE condition on top of the folder's list conditions,
				// not an exact match on fromAddress.
				paramBuilder.addLikeQueryparam(QueryParamBuilder.JoinType.TYPE_AND, "fromInfo", fromAddress, LikeQueryParam.LikeOption.EXCLUSIVE_EXCLUSIVE);

				cursor = getDatabase()
					.query("Mail", MailDBScheme.Mail.PROJECTION_MAILID_DATA,
						paramBuilder.buildQueryParams(), paramBuilder.buildQueryValues(), null, null, null);

				// A query with no rows is closed at once, and the loop moves on to the next
				// address.
				if (MailDBUtil.getCount(cursor) == 0) {
					MailDBUtil.closeSilently(cursor);
					continue;
				}

				while (cursor.moveToNext()) {
					mailIdSet.add(MailID.ofCursor(cursor));
				}

				MailDBUtil.closeSilently(cursor);
			}

		} finally {
			// Closes a cursor left open when a query or MailID.ofCursor throws partway through the
			// loop.
			MailDBUtil.closeSilently(cursor);
		}
		return mailIdSet;
	}

	public String convertMailIdSetToFromAddressStirng(@NonNull Set<MailID> mailIDSet) {
		// Turns each MailID into its mailSN as a decimal string, the form the contains condition
		// below takes.
		final Set<String> mailSNSet = new HashSet<>(mailIDSet.size());
		for (MailID mailID : mailIDSet) {
			mailSNSet.add(Integer.toString(mailID.getMailSN()));
		}
		return convertMailSNSetToFromAddressStirng(mailSNSet);
	}
	/**
	 * 주어진 메일 id 의 이름에 해당하는 이메일 주소 string 을 만드는 것.
	 * @param mailIDSet
	 * @return
	 */
	public String convertMailSNSetToFromAddressStirng(@NonNull Set<String> mailIDSet) {
		// Groups by fromAddress, so each distinct sender appears once, and joins the addresses
		// with ";". For example, rows a@x, a@x and b@y give "a@x;b@y". With no matching rows the
		// result is an empty string.
		final QueryParamBuilder paramBuilder = new QueryParamBuilder();
		paramBuilder.addContainsQueryparam(
			QueryParamBuilder.JoinType.TYPE_FIRST, "mailSN", true, mailIDSet.toArray(new String[mailIDSet.size()]));

		Cursor cursor = null;
		String[] columns = {"fromAddress"};
		StringBuilder fromAddressesBuilder = new StringBuilder();
		try {
			cursor = getDatabase()
				.query("Mail", columns,
					paramBuilder.buildQueryParams(), paramBuilder.buildQueryValues(), "fromAddress", null, null);
			if (MailDBUtil.isEmpty(cursor))
				return fromAddressesBuilder.toString();
			while (cursor.moveToNext()) {
				fromAddressesBuilder.append(cursor.getString(0));
				// The isLast check keeps the separator off the end of the result.
				if (!cursor.isLast())
					fromAddressesBuilder.append(";");
			}
			return fromAddressesBuilder.toString();
		} finally {
			MailDBUtil.closeSilently(cursor);
		}
	}

	public void updateReadStatus(@NonNull Set<MailID> checkedIdList, boolean read, boolean markAsPending) {
		// An empty set returns before any transaction is opened.
		if (Utils.isEmpty(checkedIdList))
			return;

		getDatabase().beginTransaction();
		try {
			for (MailID mailId : checkedIdList) {

				// Mails with no StatusInformation are skipped without notice. markAsPending is
				// passed on to StatusInformation unchanged.
				StatusInformation status = pendingLocalStore.getStatusInformation(mailId.getMailSN());
				if (status == null) {
					continue;
				}
				if (read) {
					status.updateToRead(markAsPending);
				} else {
					status.updateToUnread(markAsPending);
				}

				pendingLocalStore.updateStatusInformation(status);
			}
			// If anything throws in the loop, this line is skipped, so endTransaction rolls back
			// the changes made to this database.
			getDatabase().setTransactionSuccessful();

		} finally {
			getDatabase().endTransaction();
		}

	}

	/**
	 * Marks every mail from each sender in the folder as read or unread, with no exclusions passed
	 * on.
	 */
	public void updateReadStatus(int folderSN, @NonNull Set<String> senderAddressSet, boolean read) {
		if (Utils.isEmpty(senderAddressSet))
			return;
		// All senders are updated in one transaction, so a failure for one sender undoes the
		// others.
		getDatabase().beginTransaction();
		try {
			for (String senderAddress : senderAddressSet) {

				if (read) {
					setReadFlagExcept(folderSN, senderAddress, null);
				} else {
					// The unread branch clears the same bit that setReadFlagExcept sets. It edits
					// the Mail rows directly, with the address bound as a query argument.
					getDatabase().execSQL("UPDATE Mail SET status = status & ~4 WHERE " + getFolderSelectionString(folderSN)
						+ " AND fromAddress = ?", new Object[] {senderAddress});
				}
			}
			getDatabase().setTransactionSuccessful();
		} finally {
			getDatabase().endTransaction();
		}
	}

	public void moveMails(int folderSN, int destFolderSN, @NonNull Set<String> senderAddressSet) {
		// Moves every Mail row of each sender by rewriting folderSN directly, with no pending
		// status. A virtual folder other than the total folder has no selection string, so the
		// method logs and changes nothing.
		if (Utils.isEmpty(senderAddressSet))
			return;
		String folderSelection = getFolderSelectionString(folderSN);
		if (folderSelection == null) {
			NLog.e("folder selection string is null");
			return;
		}

		getDatabase().beginTransaction();
		try {
			for (String senderAddress : senderAddressSet) {
				// Each single quote in the address is doubled so it can sit inside a SQL literal.
				// For example, O'Neil becomes 'O''Neil'.
				String sql = "UPDATE Mail"
					+ " SET folderSN = " + Integer.toString(destFolderSN)
					+ " WHERE " + folderSelection
					+ " AND fromAddress = " + "'" + String.valueOf(senderAddress).replace("'", "''") + "'";

				getDatabase().execSQL(sql);
			}
			getDatabase().setTransactionSuccessful();
		} finally {
			getDatabase().endTransaction();
		}

	}
	/**
	 * There is no empty check: an empty set just opens and commits an empty transaction. Mails
	 * without StatusInformation are skipped.
	 */
	public void moveMails(@NonNull Set<MailID> checkedMailSet, int destFolder, boolean markAsPending){
		getDatabase().beginTransaction();
		try {
			for (MailID mailId : checkedMailSet) {
				final StatusInformation status = pendingLocalStore.getStatusInformation(mailId.getMailSN());
				if (status != null) {
					status.moveTo(destFolder, markAsPending);
					pendingLocalStore.updateStatusInformation(status);
				}
			}
			getDatabase().setTransactionSuccessful();
		} finally {
			getDatabase().endTransaction();
		}
	}

	public void updateFlaggedStatus(@NonNull Set<MailID> checkedIdList, boolean flaged, boolean markAsPending) {
		// Same load, change and save pattern as updateReadStatus, using the flagged state instead
		// of the read state.
		if (Utils.isEmpty(checkedIdList))
			return;

		getDatabase().beginTransaction();
		try {
			for (MailID mailId : checkedIdList) {

				StatusInformation status = pendingLocalStore.getStatusInformation(mailId.getMailSN());
				if (status == null) {
					continue;
				}
				if (flaged) {
					status.updateToFlagged(markAsPending);
				} else {
					status.updateToUnflagged(markAsPending);
				}

				pendingLocalStore.updateStatusInformation(status);
			}
			getDatabase().setTransactionSuccessful();

		} finally {
			getDatabase().endTransaction();
		}
	}

	/**
	 *
	 * @param checkedIDSet 스팸 신고/취소 선택된 Mail ID 목록
	 * @param remoteExcludeIds 스팸 신고/취소 결과 처리 메일 ID 목록
	 * @param spamModeType
	 * @param spamed 스팸 신고/취소 여부
	 * @param markAsPending Pending 상태로 표시할지 여부
	 */
	public void reportSpam(@NonNull Set<MailID> checkedIDSet, Set<MailID> remoteExcludeIds, int spamModeType, boolean spamed, boolean markAsPending) {

		getDatabase().beginTransaction();
		try {
			for (MailID mailId : checkedIDSet) {
				final StatusInformation status = pendingLocalStore.getStatusInformation(mailId.getMailSN());
				if(status == null) continue;

				// The pending status is read once before any change, so the check and the bit edit
				// both use the same value.
				int oldStatus = status.pendingStatus;
				if(spamed) {
					if(PendingStatusUtil.isSpamCanceled(oldStatus)) {
						remoteExcludeIds.add(mailId);
						status.pendingStatus = PendingStatusUtil.setSpamCanceled(oldStatus, false);
						status.reportSpam(false);
					} else {
						status.reportSpam(markAsPending);
					}
				} else {
					if(PendingStatusUtil.isSpamed(oldStatus)) {
						remoteExcludeIds.add(mailId);
						status.pendingStatus = PendingStatusUtil.setSpamed(oldStatus, false);
						status.cancelReportSpam(false);
					} else {
						status.cancelReportSpam(markAsPending);
					}
				}
				pendingLocalStore.updateStatusInformation(status);

			}
			getDatabase().setTransactionSuccessful();

		} finally {
			getDatabase().endTransaction();
		}
	}

	/**
	 * Upsert: the row is updated first and inserted only when no row has this mailSN, all in one
	 * transaction. Any exception is printed and passed on to the caller, and the transaction
	 * ends without success and rolls back.
	 */
	public void insertOrUpdateMailBody(@NonNull MailBodyRawData mailBody, boolean isHideImage) {
		getDatabase().beginTransaction();
		try {
			Address replyToAddress = mailBody.getReplyTo();
			String strReplyTo = null;

			// The reply-to is stored as Gson JSON only when it is present and not empty; otherwise
			// null is passed to both content value builders.
			if (replyToAddress != null && !replyToAddress.isEmpty()) {
				Gson gson = ServiceToolsProvider.getGson();
				strReplyTo = gson.toJson(replyToAddress);
			}

			ContentValues cv = mailBody.getContentValuesForUpdate(false, false, false, isHideImage, strReplyTo);
			// attachCount is removed from the update values, so an update keeps the stored
			// attachCount. The insert path builds its own values and still sets it.
			cv.remove("attachCount");

			int affected = getDatabase().update("Mail", cv, "mailSN = ?",
				new String[]{Integer.toString(mailBody.getMailSN())});

			if (affected == 0) {
				getDatabase().insert(
					"Mail", null, mailBody.getContentValuesForInsert(isHideImage, strReplyTo));
			}



			getDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			getDatabase().endTransaction();
		}

	}

	/**
	 * Upsert without the reply-to and hide-image handling, and attachCount is not removed here.
	 * Exceptions are printed, wrapped in RuntimeException and rethrown, and the transaction rolls
	 * back.
	 */
	public void insertOrUpdateMailBody(@NonNull MailBodyRawData mailBody) {
		getDatabase().beginTransaction();
		try {
			int affected = getDatabase().update("Mail", mailBody.getContentValuesForUpdate(false, false, false),
				"mailSN = ?", new String[]{Integer.toString(mailBody.getMailSN())});

			if (affected == 0) {
				getDatabase().insert(
					"Mail", null, mailBody.getContentValuesForInsert());
			}



			getDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			getDatabase().endTransaction();
		}

	}

	public int updateMailStatus(@NonNull MailHeaderRawData mail, boolean includeThreadFolderSN, boolean includeThreadCount, boolean includeReadStatus) {
		// Returns the number of rows changed. A result of 0 means no row has this mailSN, and the
		// upsert methods use that to decide to insert. The three flags go to
		// getContentValuesForUpdate unchanged.
		return getDatabase()
			.update("Mail",
				mail.getContentValuesForUpdate(includeThreadFolderSN, includeThreadCount, includeReadStatus),
				"mailSN = ?", new String[]{Integer.toString(mail.getMailSN())});
	}

	public int updateVipProperty(@NonNull String address, boolean isVip) {
		// Applies to every Mail row with this exact sender address in any folder, and returns how
		// many rows changed.
		ContentValues cv = new ContentValues();
		cv.put("fromVip", isVip ? 1 : 0);

		return getDatabase().update(
			"Mail",
			cv,
			"fromAddress = ? ",
			new String[]{address});
	}

	/**
	 * The three external* methods must be used in order: begin, then setTransactionSuccessful,
	 * then end in a finally block. Methods here that open their own transactions nest inside; on
	 * Android, if a nested transaction ends without success, the whole outer transaction is rolled
	 * back.
	 */
	public void externalBeginTransaction() {
		getDatabase().beginTransaction();
	}

	public void externalSetTransactionSuccessful() {
		getDatabase().setTransactionSuccessful();
	}

	public void externalEndTransaction() {
		getDatabase().endTransaction();
	}

	public void setReadFlagExcept(int folderSN, @NonNull String address,
	                              @NonNull List<MailHeaderRawData> exceptMailList) {
		// Runs as a single statement without its own transaction, so inside updateReadStatus it
		// joins that transaction.
		String folderSelection = getFolderSelectionString(folderSN);
		if (folderSelection == null) {
			NLog.e("folder selection string is null");
			return;
		}

		StringBuilder mailSelectionbuilder = new StringBuilder();
		// A null or empty exception list adds no NOT IN clause. For example, mailSNs 12 and 15 add
		// " AND mailSN NOT IN ( 12, 15) ".
		if (!Utils.isEmpty(exceptMailList)) {
			mailSelectionbuilder.append(" AND ");
			mailSelectionbuilder.append("mailSN");
			mailSelectionbuilder.append(" NOT IN ( ");

			int exceptMailLength = exceptMailList.size();
			int index = 0;
			for (MailHeaderRawData exceptMail : exceptMailList) {
				mailSelectionbuilder.append(Integer.toString(exceptMail.getMailSN()));
				// A comma follows every entry except the last one.
				if (index + 1 != exceptMailLength)
					mailSelectionbuilder.append(", ");
				index++;
			}
			mailSelectionbuilder.append(") ");
		}
		// 4 is the read bit of the status column
		String sql = "UPDATE Mail SET status = status | 4"
			+ " WHERE " + folderSelection
			+ " AND fromAddress = " +
			"'" + String.valueOf(address).replace("'", "''") + "'"
			+ mailSelectionbuilder.toString();
		getDatabase().execSQL(sql);
	}

	public long insertMailExtension(@NonNull MailExtensionData mailExtensionData) {
		long newMailIndex;
		getDatabase().beginTransaction();
		try {
			// Mail Insert
			newMailIndex = getDatabase().insert("Mail", null,
				mailExtensionData.getMailContentValues());

			// Returning here skips setTransactionSuccessful, so endTransaction ends the
			// transaction without committing and -1 reaches the caller.
			if (newMailIndex == -1) {
				return newMailIndex;
			}

			// The counter starts at the last attachment's contentSN, not at the largest one. For
			// example, contentSNs [5, 0, 6] give a counter of 6 and used values {5, 6}; the 0
			// entry skips 6 and gets 7.
			int lastContentSN = 0;
			Set<Integer> usedContentSNs = new HashSet<Integer>();
			if (Utils.isNotEmpty(mailExtensionData.getAttachmentModelList())) {
				lastContentSN = mailExtensionData.getAttachmentModelList()
					.get(mailExtensionData.getAttachmentModelList().size() - 1)
					.getContentSN();
				for (AttachmentModel attachmentModel : mailExtensionData.getAttachmentModelList()) {
					if (attachmentModel.getContentSN() != 0) {
						usedContentSNs.add(attachmentModel.getContentSN());
					}
				}
			}
			// Each attachment is tied to the mail's mailSN before insert. Attachments with
			// contentSN 0 take the running counter's value, skipping values that another
			// attachment of the list already holds, and the counter then goes up by one.
			for (AttachmentModel attachmentModel : mailExtensionData.getAttachmentModelList()) {
				attachmentModel.setMailSN(mailExtensionData.getBasicData().getMailSN());
				if (attachmentModel.getContentSN() == 0) {
					while (usedContentSNs.contains(lastContentSN)) {
						lastContentSN++;
					}
					attachmentModel.setContentSN(lastContentSN++);
				}
				// Any type other than TYPE_NDRIVE is cast to AttachInfo and goes to the Attachment
				// table. NDrive entries go to NDriveAttachment. The runtime class must match its
				// type, or the cast throws and the transaction rolls back.
				if (attachmentModel.getAttachmentType() != AttachmentType.TYPE_NDRIVE) {
					AttachInfo attachInfo = (AttachInfo) attachmentModel;
					long attachRow = getDatabase().insert("Attachment", null, attachInfo.getContentValues());
					PWELog.debug("attachRow", "attach row id = {}", attachRow);
				} else {
					NdriveAttachmentModel ndriveAttachInfo = (NdriveAttachmentModel) attachmentModel;
					getDatabase().insert("NDriveAttachment", null, ndriveAttachInfo.getContentValues());
				}
			}

			getDatabase().setTransactionSuccessful();
		} finally {
			getDatabase().endTransaction();
		}
		return newMailIndex;
	}

	public int updateMailExtension(@NonNull MailExtensionData mailExtensionData) {
		getDatabase().beginTransaction();
		try {
			int affected = getDatabase().update("Mail", mailExtensionData.getMailContentValues(),
					"mailSN = ?",
					new String[]{Integer.toString(mailExtensionData.getBasicData().getMailSN())});

			// No Mail row means there is nothing to update, so 0 is returned and the attachment
			// tables are left untouched.
			if (affected == 0)
				return 0;

			// Attachments are replaced, not merged: the old rows for this mailSN are deleted and
			// the model's list is inserted. All of this happens in the same transaction as the
			// Mail update.
			List<ContentValues> attachmentContentList = mailExtensionData
					.getAttachmentContentValues(mailExtensionData.getBasicData().getMailSN());

			deleteAttachment(mailExtensionData.getBasicData().getMailSN());
			for (ContentValues attachContentValue : attachmentContentList) {
				getDatabase().insert("Attachment", null, attachContentValue);
			}

			deleteNdriveAttachment(mailExtensionData.getBasicData().getMailSN());
			List<ContentValues> ndriveAttachmentContentList = mailExtensionData
					.getNDriveAttachmentContentValues(mailExtensionData.getBasicData().getMailSN());
			for (ContentValues ndriveAttachContentValue : ndriveAttachmentContentList) {
				getDatabase().insert("NDriveAttachment", null, ndriveAttachContentValue);
			}


			getDatabase().setTransactionSuccessful();
		} finally {
			getDatabase().endTransaction();
		}
		// On success this returns the mailSN, not a row count, so only the 0 result above signals
		// that nothing was found.
		return mailExtensionData.getBasicData().getMailSN();
	}

	public void insertOrUpdateMailList(@NonNull List<MailHeaderRawData> mailList, boolean includeReadStatus) {
		getDatabase().beginTransaction();
		try {
			// Null entries are skipped. Thread folder and thread count are never included in the
			// update values here, and only includeReadStatus comes from the caller.
			for (MailHeaderRawData mail : mailList) {
				if (mail != null) {
					// Update first, if not updated, insert as new mail.
					int affected = updateMailStatus(mail, false, false, includeReadStatus);
					if (affected == 0) {
						getDatabase().insert("Mail", null, mail.getContentValuesForInsert());

					}
				}
			}
			getDatabase().setTransactionSuccessful();
		} finally {
			getDatabase().endTransaction();
		}
	}


	public void deleteMailList(@NonNull Set<MailID> mailSNList) {
		getDatabase().beginTransaction();
		try {
			for (MailID mailId : mailSNList) {
				// deleteMail's result is ignored, so mails that are already gone are skipped
				// without notice. Only Mail rows are deleted here; attachment tables are not
				// touched.
				deleteMail(mailId.getMailSN());
			}
			getDatabase().setTransactionSuccessful();
		} finally {
			getDatabase().endTransaction();
		}
	}

	/**
	 * 로컬 메일(mailSN < 0) 중 전송 대상이 아닌(sendingOperationType == SendingOperationType.TYPE_NONE.getId())
	 * 메일을 삭제한다.
	 */
	public int trimStaleMails(){
		QueryParamBuilder paramBuilder = new QueryParamBuilder();

		paramBuilder.addCompareQueryparam(
			"mailSN", CompareQueryParam.CompareType.TYPE_LESS, 0);
		paramBuilder.addCompareQueryparam(
			"sendingOperationType", CompareQueryParam.CompareType.TYPE_EQUAL, SendingOperationType.TYPE_NONE.getId());


		// Returns the number of Mail rows deleted.
		return getDatabase().delete("Mail",paramBuilder.buildQueryParams(),paramBuilder.buildQueryValues());

	}

	public boolean deleteMail(int mailSN) {
		int affected = getDatabase().delete("Mail", "mailSN = ?", new String[]{Integer.toString(mailSN)});
		// Reports success only when exactly one row was removed; a missing mailSN gives false.
		return affected == 1;
	}

	public void deleteMailsByID(@NonNull Set<MailID> mailSNList) {
		// Deletes each mail one row at a time inside one transaction, the same as deleteMailList.
		getDatabase().beginTransaction();
		try {
			for (MailID mailId : mailSNList) {
				deleteMail(mailId.getMailSN());
			}
			getDatabase().setTransactionSuccessful();
		} finally {
			getDatabase().endTransaction();
		}
	}

	public int deleteMails(@NonNull QueryParamBuilder queryParamBuilder) {
		// Deletes whatever the caller's builder selects, outside any transaction, and returns the
		// number of rows deleted.
		return getDatabase().delete("Mail", queryParamBuilder.buildQueryParams(), queryParamBuilder.buildQueryValues());
	}

	public void deleteMails(int folderSN, @NonNull Set<String> senderAddressSet) {
		// An unsupported virtual folder logs and deletes nothing. An empty sender set commits an
		// empty transaction.
		String folderSelection = getFolderSelectionString(folderSN);
		if (folderSelection == null) {
			NLog.e("folder selection string is null");
			return;
		}

		getDatabase().beginTransaction();
		try {
			for (String senderAddress : senderAddressSet) {
				String sql = "DELETE FROM Mail"
					+ " WHERE " + folderSelection
					+ " AND fromAddress = " + "'" + String.valueOf(senderAddress).replace("'", "''") + "'";

				getDatabase().execSQL(sql);
			}
			getDatabase().setTransactionSuccessful();
		} finally {
			getDatabase().endTransaction();
		}

	}

	public void deleteAllTemporaryMails() {
		// Deletes rows whose temporary column is 1, in any folder.
		getDatabase().delete("Mail", "temporary = ?",
			new String[]{Integer.toString(1)});
	}

	public void deleteAttachment(int mailSN) {
		getDatabase().delete("Attachment",
			"mailSN = ?",
			new String[]{Integer.toString(mailSN)});
	}

	public void deleteNdriveAttachment(int mailSN) {
		getDatabase().delete("NDriveAttachment",
			"mailSN = ?",
			new String[]{Long.toString(mailSN)});
	}

	/**
	 * A real folder gives an inline condition, for example 7 gives "folderSN = 7". The total
	 * virtual folder gives the factory's selection. Any other virtual folder gives null, and each
	 * caller logs and returns without writing.
	 */
	private String getFolderSelectionString(int folderSN) {
		String folderSelection;
		if (FolderUtils.isVirtualFolder(folderSN)) {
			if (FolderUtils.isTotalFolder(folderSN)) {
				folderSelection = QueryParamBuilderFactory.getTotalFolderMailSelection();
			} else {
				NLog.w("Unsuppoerted folder SN : " + folderSN);
				folderSelection = null;
			}
		} else {
			folderSelection = "folderSN = " + folderSN;
		}
		return folderSelection;
	}

	/**
	 * Deletes the origin mail only while it is still in folder 3 (FOLDER_DRAFT). The result is 0
	 * rows when it has moved or is already gone.
	 */
	public void deleteOriginalDraftMailIfNeed(@NonNull MailBasicData sendingMail) {
		QueryParamBuilder paramBuilder = new QueryParamBuilder();
		// folder 3 (FOLDER_DRAFT) is the draft folder
		paramBuilder.addCompareQueryparam("folderSN",
			CompareQueryParam.CompareType.TYPE_EQUAL, Integer.toString(FolderUtils.FOLDER_DRAFT));

		// Both values are passed as strings and bound as query arguments.
		paramBuilder.addCompareQueryparam("mailSN",
			CompareQueryParam.CompareType.TYPE_EQUAL, Integer.toString(sendingMail.getOriginMailSN()));


		int rowAffected = getDatabase().delete("Mail",
			paramBuilder.buildQueryParams(),paramBuilder.buildQueryValues());
		// rowAffected is 0 when the original mail has left the draft folder or no longer exists,
		// and 1 when it was deleted.
		NLog.d("SendService", "deleteOriginalDraftMailIfNeed : mailSN : %1$d, originalMailSN : %2$d, rowAffected : %3$d",
			sendingMail.getMailSN(), sendingMail.getOriginMailSN(), rowAffected);

	}

	public String updateSendKey(String accountId, int mailSN) {
		ContentValues updateValues = new ContentValues();
		String toBytes = accountId + mailSN;
		// A name-based UUID built from accountId followed by mailSN, so the same pair always gives
		// the same key. For example, "acct" and 42 hash the bytes of "acct42". getBytes uses the
		// platform default charset.
		UUID uuid = UUID.nameUUIDFromBytes(toBytes.getBytes());
		updateValues.put("sendKey", uuid.toString());
		int update = getDatabase().update("Mail", updateValues, "mailSN = ?",
			new String[]{Integer.toString(mailSN)});
		// When no row has this mailSN, nothing is stored and null is returned instead of the key.
		if (update > 0) {
			return uuid.toString();
		}
		return null;
	}
}
