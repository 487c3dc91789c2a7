package com.nhn.pwe.android.mail.core.list.conversation.group.front;

import com.nhn.pwe.android.mail.core.list.mail.model.MailID;

import java.util.HashSet;
import java.util.Set;

/**
 * Events of the conversation list, carrying thread ids. Classes nested in an interface are
 * implicitly public and static. A single id gets a new one-element set; a given set is kept as is.
 */
public interface ConversationGroupEvent {

    class ChangeConversationReadStatusEvent {
        public Set<String> checkedIdSet;
        public boolean changeToRead;

        public ChangeConversationReadStatusEvent(String threadId, boolean changeToRead) {
            this.checkedIdSet = new HashSet<String>(1);
            this.checkedIdSet.add(threadId);
            this.changeToRead = changeToRead;
        }

        public ChangeConversationReadStatusEvent(Set<String> checkedIdSet, boolean changeToRead) {
            this.checkedIdSet = checkedIdSet;
            this.changeToRead = changeToRead;
        }
    }

    class FlagConversationListEvent {
        public Set<String> checkedIdSet;
        public boolean changeToFlagged;
    }

    class MoveConversationListEvent {
        public Set<String> checkedMailSet;
        public int destFolder;
        public boolean continually;

        public MoveConversationListEvent(Set<String> checkedMailSet, int destFolder, boolean continually) {
            this.checkedMailSet = checkedMailSet;
            this.destFolder = destFolder;
            this.continually = continually;
        }
    }

    class DeleteConversationListEvent {
        public Set<String> checkedMailSet;

        public DeleteConversationListEvent(String threadId) {
            this.checkedMailSet = new HashSet<String>(1);
            this.checkedMailSet.add(threadId);
        }

        public DeleteConversationListEvent(Set<String> checkedMailSet) {
            this.checkedMailSet = checkedMailSet;
        }
    }

    class SpamReportConversationEvent {
        public Set<MailID> checkedIDSet;
        public boolean changeToSpammed;

        public SpamReportConversationEvent(Set<MailID> checkedIDSet, boolean changeToSpammed) {
            this.checkedIDSet = checkedIDSet;
            this.changeToSpammed = changeToSpammed;
        }
    }
}
