/*
 * Callbacks for a deleted mail and for a drawer opening or closing, each given a mailSN; EMPTY
 * implements all three as no-ops.
 */
package com.nhn.pwe.android.mail.core.read.front;

public interface MailReadContainerInterface {

    void deletePageOfMail(int mailSN);

    void onDrawerOpened(int mailSN);

    void onDrawerClosed(int mailSn);

    MailReadContainerInterface EMPTY = new MailReadContainerInterface() {

        public void deletePageOfMail(int mailSN) {
        }

        public void onDrawerOpened(int mailSN) {
        }

        public void onDrawerClosed(int mailSn) {
        }
    };
}
