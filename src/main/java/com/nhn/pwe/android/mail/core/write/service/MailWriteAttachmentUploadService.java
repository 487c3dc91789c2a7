/*
 * Uploads a mail's attachments in one pass that shares a single sorted copy of the attachment
 * list. uploadAttachmentFiles sorts the copy and, when any big-file or NDrive item exists, fetches
 * a server address and session ID. It numbers every item through orderIndexOfAttachmentModelList,
 * then uploads each item according to its type. Last, it compares the remote list against the
 * local filenames to find deletions. The big-file store field is built during a call from the
 * fetched address and is used later in that same call.
 */
package com.nhn.pwe.android.mail.core.write.service;

import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.common.model.AttachmentType;
import com.nhn.pwe.android.mail.core.common.model.NdriveAttachmentModel;
import com.nhn.pwe.android.mail.core.common.service.http.RestAdapterProvider;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.read.model.MailExtensionData;
import com.nhn.pwe.android.mail.core.write.model.BigFileServerAddressModel;
import com.nhn.pwe.android.mail.core.write.model.BigFileSessionIdModel;
import com.nhn.pwe.android.mail.core.write.model.MailWriteInfoModel;
import com.nhn.pwe.android.mail.core.write.model.RemoteAttachmentModel;
import com.nhn.pwe.android.mail.core.write.store.MailWriteBigFileRemoteStore;
import com.nhn.pwe.android.mail.core.write.store.MailWriteBigFileRemoteStoreInterface;
import com.nhn.pwe.android.mail.core.write.store.MailWriteBigFileServerInfoRemoteStore;
import com.nhn.pwe.android.mail.core.write.store.MailWriteRemoteStore;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit.RestAdapter;

/**
 * Uploads a mail's new attachments, then deletes the server-side attachments in the remote list
 * that the mail no longer keeps.
 * Big-file and NDrive items go through a separate store, which is bound to a server address
 * fetched first.
 */
public class MailWriteAttachmentUploadService {

	private final MailWriteRemoteStore mailWriteRemoteStore;
	private final MailWriteBigFileServerInfoRemoteStore mailWriteBigFileServerInfoRemoteStore;
	/**
	 * Assigned in uploadAttachmentFiles only when a big-file or NDrive item is present, and null
	 * until then; the upload loop reaches it only for those two types.
	 */
	private MailWriteBigFileRemoteStore mailWriteBigFileRemoteStore = null;

	/**
	 * Orders attachments by ascending AttachmentType value and returns 0 for equal values. Because
	 * Collections.sort is stable, items of the same type keep their original relative order.
	 */
	private Comparator<AttachmentModel> comparator = new Comparator<AttachmentModel>() {
		@Override
		public int compare(AttachmentModel lhs, AttachmentModel rhs) {
			return lhs.getAttachmentType().getValue() > rhs.getAttachmentType().getValue() ? 1 :
					(lhs.getAttachmentType().getValue() < rhs.getAttachmentType().getValue() ? -1 : 0);
		}
	};

	public MailWriteAttachmentUploadService(MailWriteRemoteStore mailWriteRemoteStore, MailWriteBigFileServerInfoRemoteStore mailWriteBigFileServerInfoRemoteStore) {
		this.mailWriteRemoteStore = mailWriteRemoteStore;
		this.mailWriteBigFileServerInfoRemoteStore = mailWriteBigFileServerInfoRemoteStore;
	}

	/**
	 * Stops at the first failure. A failed address or session lookup or normal upload returns
	 * RESULT_FAIL_UPLOAD_ATTACHMENT, and a failed delete returns RESULT_FAIL_SERVER_ERROR.
	 */
	public MailResultCode uploadAttachmentFiles(MailWriteInfoModel mailWriteInfoModel, MailExtensionData mailExtensionData) throws MailException {

		List<RemoteAttachmentModel> remoteAttchmentInfoList = mailWriteInfoModel.getMailWriteBodyData().getRemoteAttachmentModelList();
		String attachId = mailWriteInfoModel.getMailWriteBodyData().getAttachId();
		boolean hasBigFile = false;
		int nextAttachSN = 1;
		//기존의 파일중 가장 넘버가 큰 것에 +1 한다.
		if (!Utils.isEmpty(remoteAttchmentInfoList)) {
			// Takes the last remote entry rather than searching all of them. If its real index is
			// 3, new normal attachments start numbering at 4.
			RemoteAttachmentModel attachSN = remoteAttchmentInfoList.get(remoteAttchmentInfoList.size() - 1);
			nextAttachSN = attachSN.getRealIndex() + 1;
		}


		List<AttachmentModel> sourceAttachmentModelList = mailExtensionData.getAttachmentModelList();
		// Sorting a copy leaves the order of the list held by mailExtensionData unchanged.
		// Arrays.asList over a new array gives a list of exactly the source size, which
		// Collections.copy requires. The elements themselves are shared, so the index setters
		// called later change the models in mailExtensionData.
		List<AttachmentModel> attachmentModelList = Arrays.asList(new AttachmentModel[sourceAttachmentModelList.size()]);
		Collections.copy(attachmentModelList, sourceAttachmentModelList);
		Collections.sort(attachmentModelList, comparator);

		for (AttachmentModel attachmentModel : attachmentModelList) {
			if (attachmentModel.getAttachmentType() == AttachmentType.TYPE_BIG_FILE ||
					attachmentModel.getAttachmentType() == AttachmentType.TYPE_NDRIVE) {
				hasBigFile = true;
				break;
			}
		}

		// Stays null when no big-file or NDrive item exists, since only those uploads pass it on.
		String sessionId = null;
		if (hasBigFile) {
			BigFileServerAddressModel bigFileServerAddressModel = mailWriteBigFileServerInfoRemoteStore.getBigFileServerAddress();
			if (!bigFileServerAddressModel.isSuccess()) {
				return MailResultCode.RESULT_FAIL_UPLOAD_ATTACHMENT;
			}
			BigFileSessionIdModel sessionIdModel = getSessionIdModel();
			if (!sessionIdModel.isSuccess()) {
				return MailResultCode.RESULT_FAIL_UPLOAD_ATTACHMENT;
			}
			sessionId = sessionIdModel.getSessionId();
			// The fetched address is used without a scheme, so https is prefixed before a store is
			// bound to it.
			final String serverAddress = "https://" + bigFileServerAddressModel.getServerAddress();
			mailWriteBigFileRemoteStore = getBigFileRemoteStore(serverAddress);
		}

		// Runs before the upload loop, so ordinary and real indexes are already set on every model
		// handed to the stores.
		orderIndexOfAttachmentModelList(attachmentModelList, remoteAttchmentInfoList, nextAttachSN);

		for (AttachmentModel attachmentModel : attachmentModelList) {
			if (attachmentModel.getAttachmentType() == AttachmentType.TYPE_NORMAL) {
				// Normal items with an empty file URI are neither uploaded nor treated as
				// failures.
				if (!StringUtils.isEmpty(attachmentModel.getFileUri())) {
					if (!mailWriteRemoteStore.uploadNormalAttachment(attachmentModel, attachId).isSuccess()) {
						return attachmentModel.getAttachmentType() == AttachmentType.TYPE_BIG_FILE ?
								MailResultCode.RESULT_FAIL_BIGFILE_SEND_LIMIT_OVER :
								MailResultCode.RESULT_FAIL_UPLOAD_ATTACHMENT;
					}
				}
			} else if (attachmentModel.getAttachmentType() == AttachmentType.TYPE_BIG_FILE) {
				if (!StringUtils.isEmpty(attachmentModel.getFileUri())) {
					mailWriteBigFileRemoteStore.uploadBigFileAttachment(attachmentModel, sessionId);
				}
			} else if (attachmentModel.getAttachmentType() == AttachmentType.TYPE_NDRIVE) {
				NdriveAttachmentModel ndriveAttachmentModel = (NdriveAttachmentModel) attachmentModel;
				mailWriteBigFileRemoteStore.uploadNdriveFilaAttachment(ndriveAttachmentModel, sessionId);
			}
		}

		// Deletes each remote attachment whose name matches no normal attachment's filename;
		// big-file and NDrive items are ignored in the match. For example, with remote a and b and
		// local normal b, only a is deleted.
		if (!Utils.isEmpty(remoteAttchmentInfoList)) {
			remoteLoop:
			for (RemoteAttachmentModel remoteAttachmentModel : remoteAttchmentInfoList) {
				for (AttachmentModel attachmentModel : attachmentModelList) {
					if (attachmentModel.getAttachmentType() == AttachmentType.TYPE_BIG_FILE ||
							attachmentModel.getAttachmentType() == AttachmentType.TYPE_NDRIVE) {
						continue;
					}
					if (StringUtils.equals(remoteAttachmentModel.getName(), attachmentModel.getFilename())) {
						continue remoteLoop;
					}
				}
				if (!mailWriteRemoteStore.deleteAttachmentFile(remoteAttachmentModel, attachId).isSuccess()) {
					return MailResultCode.RESULT_FAIL_SERVER_ERROR;
				}
			}
		}

		return MailResultCode.RESULT_SUCCESS;
	}

	/**
	 * Returns the store's session model unchanged; uploadAttachmentFiles checks its success flag
	 * before reading the session ID.
	 */
	public BigFileSessionIdModel getSessionIdModel() throws MailException {
		BigFileSessionIdModel model = mailWriteBigFileServerInfoRemoteStore.getBigFileSessionID();
		return model;

	}

	/**
	 * Gives every item a 1-based ordinary index in sorted order, big-file and NDrive items
	 * included. A normal item reuses the real index of a same-named remote attachment, and any
	 * item whose real index is still 0 takes nextAttachSN, which then increments. For example,
	 * with remote a=1 and b=2, nextAttachSN 3 and local normal b and c, b gets 2 and c gets 3.
	 */
	private void orderIndexOfAttachmentModelList(List<AttachmentModel> attachmentModelList, List<RemoteAttachmentModel> remoteAttchmentInfoList, int nextAttachSN) {
		if (attachmentModelList != null) {

			int ordinaryIndex = 1;
			for (AttachmentModel attachmentModel : attachmentModelList) {
				attachmentModel.setOrdinaryIndex(ordinaryIndex++);

				if (attachmentModel.getAttachmentType() == AttachmentType.TYPE_BIG_FILE) {
					continue;
				} else if (attachmentModel.getAttachmentType() == AttachmentType.TYPE_NDRIVE) {
					continue;
				}
				if (remoteAttchmentInfoList != null) {
					for (RemoteAttachmentModel remoteAttachmentData : remoteAttchmentInfoList) {
						if (StringUtils.equals(remoteAttachmentData.getName(), attachmentModel.getFilename())) {
							attachmentModel.setRealIndex(remoteAttachmentData.getRealIndex());
							break;
						}
					}
				}
				if (attachmentModel.getRealIndex() == 0) {
					attachmentModel.setRealIndex(nextAttachSN++);
				}
			}
		}
	}

	/**
	 * Builds a Retrofit REST adapter for the given address and wraps the generated interface in a
	 * new store on every call.
	 */
	private MailWriteBigFileRemoteStore getBigFileRemoteStore(String serverAddress) {
		RestAdapter adapter = RestAdapterProvider.getRestAdapterProvider().getBigFileRestAdapter(serverAddress);
		MailWriteBigFileRemoteStoreInterface mailWriteBigFileRemoteStore;
		mailWriteBigFileRemoteStore = adapter.create(MailWriteBigFileRemoteStoreInterface.class);
		return new MailWriteBigFileRemoteStore(mailWriteBigFileRemoteStore);
	}
}
