/*
 * Shared base for setting screens, handling the title, the optional save action, the home button
 * and the soft keyboard. Subclasses supply the mode and title resource. They show a save button by
 * overriding isSaveButtonVisible, and they decide whether saving succeeds by overriding onSave.
 * setSaveEnabled stores a flag and invalidates the menu, so onPrepareOptionMenu redraws the save
 * view dimmed or at full strength. Every MailSettingContainerInterface callback is an empty method
 * here, so subclasses override only the ones they need.
 */
package com.nhn.pwe.android.mail.core.setting.front;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.FragmentContainerController;
import com.nhn.pwe.android.mail.core.activity.FragmentStackControllable;
import com.nhn.pwe.android.mail.core.common.base.BaseContainer;
import com.nhn.pwe.android.mail.core.common.base.MailActionBar;
import com.nhn.pwe.android.mail.core.common.front.MailToast;
import com.nhn.pwe.android.mail.core.common.utils.IntentUtils;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.setting.model.MailSettingRemoteModel;
import com.nhn.pwe.android.mail.core.setting.model.NotificationType;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public abstract class MailSettingBaseContainer extends BaseContainer implements MailSettingContainerInterface {

    protected Intent savedIntent = null;
    /**
     * Starts true and is read on each menu prepare. Change it only through setSaveEnabled, which
     * also refreshes the menu.
     */
    private boolean isSaveEnabled = true;
    private View actionBarView;

    protected abstract MailSettingMode getMode();

    protected abstract int getTitleStringResourceId();

    /**
     * The default hides the save item. Subclasses that return true must also override onSave if
     * the save needs real work.
     */
    protected boolean isSaveButtonVisible() {
        return false;
    }

    @Override
    public void onCreateOptionMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionMenu(menu, inflater);
        // Clearing first stops items from the superclass or an earlier inflation from appearing
        // twice.
        menu.clear();

        inflater.inflate(R.menu.mail_setting_menu, menu);

        getActionBar().setTitle(getString(getTitleStringResourceId()));
    }

    @Override
    public void onPrepareOptionMenu(Menu menu) {
        super.onPrepareOptionMenu(menu);

        // Visibility is set on every prepare, so toggling isSaveButtonVisible takes effect after
        // the next menu invalidation.
        menu.findItem(R.id.actionSave).setVisible(isSaveButtonVisible());

        if (isSaveButtonVisible()) {
            View saveView = MenuItemCompat.getActionView(menu.findItem(R.id.actionSave));
            // A disabled save view is drawn at alpha 0.4 and an enabled one at 1.0. setEnabled
            // below also blocks clicks.
            if (isSaveEnabled == false) {
                saveView.setAlpha(0.4f);
            } else {
                saveView.setAlpha(1.0f);
            }
            saveView.setEnabled(isSaveEnabled);
            // The listener is attached again on each prepare. When onSave returns true, the stack
            // goes back to the previous fragment; when it returns false, the screen stays open.
            saveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSave() == true) {
                        ((FragmentStackControllable) getBoundActivity()).backToPreviousAllFragment(getBoundFragment());
                    }
                }
            });
        }

    }

    /**
     * The default reports success, so a visible save button with no override always closes the
     * screen.
     */
    protected boolean onSave() {

        return true;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
    }

    @Override
    public void onResetActionBar() {
        super.onResetActionBar();

        // On a wide screen, right depth 1 hides the home button. Depth 2 or more, or any narrow
        // screen, shows the previous-style home-as-up button.
        if (UIUtils.isWideScreen(getResources()) && FragmentContainerController.getRightDepth(getBoundFragment()) < 2) {
            //왼쪽에서는 설정이 처음 화면일 경우 홈버튼 없음.
            getActionBar().hideHomeButton();
        } else {
            getActionBar().showHomeAsUpButton(MailActionBar.HomeAsUpStyle.STYLE_PREV);
        }

        // Set on every path, so a setting screen's action bar never switches out of not-read-count
        // mode.
        getActionBar().setNotReadCountMode(true);
    }

    @Override
    public void onViewDestroying() {
        // Hides the keyboard using the container view's window token before the superclass tears
        // the view down, so the token is still valid.
        InputMethodManager mgr = (InputMethodManager)ContextProvider.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(getContainerView().getWindowToken(), 0);
        super.onViewDestroying();
    }

    /**
     * invalidateOptionsMenu leads to onPrepareOptionMenu, which applies the new flag to the save
     * view's alpha and enabled state.
     */
    protected void setSaveEnabled(boolean isEnabled) {
        isSaveEnabled = isEnabled;
        invalidateOptionsMenu();
    }

    /**
     * For the Works app type with a device language other than "ko", shows a "preparation" toast
     * and returns. In all other cases the URL opens in the browser.
     */
    public static void helpWebOpen(String urlString) {
        String languageType = Locale.getDefault().getLanguage();
        if (ContextProvider.getConfiguration().getAppType().isWorks() == true
                && !StringUtils.equals(Locale.getDefault().getLanguage(), "ko")) {
            MailToast.showToast(ContextProvider.getApplication(), R.string.mail_setting_info_preparation, Toast.LENGTH_SHORT);
            return;
        }
        IntentUtils.openWebBrowser(urlString, true);
    }

    /**
     * This and the following callbacks do nothing by default, so subclasses override only the
     * events they handle.
     */
    @Override
    public void onChangeSetting() {

    }

    @Override
    public void onFolderListLoaded(List<Folder> folderList) {
    }

    @Override
    public void onFirstFolderChangeFailed() {

    }

    @Override
    public void onProfileImageLoaded(Bitmap profileImage) {

    }

    @Override
    public void onLoadedExternalMail(MailSettingRemoteModel.ExternalMailRemoteMail extPop3OptionList) {

    }

    @Override
    public void onLoadedSign(String textSign) {

    }

    @Override
    public void onSetNewMailNotificationFailed(boolean isNewMailNotification) {

    }

    @Override
    public void onAccountLoaded() {

    }

    @Override
    public void onPasscodeDataChanged() {

    }

    @Override
    public void onSetNotificationTypeFailed(NotificationType notificationType) {

    }

    @Override
    public void onSetNotificationFoldersFailed(List<Integer> recoverFolderSN) {

    }
}
