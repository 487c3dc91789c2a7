/*
 * Lazily creates one process-wide NoScaleDriveTumbnailService through a holder class that the JVM
 * initializes on the first getDriveThumbnailService call.
 */
package com.nhn.pwe.android.mail.core.common.attach;

import com.nhn.pwe.android.mail.core.folder.service.DriveThumbnailSerivce;

public class DriveThumbnailServiceProvider {
    public static final DriveThumbnailSerivce getDriveThumbnailService() {
        return DriveThumbnailSerivceHolder.INSTANCE;
    }

    private static class DriveThumbnailSerivceHolder {
        private static final DriveThumbnailSerivce INSTANCE = new NoScaleDriveTumbnailService();
    }
}
