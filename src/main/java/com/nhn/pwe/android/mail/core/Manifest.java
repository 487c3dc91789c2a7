/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.nhn.pwe.android.mail.core;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.nhn.works.android.mail.permission.C2D_MESSAGE";
    }
}
