/*
 * Event payloads the conversation list container posts for whole-thread actions: deleting the
 * thread, marking its mails read, or moving it to a chosen folder serial number.
 */
package com.nhn.pwe.android.mail.core.list.conversation.item.front;

public interface ConversationItemEvent {
    class DeleteThreadEvent {

        public DeleteThreadEvent() {

        }
    }

    class ChangeThreadReadStatusEvent {
        public boolean changeToRead;

        public ChangeThreadReadStatusEvent(boolean changeToRead) {
            this.changeToRead = changeToRead;
        }

    }

    class MoveThreadEvent {
        public int destFolder;

        public MoveThreadEvent(int destFolder) {
            this.destFolder = destFolder;
        }
    }

}
