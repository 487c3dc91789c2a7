/*
 * Declares the callbacks a mail-compose screen receives: loaded basic and extension data for a
 * write type, send and save outcomes, contact autocomplete results, attachment thumbnails, waiting
 * attachments, attachment download progress and downloaded sticker bitmaps. It also lets a
 * MailWriteModelChangeListener be registered, so one implementation both takes results in and
 * hands user edits out. EMPTY supplies a do-nothing implementation.
 */
package com.nhn.pwe.android.mail.core.write.front;

import android.graphics.Bitmap;

import com.nhn.pwe.android.common.stickermodule.Sticker;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.read.model.MailExtensionData;
import com.nhn.pwe.android.mail.core.write.service.WriteType;

import java.util.List;

public interface MailWriteContainerInterface {
    /**
     * Each method here has an empty body, so EMPTY can be held wherever an implementation is
     * required and any callback it gets is dropped with no effect; it keeps no state, so one
     * shared instance serves every holder.
     */
    MailWriteContainerInterface EMPTY = new MailWriteContainerInterface() {
        @Override
        public void onMailBasicDataLoaded(WriteType writeType, MailBasicData mailBasicData) {
        }

        @Override
        public void onMailExtensionDataLoaded(MailResultCode resultCode, WriteType writeType,
                boolean mailReferResult, MailExtensionData mailExtensionData) {
        }

        @Override
        public void onMailExtensionDataLoadFailed(MailResultCode resultCode, WriteType writeType,
                boolean mailReferResult, MailExtensionData resultMailReferenceData) {
        }

        @Override
        public void onMailWriteSendDone() {
        }

        @Override
        public void onMailWriteSendFail(MailResultCode resultCode) {
        }

        @Override
        public void onMailWriteSaveDone() {
        }

        @Override
        public void onMailWriteSaveFail() {
        }

        @Override
        public void onAutoCompleteContactSearched(Object tag, String keyword, List<Address> items) {
        }

        @Override
        public void onAutoCompleteContactSearchFailed(MailResultCode resultCode) {
        }

        @Override
        public void setMailWriteModelChangeListener(MailWriteModelChangeListener mailWriteModelChangeListener) {
        }

        @Override
        public void onAttachmentThumbnailLoaded() {
        }

        @Override
        public void onAttachmentThumbnailNotExist(int attachSN) {

        }

        @Override
        public void onStickerDownloaded(Sticker s, int catId, int stickerIndex, Bitmap sticker) {

        }

        @Override
        public void onAttachWaitingLoaded(List<? extends AttachmentModel> attachmentModelList) {

        }

        @Override
        public void onAttachWaitingListAdded(int index, String fileName) {

        }

        @Override
        public void onAttachDownloadStarted(int mailSN, String localPath) {

        }

        @Override
        public void onAttachDownloadInProgress(int mailSN, String localPath, int progress) {

        }

        @Override
        public void onAttachDownloadFinished(int mailSN, String localPath, int errorCode, boolean isDuplicate) {

        }

    };

    /**
     * Takes the basic mail data together with the write type it was loaded for.
     */
    void onMailBasicDataLoaded(WriteType writeType, MailBasicData mailBasicData);

    /**
     * Success path of the extension data load; the result code, the write type and the
     * mailReferResult flag arrive with the data, the same inputs the failure callback below
     * receives.
     */
    void onMailExtensionDataLoaded(MailResultCode resultCode, WriteType writeType, boolean mailReferResult,
            MailExtensionData mailExtensionData);

    void onMailExtensionDataLoadFailed(
            MailResultCode resultCode, WriteType writeType, boolean mailReferResult,
            MailExtensionData resultMailReferenceData);

    /**
     * Send and save each report success and failure separately; only a send failure carries a
     * MailResultCode.
     */
    void onMailWriteSendDone();

    void onMailWriteSendFail(MailResultCode resultCode);

    void onMailWriteSaveDone();

    void onMailWriteSaveFail();

    /**
     * The tag and keyword come back with the matches, so a result can be matched against the
     * request that carried the same pair, as MailAutoCompleteAddressEvent does.
     */
    void onAutoCompleteContactSearched(Object tag, String keyword, List<Address> items);

    void onAutoCompleteContactSearchFailed(MailResultCode valueOf);

    /**
     * Registers the listener that receives subject, address, body and attachment list changes.
     */
    void setMailWriteModelChangeListener(MailWriteModelChangeListener mailWriteModelChangeListener);

    void onAttachmentThumbnailLoaded();

    /**
     * Names by attachSN the attachment that has no thumbnail, while the loaded callback above
     * carries no identifier.
     */
    void onAttachmentThumbnailNotExist(int attachSN);

    /**
     * Carries back the same sticker, category id and index that a StickerImageEvent holds, plus
     * the downloaded Bitmap.
     */
    void onStickerDownloaded(Sticker s, int catId, int stickerIndex, Bitmap sticker);

    void onAttachWaitingLoaded(List<? extends AttachmentModel> attachmentModelList);

    void onAttachWaitingListAdded(int index, String fileName);

    /**
     * Download lifecycle for a mail's attachment, keyed by mailSN and file name: started, then
     * progress updates, then finished with a result code and a flag.
     */
    void onAttachDownloadStarted(int mailSN, String fileName);

    void onAttachDownloadInProgress(int mailSN, String fileName, int progress);

    void onAttachDownloadFinished(int mailSN, String fileName, int resultCode, boolean isCanceled);

}
