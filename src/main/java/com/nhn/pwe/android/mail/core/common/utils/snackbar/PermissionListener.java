/*
 * Callback contract with one method for the allowed outcome and one for the denied outcome.
 */
package com.nhn.pwe.android.mail.core.common.utils.snackbar;

public interface PermissionListener {
    void onAllow();

    void onDeny();
    
}
