/*
 * Undo action: a log label, the reversing work and an outcome callback.
 */
package com.nhn.pwe.android.mail.core.common.service.undo;

public interface Reversible {

    String describeReversible();

    boolean reverseInBackground();

    void postReverseResult(boolean reverseSuccess);
}
