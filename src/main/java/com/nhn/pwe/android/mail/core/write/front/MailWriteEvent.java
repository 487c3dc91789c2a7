/*
 * Groups the plain event objects passed around the compose screen; each class only carries the
 * values needed to request an action such as sending, saving as draft, reloading a mail,
 * autocompleting a recipient, fetching a sticker image, downloading attachments, or opening and
 * closing the attachment drawer.
 */
package com.nhn.pwe.android.mail.core.write.front;

import com.nhn.pwe.android.common.stickermodule.Sticker;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;

import java.util.List;

public interface MailWriteEvent {
    class SendEvent {
        /**
         * Fixed at construction; SendEvent and SaveAsDraftEvent hold the same single flag and
         * differ only by type.
         */
        private final boolean isSendToMe;

        public SendEvent(boolean isSendToMe) {
            this.isSendToMe = isSendToMe;
        }

        public boolean isSendToMe() {
            return isSendToMe;
        }
    }

    class SaveAsDraftEvent {
        private final boolean isSendToMe;

        public SaveAsDraftEvent(boolean isSendToMe) {
            this.isSendToMe = isSendToMe;
        }

        public boolean isSendToMe() {
            return isSendToMe;
        }
    }

    class ReloadEvent {
        private final int mailSN;

        public ReloadEvent(int mailSN) {
            this.mailSN = mailSN;
        }

        public int getMailSN() {
            return mailSN;
        }
    }

    /**
     * 메일 수신자 자동완성 Event
     */
    class MailAutoCompleteAddressEvent {
        /**
         * Unlike the other events, these fields are public and not final, so they can be changed
         * after construction.
         */
        public Object tag;
        public String keyword;

        public MailAutoCompleteAddressEvent(Object tag, String keyword) {
            this.tag = tag;
            this.keyword = keyword;
        }
    }

    class StickerImageEvent {
        private final Sticker sticker;// 스티커 디테일 정보(개별 스티커들에 대한 디테일 정보)
        private final int catId; // 스티커 카테고리 Id
        /**
         * Filled from the stickerIndex constructor argument and read back through getStickerIdex.
         */
        private final int stickerIdex; // 클릭된 스티커의 인덱스

        public StickerImageEvent(Sticker sticker, int catId, int stickerIndex) {
            this.sticker = sticker;
            this.catId = catId;
            this.stickerIdex = stickerIndex;
        }

        public Sticker getSticker() {
            return sticker;
        }

        public int getCatId() {
            return catId;
        }

        public int getStickerIdex() {
            return stickerIdex;
        }
    }

    class MailWriteAttachmentDownEvent{
        public int mailSN;
        /**
         * The list reference is stored as passed, so later changes the caller makes to that list
         * show through this event.
         */
        public List<AttachmentModel> attachList;
        public boolean isDownloadedOpen;

        public MailWriteAttachmentDownEvent(int mailSN, List<AttachmentModel> attachList, boolean isDownloadedOpen){
            this.mailSN = mailSN;
            this.attachList = attachList;
            this.isDownloadedOpen = isDownloadedOpen;
        }
    }

    /**
     * Both drawer events have no fields; the class alone says which action is wanted.
     */
    class BindAndOpenAttachDrawerEvent {
    }

    class UnBindAttachDrawerEvent {
    }
}
