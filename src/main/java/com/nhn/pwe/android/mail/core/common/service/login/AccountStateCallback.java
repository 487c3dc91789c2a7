/*
 * Receives the outcome of login account setup. `EMPTY` ignores every event, and `asyncLogout` uses
 * it for that reason.
 */
package com.nhn.pwe.android.mail.core.common.service.login;

public interface AccountStateCallback {

    public static final AccountStateCallback EMPTY = new AccountStateCallback() {
        @Override
        public void onAccountStateChageSuccessed() {
        }

        @Override
        public void onAccountStateChageFailed() {
        }

        @Override
        public void onAccountRemoved() {
        }

        @Override
        public void onAccountNotPermitted() {
        }
    };

    public void onAccountStateChageSuccessed();
    public void onAccountStateChageFailed();
    public void onAccountRemoved();
    public void onAccountNotPermitted();

}
