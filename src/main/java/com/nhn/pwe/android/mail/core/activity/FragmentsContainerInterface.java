/*
 * Defines the calls a fragment container answers. These cover account and network state notices
 * and folder changes. They also cover requests to open read, write, search, list, setting and
 * picker screens, and to open or share a file. FragmentsEvent carries matching payloads for most
 * of these requests. EMPTY implements every method as a no-op, so a holder can keep a non-null
 * reference and have calls dropped silently.
 */
package com.nhn.pwe.android.mail.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.profile.model.DlProfile;
import com.nhn.pwe.android.mail.core.setting.front.MailSettingMode;
import com.nhn.pwe.android.mail.core.write.service.WriteType;

import java.util.List;

public interface FragmentsContainerInterface {

    /**
     * Account outcomes arrive as separate argument-free calls rather than one status value.
     * AccountAuthenticatedEvent, AccountUnauthenticatedEvent and AccountMismatchedEvent in
     * FragmentsEvent likewise carry no data.
     */
    void accountAuthenticated();
    void accountUnauthenticated();
    void accountNotPermitted();
    void accountMismatched();

    void onAccountChanging() ;

    void networkStateChanged(boolean connected);
    void changeActiveFolder(Folder activeFolder);
    void notAppropriateFolder(Folder folder);
    void activeFolderDataChanged(Folder folder);

    /**
     * readPosition indexes into readMailList. OpenReadFragmentEvent carries the same four values,
     * and its single-mail form uses a one-element list with position 0.
     */
    void openReadFragment(List<Integer> readMailList, int readPosition,
                          boolean blockOperation, int autoOpenAttachDrawerMailSN);
    void openSearchFragment();
    void openSpecificListFragment(String name, String address);
    void openSpecificSearchedListFragment(String name, String address);
    /**
     * Two overloads open the write screen, one from a WriteType and mailSn and one from an Intent.
     * They match OpenWriteFragmentEvent and OpenWriteFragmentFromIntentEvent.
     */
    void openWriteFragment(WriteType writeType, int mailSn);
    void openWriteFragment(Intent intent);

    /**
     * All four picker requests share one shape: requestCode and requestData are passed along with
     * callbackableFragment. OpenCommonPickerEvent holds the same three plus a picker type, but its
     * constructor takes pickerType before requestCode.
     */
    void openFolderPicker(int requestCode, Bundle requestData, Fragment callbackableFragment);
    void openGalleryPicker(int requestCode, Bundle requestData, Fragment callbackableFragment);
    void openGalleryFolderPicker(int requestCode, Bundle requestData, Fragment callbackableFragment);
    void openFilePicker(int requestCode, Bundle requestData, Fragment callbackableFragment);

    public void showProfileDialog(Address address, boolean writeOpenable);
    public void showDlProfileDialog(Address dlAddress, List<DlProfile> dlProfileList, boolean writeOpenable);

    void openReadStatusListFragment();
    void openReadStatusDetailFragment(MailBasicData mailData);

    void onTaskBroughtToForeground();
    void openListFragment();
    void openConversationItemFragment(int threadSN, String threadId);
    /**
     * isLandscape corresponds to OpenSettingFragmentEvent.landscapeMode.
     */
    void openSettingFragment(MailSettingMode mode, boolean isLandscape);
    /**
     * isForceStart is false when OpenContentEvent is built from the path alone.
     */
    void openContent(String filePath, boolean isForceStart);
    void shareContent(String filePath);
    void showCurrentListMode();

    void removeRightContainer();

    void openLoginInfo();

    /**
     * Every method body is empty, so calls on EMPTY return at once with no effect. Any method
     * added to the interface must also be added here, or this anonymous class no longer compiles.
     */
    FragmentsContainerInterface EMPTY = new FragmentsContainerInterface() {

        @Override
        public void accountAuthenticated() {
        }

        @Override
        public void accountUnauthenticated() {
        }

        @Override
        public void accountNotPermitted() {
        }

        @Override
        public void accountMismatched() {
        }

        @Override
        public void onAccountChanging() {
        }

        @Override
        public void networkStateChanged(boolean connected) {
        }

        @Override
        public void changeActiveFolder(Folder activeFolder) {
        }

        @Override
        public void notAppropriateFolder(Folder folder) {
        }

        @Override
        public void activeFolderDataChanged(Folder folder) {
        }

        @Override
        public void openReadFragment(List<Integer> readMailList, int readPosition,
                                     boolean blockOperation, int autoOpenAttachDrawerMailSN) {
        }

        @Override
        public void openSearchFragment() {
        }

        @Override
        public void openSpecificListFragment(String name, String address) {
        }

        @Override
        public void openSpecificSearchedListFragment(String name, String address) {
        }

        @Override
        public void openWriteFragment(WriteType writeType, int mailSn) {
        }

        @Override
        public void openWriteFragment(Intent intent) {
        }

        @Override
        public void openFolderPicker(int requestCode, Bundle requestData, Fragment callbackableFragment) {
        }

        @Override
        public void openGalleryPicker(int requestCode, Bundle requestData, Fragment callbackableFragment) {
        }

        @Override
        public void openGalleryFolderPicker(int requestCode, Bundle requestData, Fragment callbackableFragment) {
        }

        @Override
        public void openFilePicker(int requestCode, Bundle requestData, Fragment callbackableFragment) {
        }

        @Override
        public void showProfileDialog(Address address, boolean writeOpenable) {
        }

        @Override
        public void showDlProfileDialog(Address dlAddress, List<DlProfile> dlProfileList, boolean writeOpenable) {
        }

        @Override
        public void openReadStatusListFragment() {
        }

        @Override
        public void openReadStatusDetailFragment(MailBasicData mailData) {
        }

        @Override
        public void onTaskBroughtToForeground() {
        }

        @Override
        public void openListFragment() {
        }

        @Override
        public void openConversationItemFragment(int threadSN, String threadId) {
        }

        @Override
        public void openSettingFragment(MailSettingMode mode, boolean isLandscape) {
        }

        @Override
        public void openContent(String filePath, boolean isForceStart) {
        }

        @Override
        public void shareContent(String filePath) {
        }

        @Override
        public void showCurrentListMode() {
        }

        @Override
        public void removeRightContainer() {
        }

        @Override
        public void openLoginInfo() {
        }
    };
}
