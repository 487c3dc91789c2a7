/*
 * Plain event payloads for actions on all mail from one sender: a read-state change with its
 * target state, a delete carrying no data, and a move carrying the destination folder's serial
 * number.
 */
package com.nhn.pwe.android.mail.core.list.sender.item.front;

/**
 * 보내는 사람 별 메일 리스트 UI event
 */
public interface SenderMailListEvent {

    public class ChangeSenderReadStatusEvent {
        public boolean changeToRead;

        public ChangeSenderReadStatusEvent(boolean changeToRead) {
            this.changeToRead = changeToRead;
        }
    }

    public class DeleteSenderEvent {
    }

    public class MoveSenderEvent {
        public int destFolder;

        public MoveSenderEvent(int destFolder) {
            super();
            this.destFolder = destFolder;
        }

    }
}
