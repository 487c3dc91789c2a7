/*
 * Groups three event payloads, each holding only its mailSN: a mail deleted from a read page, and
 * a read-page drawer opened or closed.
 */
package com.nhn.pwe.android.mail.core.read.front;

public interface MailReadEvent {

    class ReadPageMailDeletedEvent {

        public int mailSN;

        public ReadPageMailDeletedEvent(int mailSN) {
            this.mailSN = mailSN;
        }
    }

    class ReadPageDrawerOpened {

        public int mailSN;

        public ReadPageDrawerOpened(int mailSN) {
            this.mailSN = mailSN;
        }
    }

    class ReadPageDrawerClosed {

        public final int mailSN;

        public ReadPageDrawerClosed(int mailSN) {
            this.mailSN = mailSN;
        }
    }
}
