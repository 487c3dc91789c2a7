/*
 * Specializes DriveAppDelegator for one drive app. The constructor reads its scheme prefix, scheme
 * version, package name, install URL and dialog texts from string resources once, and the getters
 * return those cached strings. Upload and file-selection URIs are the scheme prefix joined to the
 * uploadPath and selectAttachFilesPath inherited from the base class. Attachment URLs are
 * formatted on each call from a resource template. The user id is WELogin's numeric user id as a
 * decimal string.
 */
package com.nhn.pwe.android.mail.core.common.attach;

import android.support.v4.app.Fragment;

import com.nhn.android.welogin.WELogin;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.service.login.AccountService;

public class WorksDriveAppDelegator extends DriveAppDelegator {

    private final String scheme;
    private final String uploadUri;
    private final String selectAttachFilesUri;
    private final String schemeVersion;

    private final String driveAppPackgeName;
    private final String driveAppInstallUrl;
    private final String driveAppTitle;
    private final String driveAppMessage;

    public WorksDriveAppDelegator(Fragment fragment, AccountService accountService) {
        super(fragment, accountService);
        scheme = fragment.getResources().getString(R.string.worksdrive_scheme_prefix);
        // uploadPath and selectAttachFilesPath are read from the base class after super(...)
        // returns, so they must be set by then. The joined URIs are fixed for the life of this
        // object.
        uploadUri = scheme + uploadPath;
        selectAttachFilesUri = scheme + selectAttachFilesPath;
        schemeVersion = fragment.getString(R.string.ncsdrive_scheme_version);

        driveAppPackgeName = fragment.getString(R.string.worksdrive_packagename);
        driveAppInstallUrl = fragment.getString(R.string.worksdrive_installurl);
        driveAppTitle = fragment.getString(R.string.read_attach_worksdrive_popup);
        driveAppMessage = fragment.getString(R.string.read_attach_worksdrive_install_popup);
    }

    @Override
    public String getDriveAppPackageName() {
        return driveAppPackgeName;
    }

    @Override
    public String getDriveInstallUrl() {
        return driveAppInstallUrl;
    }

    @Override
    public String getDriveAppTitle() {
        return driveAppTitle;
    }

    @Override
    public String getDriveAppMessage() {
        return driveAppMessage;
    }

    @Override
    protected String createUriToUplaod() {
        return uploadUri;
    }

    @Override
    protected String createUriToSelectFiles() {
        return selectAttachFilesUri;
    }

    @Override
    protected String createAttachFileUri(int mailSN, int attachIndex) {
        // The template receives the domain name, mail serial number and attachment index in that
        // order. The domain is read from WELogin at call time rather than cached like the other
        // strings.
        return fragment.getString(R.string.worksdrive_attahcment_url_template,
                                  WELogin.getDomainName(),
                                  mailSN,
                                  attachIndex);
    }

    @Override
    public String getUserId() {
        return Long.toString(WELogin.getUserIdNo());
    }

    @Override
    protected String getSchemeVersion() {
        return this.schemeVersion;
    }

}
