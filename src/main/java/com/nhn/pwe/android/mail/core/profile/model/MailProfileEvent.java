/*
 * Groups two event payloads that are set in their constructors and only read afterwards. One
 * carries a notification type with the list of folder ids it applies to, and the other carries an
 * address with an importance flag.
 */
package com.nhn.pwe.android.mail.core.profile.model;

import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.setting.model.NotificationType;

import java.util.List;

public interface MailProfileEvent {
    class SetNotificaionType {
        private NotificationType notiType;
        private List<Integer> notiFolderList;

        public SetNotificaionType(NotificationType notiType, List<Integer> notiFolderList) {
            this.notiType = notiType;
            this.notiFolderList = notiFolderList;
        }

        public NotificationType getNotiType() {
            return notiType;
        }

        /**
         * Returns the same list the constructor received, not a copy, so any later change the
         * sender makes shows up here.
         */
        public List<Integer> getNotiFolderList() {
            return notiFolderList;
        }
    }

    class SetImportContactEvent {
        private Address address;
        private boolean isImportant;

        public SetImportContactEvent(Address address, boolean isImportant) {
            this.address = address;
            this.isImportant = isImportant;
        }

        public Address getAddress() {
            return address;
        }

        public boolean getImportant() {
            return isImportant;
        }
    }
}
