/*
 * Builds AppInfo descriptors from resource ids for other apps that the mail client points to. It
 * covers a fixed set of share targets, plus contacts, calendar and office entries whose ids depend
 * on the app type in the current configuration. Callers reach the one shared instance through
 * getInstance. Each getter returns a new AppInfo on every call, so nothing is cached and the
 * app-type check runs again each time. The app-type branches need ContextProvider initialized
 * first, or getApplication throws.
 */
package com.nhn.pwe.android.mail.core.provider;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.model.AppInfo;

public class AppInfoProvider {

    /**
     * Created eagerly when the class loads; the class keeps no state of its own, so the instance
     * only groups the getters.
     */
    private static AppInfoProvider instance = new AppInfoProvider();

    public static AppInfoProvider getInstance(){
        return instance;
    }

    /**
     * Same shape as the other share targets: two string ids, a drawable id, then two zeros.
     */
    public AppInfo getKakaoInfo() {

        return new AppInfo(R.string.kakao_packagename, R.string.profile_share_kakaotalk_popup,
            R.drawable.btn_kakaotalk, 0, 0);
    }

    public AppInfo getLineInfo() {

        return new AppInfo(R.string.line_packagename, R.string.profile_share_line_popup,
            R.drawable.btn_line_messenger, 0, 0);
    }

    public AppInfo getBandInfo() {

        return new AppInfo(R.string.band_packagename, R.string.profile_share_band_popup, R.drawable.btn_band, 0, 0);
    }

    public AppInfo getContactInfo() {

        // Branch order matters: the first matching type check wins, and any type that is neither
        // falls through to the final entry.
        if (ContextProvider.getApplication().getConfiguration().getAppType().isNaver()) {
            return new AppInfo(R.string.naver_contact_packagename, R.string.profile_share_naver_contacts_popup, 0,
                    0, 0);
        }else if(ContextProvider.getApplication().getConfiguration().getAppType().isNCS()){
            // Unlike the first branch, this one puts a string id in the fourth argument instead of
            // 0.
            return new AppInfo(R.string.ncs_contact_packagename, R.string.ncs_contact_appname, 0,
                    R.string.ncs_contact_installUrl, 0);
        }

        return new AppInfo(R.string.works_contact_packagename, R.string.works_contact_appname,
                0, 0, 0);
    }

    public AppInfo getCalendarInfo() {
        // All three branches here put a string id in the fifth argument, unlike the contacts and
        // office getters.
        if (ContextProvider.getApplication().getConfiguration().getAppType().isNaver()) {
            return new AppInfo(R.string.naver_calendar_packagename, R.string.naver_calendar_appname, 0,
                    0, R.string.naver_calendar_url_scheme);
        }else if (ContextProvider.getApplication().getConfiguration().getAppType().isNCS()) {
            return new AppInfo(R.string.ncs_calendar_packagename, R.string.ncs_calendar_appname, 0,
                    0, R.string.ncs_calendar_url_scheme);
        }

            return new AppInfo(R.string.works_calendar_packagename, R.string.works_calendar_appname, 0, 0,
                R.string.works_calendar_url_scheme);
    }

    public AppInfo getOfficeInfo() {
        if (ContextProvider.getApplication().getConfiguration().getAppType().isNaver()) {
            return new AppInfo(R.string.naver_office_packagename, R.string.naver_office_appname,
                0, 0, 0);
        }else if(ContextProvider.getApplication().getConfiguration().getAppType().isNCS()){
            // Only this branch and the matching contacts branch put a string id in the fourth
            // argument.
            return new AppInfo(R.string.ncs_office_packagename, R.string.ncs_office_appname, 0,
                R.string.ncs_office_installUrl, 0);
        }

        return new AppInfo(R.string.works_office_packagename, R.string.works_office_appname, 0, 0, 0);
    }

    public AppInfo getNaverAppInfo() {

        // Same argument shape as the share targets, but with no drawable id.
        return new AppInfo(R.string.naver_app_packagename, R.string.profile_share_naverapp_popup, 0, 0, 0);
    }

}
