/*
 * Tests values of S; NullPredicate matches only null.
 */
package com.nhn.pwe.android.mail.core.common.utils;

public interface Predicate<S> {
    boolean isTarget(S s);

    class NullPredicate<S> implements Predicate<S> {
        @Override
        public boolean isTarget(S s) {
            return s == null;
        }
    }
}
