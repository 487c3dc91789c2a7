// Stand-in for the notice SDK's NaverNoticeData: an update notice of the notice server.
package com.nhn.android.navernotice;

public class NaverNoticeData {

    private final String updateVersion;
    private final String updateVersionName;
    private final String linkURL;
    private final String required;

    public NaverNoticeData(String updateVersion, String updateVersionName, String linkURL, String required) {
        this.updateVersion = updateVersion;
        this.updateVersionName = updateVersionName;
        this.linkURL = linkURL;
        this.required = required;
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    public String getUpdateVersionName() {
        return updateVersionName;
    }

    public String getLinkURL() {
        return linkURL;
    }

    /**
     * "Y" when the update must be installed.
     */
    public String getRequired() {
        return required;
    }
}
