package com.nhn.pwe.android.mail.core.read.front;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.OnClick;

import com.nhn.pwe.android.common.stats.PWESplogManager;
import com.nhn.pwe.android.common.util.SamsungUtil;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.CommonPickerType;
import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.common.attach.DriveAppDelegatorFactory;
import com.nhn.pwe.android.mail.core.common.attach.thumbnail.ThumbnailCacheKey;
import com.nhn.pwe.android.mail.core.common.base.BaseContainer;
import com.nhn.pwe.android.mail.core.common.base.DrawerController;
import com.nhn.pwe.android.mail.core.common.base.MailActionBar;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.front.AddressControllerLayout;
import com.nhn.pwe.android.mail.core.common.front.AddressControllerType;
import com.nhn.pwe.android.mail.core.common.front.AddressControllerView;
import com.nhn.pwe.android.mail.core.common.front.ApprovalRejectDialog;
import com.nhn.pwe.android.mail.core.common.front.MailDrawerLayout;
import com.nhn.pwe.android.mail.core.common.front.MailToast;
import com.nhn.pwe.android.mail.core.common.front.picker.folder.FolderPickerContainer;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.model.ApprovalStatus;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.common.model.CalendarInfo;
import com.nhn.pwe.android.mail.core.common.model.CalendarStatus;
import com.nhn.pwe.android.mail.core.common.model.HideImageStatus;
import com.nhn.pwe.android.mail.core.common.model.MailStatusUtil;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.stats.StatsService;
import com.nhn.pwe.android.mail.core.common.utils.ApiCompatUtils;
import com.nhn.pwe.android.mail.core.common.utils.DateUtils;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.LoggingUtils;
import com.nhn.pwe.android.mail.core.common.utils.TextUtils;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.common.utils.WordHighlighter;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.read.model.ApprovalInfo;
import com.nhn.pwe.android.mail.core.read.model.MailExtensionData;
import com.nhn.pwe.android.mail.core.translate.front.MailTranslationDialogFragment;
import com.nhn.pwe.android.mail.core.translate.front.TranslationUtils;
import com.nhn.pwe.android.mail.core.translate.model.TranslateInfoModel;
import com.nhn.pwe.android.mail.core.write.service.WriteType;
import com.nhn.pwe.log.PWELog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * One instance serves many roles at once: it is the web view's long-click listener, the drawer
 * content controller returned by getContentDrawerInterface, and the callback target that
 * initWebView receives in refreshMail. onTouch always returns false, so this object never consumes
 * a touch through that interface.
 */
public class MailReadPageContainer extends BaseContainer
        implements MailReadPageContainerInterface, View.OnLongClickListener,
            DrawerController.ContentDrawerInterface, MailReadWebViewHandler.ReadWebviewListener, View.OnTouchListener {

    private static final String TAG = MailReadPageContainer.class.getSimpleName();
    /**
     * Both drawer keys get mailSn appended when they are written or read, so several read pages
     * saving into one Bundle do not overwrite each other. For example, mailSn 42 stores its drawer
     * kind under "KeyMailReadDrawerState42".
     */
    private static final String KEY_READ_DRAWER_STATE = "KeyMailReadDrawerState";
    private static final String KEY_READ_DRAWER_STATE_TAG = "KeyMailReadDrawerStateTag";
    /**
     * Passed to openCommonPickerForResult in actionMove and matched again in onCommonPickerResult
     * to recognise the folder picker's answer.
     */
    private static final int REQUEST_CODE_FOLDER_PICKER = 1000;

    /**
     * Drawer kinds written by onSaveState and read back by openDrawerIfNeed. The value 0 means no
     * drawer needs restoring.
     */
    private static final int READ_DRAWER_ATTACH = 1;
    private static final int READ_DRAWER_MORE = 2;

    /**
     * Compared with CalendarInfo.getMethod() in setCalendarButton, ignoring case, so "REQUEST" and
     * "request" select the same branch.
     */
    private static final String METHOD_REQUEST = "request";
    private static final String METHOD_REPLY = "reply";
    private static final String METHOD_CANCEL = "cancel";
    private static final String METHOD_PUBLISH = "publish";

    /**
     * Stays null until the first onMailReadLoadFinished, so most action methods and callbacks
     * return early when it is null. refreshMail replaces it even when the new data turns out to be
     * incomplete.
     */
    private MailExtensionData mailData;

    private AddressControllerLayout addressControllerLayout;
    private MailReadWebView webView;
    private MailReadWebViewHandler webViewHandler;

    /**
     * True from onMailReadLoadStarted until onMailReadLoadFinished. While it is set,
     * clickAttachmentEvent ignores taps so the attachment drawer cannot open on half-loaded data.
     */
    private boolean isLoading = false;
    /**
     * Starts true so the first onViewResume resumes the web view. The flag pairs each pauseTimers
     * with one resumeTimers; on Android those two calls act on every WebView in the process, so
     * unbalanced calls would affect other pages as well.
     */
    private boolean isWebViewTimePaused = true;
    /**
     * Read from the fragment arguments. When true, onPrepareOptionMenu shows only actionEmpty and
     * returns before any folder-based items are made visible.
     */
    private boolean isBlockOperation;

    private int mailSn;
    /**
     * When this equals mailSn, openDrawerIfNeed opens the attachment drawer by itself, but only
     * once the mail reports that it is fully synced.
     */
    private int autoOpenAttachDrawerMailSN;

    private StatsService statsService = CommonServiceProvider.getStatsService();

    /**
     * The content currently in the drawer, or null when no drawer content exists. While it is
     * non-null, the option menu callbacks are delegated to it. onDrawerClosed resets it to null.
     */
    private MailReadDrawerInterface readDrawerContainer;

    /**
     * The drawer's content view, set by onDrawerCreated. openAttachmentDrawer and
     * openAddressMoreDrawer do nothing until it has been set.
     */
    private ViewGroup drawerContainer;

    /**
     * Filled by onRecoverState and used once by openDrawerIfNeed, which resets both fields so that
     * a later refresh does not reopen the drawer.
     */
    private int recoverDrawerState = 0;
    private String recoverDrawerStateTag = null;

    /**
     * The calendar and approval panels are inflated lazily and added to the header once; after
     * that the same views are updated in place.
     */
    private View calendarView;
    private View approvalView;
    private View translateStatusContainer;

    /**
     * NORMAL hides the translation banner; RECOMMEND shows the suggestion with a translate button;
     * TRANSLATING shows progress text and a spinner; TRANSLATED shows the result text with a
     * button that returns to the original.
     */
    enum TranslateMode {MODE_NORMAL, MODE_RECOMMEND, MODE_TRANSLATING, MODE_TRANSLATED}

    private TranslateMode translateMode = TranslateMode.MODE_NORMAL;
    private TranslateInfoModel translateInfoModel = new TranslateInfoModel(ContextProvider.getContext());
    /**
     * One timestamp shared by the script readiness poll (onCheckTranslatorReadyResult) and the
     * translation timeout (checkTranslateTimeout). Each phase resets it when that phase starts.
     */
    private long checkingStartedTime = 0;
    /**
     * Remembers which move item the user chose, because the folder picker answers later in
     * onCommonPickerResult, where the value is copied into the move event.
     */
    boolean continually = false;

    /**
     * Inflates the page into the content layout and reads the page's identity from the fragment
     * arguments. A missing key reads as 0 or false, which gives mailSn 0 and turns block mode off.
     */
    @Override
    protected View onCreateContainerView(LayoutInflater layoutInflater,
                                         ViewGroup containerContentLayoutView) {
        setAsNestedContainer();

        View containerView = layoutInflater.inflate(R.layout.mail_read_page_layout,
                containerContentLayoutView);

        mailSn = getArguments().getInt("MailReadPageFragmentMailSnKey");

        isBlockOperation = getArguments().getBoolean("MailReadPageFragmentMailBlockOperationKey");
        autoOpenAttachDrawerMailSN = getArguments().getInt("MailReadPageFragmentMailAutoOpenDrawerMailSN");
        // Kept so the translation banner can be shown, hidden and relaid out without searching for
        // it again.
        translateStatusContainer = containerView.findViewById(R.id.mailTranslateLayout);

        return containerView;
    }

    @Override
    protected DrawerController.ContentDrawerInterface getContentDrawerInterface() {
        return this;
    }

    /**
     * Wires the page once its views exist. It starts the page log, sets the action bar, and
     * connects the web view to the header, container and error views it lays out around.
     * refreshMail depends on webViewHandler and the impersonation views assigned here.
     */
    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // Marks this page and the start of its data load under the key from getSPLogKey. The
        // matching didLoadDataWith call is made in onMailReadLoadFinished or onMailReadLoadFailed.
        PWESplogManager.getInstance().setCurPageName(getSPLogKey(mailSn));
        PWESplogManager.getInstance().willLoadDataWith(getSPLogKey(mailSn));

        // On a wide screen the home button is hidden; otherwise a back-style up button is shown.
        // onResetActionBar repeats the same choice.
        if (UIUtils.isWideScreen(getResources())) {
            getActionBar().hideHomeButton();
        } else {
            getActionBar().showHomeAsUpButton(MailActionBar.HomeAsUpStyle.STYLE_PREV);
        }
        getActionBar().setTitle("", 0);

        webView = (MailReadWebView)findViewById(R.id.mailReadPageWebView);
        webView.setOnLongClickListener(this);

        // The handler is created once per view. initWebView is called on it again on every
        // refreshMail before content is rendered.
        webViewHandler = new MailReadWebViewHandler(DriveAppDelegatorFactory.getDriveAppDelegator(getBoundFragment()));
        webView.setHeaderView(findViewById(R.id.mailReadPageHeaderLayout));
        webView.setContainerView((FrameLayout)findViewById(R.id.mailReadPageWebViewContainerLayout));
        webView.setErrorView(findViewById(R.id.networkErrorLayer));

        // The frame forwards its touch events to the web view. It is deactivated and made
        // unfocusable so it passes touches along without taking focus itself.
        MailReadTouchBlockView touchBlockView =
                (MailReadTouchBlockView) findViewById(R.id.mailReadPageFrameLayout);
        touchBlockView.setTouchEventListener(webView);

        touchBlockView.setActivated(false);
        touchBlockView.setFocusable(false);
        touchBlockView.setFocusableInTouchMode(false);
        touchBlockView.dispatchSetActivated(false);

        // Runs after the header, container and error views are attached, since the web view's
        // layout is calculated from them.
        webView.computeLayout();

        // Cached here for refreshMail, which shows or hides the impersonation caution for every
        // loaded mail.
        impersonationCautionContainer = findViewById(R.id.impersonation_caution_container);
        impersonationMessageTitleView = (TextView) findViewById(R.id.impersonation_caution_title_view);
    }

    /**
     * Resumes timers and the web view only when they were paused, so repeated resume calls do not
     * stack.
     */
    @Override
    public void onViewResume() {
        super.onViewResume();
        if (isWebViewTimePaused) {
            webView.resumeTimers();
            webView.onResume();
            isWebViewTimePaused = false;
        }
    }

    /**
     * Pauses before super.onViewPause and only if not already paused, keeping the flag in step
     * with the web view.
     */
    @Override
    public void onViewPause() {
        if (!isWebViewTimePaused) {
            webView.pauseTimers();
            webView.onPause();
            isWebViewTimePaused = true;
        }
        super.onViewPause();
    }

    @Override
    protected boolean useToolbar() {
        return false;
    }

    @Override
    public void onResetActionBar() {
        if (UIUtils.isWideScreen(getResources())) {
            getActionBar().hideHomeButton();
        } else {
            getActionBar().showHomeAsUpButton(MailActionBar.HomeAsUpStyle.STYLE_PREV);
        }
        getActionBar().setTitle("", 0);
    }

    /**
     * Uses the action bar of the parent MailReadFragment's container, so this page needs that
     * fragment as its parent; the cast fails with any other parent.
     */
    @Override
    public MailActionBar getActionBar() {
        return ((MailReadFragment) getParentFragment()).getContainer().getActionBar();
    }

    /**
     * Reads the drawer state saved for this mailSn. A missing int reads as 0 (no drawer) and a
     * missing tag as null; openDrawerIfNeed uses them after the next refresh.
     */
    @Override
    protected void onRecoverState(Bundle savedState) {
        super.onRecoverState(savedState);
        recoverDrawerState = savedState.getInt(KEY_READ_DRAWER_STATE + mailSn);
        recoverDrawerStateTag = savedState.getString(KEY_READ_DRAWER_STATE_TAG + mailSn, null);
    }

    /**
     * Records which drawer was open. The attachment drawer is checked first; for the address
     * drawer the tag, an AddressControllerType name such as "CC", is saved too. When the drawer is
     * closed, or its content matches neither kind, 0 is written, which replaces any earlier value
     * for this mailSn.
     */
    @Override
    protected void onSaveState(Bundle outState) {

        if(isDrawerOpened()){

            if(getAttachmentDrawerContainer() != null){

                outState.putInt(KEY_READ_DRAWER_STATE + mailSn, READ_DRAWER_ATTACH);

            }else if(getMoreDrawerContainer() != null){
                outState.putInt(KEY_READ_DRAWER_STATE + mailSn, READ_DRAWER_MORE);
                outState.putString(KEY_READ_DRAWER_STATE_TAG + mailSn, getMoreDrawerContainer().getTag());

            }else {

                outState.putInt(KEY_READ_DRAWER_STATE + mailSn, 0);

            }

        }else{

            outState.putInt(KEY_READ_DRAWER_STATE + mailSn, 0);

        }

        super.onSaveState(outState);

    }

    /**
     * Decides image blocking for the current mail. Blocking is considered only when the configured
     * app type passes isWorks() and the last account uses the hide-image option. A hidden-image
     * mail blocks images and shows the button. FALSE_WAIT unblocks images and relabels the button
     * with the always-show text. In any other status the button is removed. Every other
     * configuration unblocks images. Needs mailData to be set.
     */
    protected void resetView() {
        if (webView != null) {
            if (ContextProvider.getConfiguration().getAppType().isWorks()
                    && AccountServiceProvider.getAccountService().loadLastAccount().isHideImageUse()) {
                if (mailData.getHideImage().isHidingImage()) {
                    webViewHandler.blockImageWebView(webView, true);
                    findViewById(R.id.mailReadPageShowImageTextView).setVisibility(View.VISIBLE);
                } else if (mailData.getHideImage() == HideImageStatus.FALSE_WAIT) {
                    ((TextView)findViewById(R.id.mailReadPageShowImageTextView)).setText(R.string.read_always_show_images);
                    findViewById(R.id.mailReadPageShowImageTextView).setVisibility(View.VISIBLE);
                    webViewHandler.blockImageWebView(webView, false);
                } else {
                    findViewById(R.id.mailReadPageShowImageTextView).setVisibility(View.GONE);
                }
            } else {
                webViewHandler.blockImageWebView(webView, false);
            }
        }
    }

    /**
     * While drawer content exists it builds the menu; otherwise the normal read menu is inflated
     * and the title is cleared. The menu is cleared first so the two never mix.
     */
    @Override
    public void onCreateOptionMenu(Menu menu, MenuInflater inflater) {
        menu.clear();

        if(readDrawerContainer != null
                && readDrawerContainer instanceof MailReadDrawerInterface){
            readDrawerContainer.onCreateOptionMenu(menu, inflater);
        }else{
            inflater.inflate(R.menu.mail_read_normal_mode_menu, menu);
            getActionBar().setTitle("");
        }
    }

    @Override
    public boolean onActionHomeAsUpButtonClicked() {
        boolean handled = true;

        if(isDrawerOpened()){
            closeDrawer();
        }else{
            handled = super.onActionHomeAsUpButtonClicked();
        }
        return handled;
    }

    /**
     * Hides every item, submenus included, and then shows a set chosen by folder. For example, a
     * trash folder shows delete-all, move, move continually, translate and report spam, but no
     * reply. Drafts and tracking folders return while all items are still hidden, so read and
     * unread stay hidden there too. Without mailData every item stays hidden.
     */
    @Override
    public void onPrepareOptionMenu(Menu menu) {

        if(readDrawerContainer != null
                && readDrawerContainer instanceof MailReadDrawerInterface){
            readDrawerContainer.onPrepareOptionMenu(menu);
        }else{

            invisibleChildMenu(menu);

            if (mailData == null) {
                return;
            }

            // In block mode only the empty item is shown, and the read and unread items stay
            // hidden.
            if (isBlockOperation) {
                menu.findItem(R.id.actionEmpty).setVisible(true);
                return;
            }

            int folderSN = mailData.getBasicData().getFolderSN();

            if (FolderUtils.isTrashFolder(folderSN)) {
                visilbeMenu(menu,
                        R.id.actionDeleteAll,
                        R.id.actionMoveOnMoreMenu,
                        R.id.actionMoveContinuallyOnMoreMenu,
                        R.id.actionTranslateOnMoreMenu,
                        R.id.actionReportSpamOnMoreMenu);

            } else if (FolderUtils.isSpamFolder(folderSN)) {
                visilbeMenu(menu,
                        R.id.actionDeleteAll,
                        R.id.actionMoveOnMoreMenu,
                        R.id.actionMoveContinuallyOnMoreMenu,
                        R.id.actionTranslateOnMoreMenu,
                        R.id.actionCancelSpamOnMoreMenu);

            } else if (FolderUtils.isSentFolder(folderSN)) {
                visilbeMenu(menu,
                        R.id.actionSend,
                        R.id.actionReplyAll,
                        R.id.actionForward,
                        R.id.actionDelete,
                        R.id.actionMoveOnMoreMenu,
                        R.id.actionMoveContinuallyOnMoreMenu,
                        R.id.actionTranslateOnMoreMenu);

            } else if (FolderUtils.isDraftFolder(folderSN)
                    || FolderUtils.isMailTrackingFolder(folderSN)) {
                return;

            } else if (FolderUtils.isWriteToMeFolder(folderSN)) {
                visilbeMenu(menu,
                        R.id.actionSend,
                        R.id.actionForward,
                        R.id.actionDelete,
                        R.id.actionMoveOnMoreMenu,
                        R.id.actionMoveContinuallyOnMoreMenu,
                        R.id.actionTranslateOnMoreMenu);

            } else {
                visilbeMenu(menu,
                        R.id.actionSend,
                        R.id.actionReply,
                        R.id.actionReplyAll,
                        R.id.actionForward,
                        R.id.actionDelete,
                        R.id.actionMoveOnMoreMenu,
                        R.id.actionMoveContinuallyOnMoreMenu,
                        R.id.actionTranslateOnMoreMenu,
                        R.id.actionReportSpamOnMoreMenu);
            }

            // Runs after the folder lists so that it overrides them: mail flagged as forbidden to
            // re-send never shows forward, whatever its folder.
            if (MailStatusUtil.isReSentForbidden(mailData.getBasicData())) {
                menu.findItem(R.id.actionForward).setVisible(false);
            }

            // Exactly one of the two items is visible: actionRead when the mail is read,
            // actionUnread when it is not. onOptionItemSelected maps each item to the opposite
            // operation, so selecting the visible item flips the state.
            menu.findItem(R.id.actionRead).setVisible(MailStatusUtil.isRead(mailData.getBasicData()));
            menu.findItem(R.id.actionUnread)
                    .setVisible(MailStatusUtil.isRead(mailData.getBasicData()) ? false : true);
        }

    }

    /**
     * Each id must exist in the inflated menu, because findItem returns null for an unknown id and
     * the call would then fail.
     */
    public void visilbeMenu(Menu menu, int... ids) {
        for (int id : ids) {
            menu.findItem(id).setVisible(true);
        }
    }

    /**
     * Recurses into submenus so that items under the overflow or more menu are hidden as well
     * before the folder rules pick what to show.
     */
    public void invisibleChildMenu(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            menuItem.setVisible(false);

            if (menuItem.hasSubMenu()) {
                invisibleChildMenu(menuItem.getSubMenu());
            }
        }
    }

    /**
     * Delegates to the drawer content while it exists. Otherwise it maps each item to an action
     * and sends a click stat. Note the crossed mapping: the actionUnread item, shown while the
     * mail is unread, calls actionRead, and the actionRead item calls actionUnread. Delete and
     * delete-all share actionDelete but record different stats. Ids not listed here go to super.
     */
    @Override
    public boolean onOptionItemSelected(MenuItem item) {
        boolean handled = true;

        if(readDrawerContainer != null
                && readDrawerContainer instanceof MailReadDrawerInterface){
            handled = readDrawerContainer.onOptionItemSelected(item);
        }else{
            switch (item.getItemId()) {
                case R.id.actionUnread:
                    actionRead();
                    statsService.sendNclicks("rdt.read");
                    break;
                case R.id.actionRead:
                    actionUnread();
                    statsService.sendNclicks("rdt.read");
                    break;
                case R.id.actionReply:
                    actionReply();
                    statsService.sendNclicks("rdt.reply");
                    break;
                case R.id.actionDelete:
                case R.id.actionDeleteAll:
                    actionDelete();
                    if (item.getItemId() == R.id.actionDelete) {
                        statsService.sendNclicks("rdt.del");
                    } else {
                        statsService.sendNclicks("rdt.delout");
                    }
                    break;
                case R.id.actionReplyAll:
                    actionReplyAll();
                    statsService.sendNclicks("rdt.replyall");
                    break;
                case R.id.actionForward:
                    actionForward();
                    statsService.sendNclicks("rdt.forward");
                    break;
                case R.id.actionMoveContinuallyOnMoreMenu:
                    actionMove(true);
                    statsService.sendNclicks("rdt.move");
                    break;
                case R.id.actionMoveOnMoreMenu:
                    actionMove(false);
                    statsService.sendNclicks("rdt.move");
                    break;
                case R.id.actionReportSpamOnMoreMenu:
                    actionReportSpam();
                    statsService.sendNclicks("rdt.spam");
                    break;
                case R.id.actionCancelSpamOnMoreMenu:
                    actionCancelSpam();
                    statsService.sendNclicks("rdt.unspam");
                    break;
                case R.id.actionSend:
                    statsService.sendNclicks("rdt.send");
                    break;
                case R.id.actionTranslateOnMoreMenu:
                    actionMailTranlate();
                    break;
                default:
                    handled = super.onOptionItemSelected(item);
            }
        }

        return handled;
    }

    /**
     * Opens attachments by posting a bind-and-open event rather than building the drawer directly.
     * It does nothing while a load is running or before mail data exists.
     */
    @OnClick(R.id.mailReadPageLayout)
    public void clickAttachmentEvent() {
        if(isLoading || mailData == null || mailData.getBasicData() == null){
            return;
        }
        postEvent(new MailReadPageEvent.BindAndOpenAttachDrawerEvent(mailData.getBasicData().getMailSN()));
    }

    /**
     * By the time this runs the toggle already holds its new state, so isChecked is the value the
     * user asked for. The local model changes only when onMailUpdated reports the result, which
     * also sets the toggle again.
     */
    @OnClick(R.id.mailReadPageStarToggleButton)
    public void toggleVipEvent() {

        if(mailData == null || mailData.getBasicData() == null){
            return;
        }

        ToggleButton VIPToggleButton =
                (ToggleButton) findViewById(R.id.mailReadPageStarToggleButton);

        boolean isVip = VIPToggleButton.isChecked();

        postEvent(new MailReadPageEvent.MailReadUpdateEvent(mailData.getBasicData().getMailId(),
                MailReadPageEvent.MailUpdateField.STAR_FIELD, isVip));

        statsService.sendNclicks("rdm.star");
    }

    /**
     * Showing images takes two steps. The first tap on a hidden-image mail moves it to FALSE_WAIT,
     * relabels the button, and posts a reload with images through the global UIEventDispatcher
     * rather than postEvent. A second tap in FALSE_WAIT posts an allow-image event for the sender
     * address, removes the button and recomputes the layout because the header got shorter.
     */
    @OnClick(R.id.mailReadPageShowImageTextView)
    public void clickAllowImageButton() {
        if (mailData.getHideImage().isHidingImage()) {
            mailData.setHideImage(HideImageStatus.FALSE_WAIT);
            ((TextView)findViewById(R.id.mailReadPageShowImageTextView)).setText(R.string.read_always_show_images);
            UIEventDispatcher.getInstance().post(new MailReadPageEvent.ReloadHideImageEvent(mailSn, false));
        } else if (mailData.getHideImage() == HideImageStatus.FALSE_WAIT
                && mailData != null && mailData.getBasicData() != null) {
            postEvent(new MailReadPageEvent.MailReadAllowImageEvent(mailData.getBasicData().getMailId(),
                                                  mailData.getBasicData().getFromAddress()));
            findViewById(R.id.mailReadPageShowImageTextView).setVisibility(View.GONE);
            webView.computeLayout();
        }
    }

    /**
     * The reply, reply-all and forward actions only post an OpenWriteFragmentEvent with their
     * WriteType and the mail's SN; the write screen loads the source mail itself. Each returns
     * silently when no mail is loaded.
     */
    private void actionReply() {
        if(mailData == null || mailData.getBasicData() == null){
            return;
        }

        postEvent(new FragmentsEvent.OpenWriteFragmentEvent(getBoundFragment(),
                WriteType.TYPE_REPLY, mailData.getBasicData().getMailSN()));
    }

    /**
     * Posts a read-flag update with true. The menu and model change later in onMailUpdated, not
     * here.
     */
    private void actionRead() {

        if(mailData == null || mailData.getBasicData() == null){
            return;
        }

        postEvent(new MailReadPageEvent.MailReadUpdateEvent(mailData.getBasicData().getMailId(),
                MailReadPageEvent.MailUpdateField.READ_FIELD, true));

    }

    private void actionUnread() {
        if(mailData == null || mailData.getBasicData() == null){
            return;
        }

        postEvent(new MailReadPageEvent.MailReadUpdateEvent(mailData.getBasicData().getMailId(),
                MailReadPageEvent.MailUpdateField.READ_FIELD, false));
    }

    /**
     * Posts a delete request by mail id; onMailDeleted shows the result toast when this page was
     * the requester.
     */
    private void actionDelete() {
        if(mailData == null || mailData.getBasicData() == null){
            return;
        }

        postEvent(new MailReadPageEvent.MailReadDeleteEvent(mailData.getBasicData().getMailId()));
    }

    private void actionReplyAll() {
        if(mailData == null || mailData.getBasicData() == null){
            return;
        }
        postEvent(new FragmentsEvent.OpenWriteFragmentEvent(getBoundFragment(),
                                             WriteType.TYPE_REPLY_ALL, mailData.getBasicData().getMailSN()));
    }

    private void actionForward() {

        if(mailData == null || mailData.getBasicData() == null){
            return;
        }

        postEvent(new FragmentsEvent.OpenWriteFragmentEvent(getBoundFragment(),
                                             WriteType.TYPE_FORWARD, mailData.getBasicData().getMailSN()));

    }

    /**
     * Opens the folder picker for the mail's current folder. It passes whether the current
     * account's primary address equals the sender address, compared exactly. With isContinue the
     * picker also gets ARGUMENT_FOR_PICKER_MOVE_CONTINUALLY. The choice is kept in continually
     * until onCommonPickerResult posts the move.
     */
    private void actionMove(boolean isContinue) {
        if(mailData == null || mailData.getBasicData() == null){
            return;
        }

        int folderSN = mailData.getBasicData().getFolderSN();

        String accountEmailAddress = AccountServiceProvider.getAccountService().getAccount().getPrimaryEmail();
        boolean mailSendByMe = accountEmailAddress.equals(mailData.getBasicData().getFromAddress().getAddress());

        continually = isContinue;
        Bundle args;

        if(isContinue)
        {
            args = FolderPickerContainer.makeArguments(folderSN, mailSendByMe,
                                                                  ARGUMENT_FOR_PICKER_MOVE_CONTINUALLY);
        }
        else
        {
            args = FolderPickerContainer.makeArguments(folderSN, mailSendByMe);
        }

        openCommonPickerForResult(CommonPickerType.TYPE_FOLDER, REQUEST_CODE_FOLDER_PICKER, args);
    }

    /**
     * Refuses to report the user's own mail as spam. When the account's primary address matches
     * the sender, ignoring case, it only shows an explanatory dialog with a confirm button and
     * posts nothing. Otherwise it posts a spam event with true.
     */
    private void actionReportSpam() {
        if(mailData == null  || mailData.getBasicData() == null){
            return;
        }

        String ownAddress = AccountServiceProvider.getAccountService().getAccount().getPrimaryEmail();
        String mailFromAddress = mailData.getBasicData().getFromAddress().getAddress();

        if (ownAddress.equalsIgnoreCase(mailFromAddress)) {
            new AlertDialog.Builder(getActivityContext())
                    .setTitle(getResources().getString(R.string.popup_default_title))
                    .setMessage(getResources().getString(R.string.maillist_spam_caution_popup))
                    .setCancelable(true)
                    .setPositiveButton(getResources().getString(R.string.popup_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int btnId) {
                            dialogInterface.dismiss();
                        }
                    }).show();
        }
        else
        {
            postEvent(new MailReadPageEvent.MailReadSpamEvent(mailData.getBasicData().getMailId(), true));
        }
    }

    /**
     * Posts the same spam event with false, which undoes the spam report; its result reaches
     * onSpamMailReported.
     */
    private void actionCancelSpam(){
        if(mailData == null || mailData.getBasicData() == null){
            return;
        }
        postEvent(new MailReadPageEvent.MailReadSpamEvent(mailData.getBasicData().getMailId(), false));
    }

    /**
     * Opens the translation options dialog, which needs a loaded mail because it is built from the
     * subject and preview.
     */
    private void actionMailTranlate() {

        if(mailData == null || mailData.getBasicData() == null){
            return;
        }

        showTranslationOptionDialog();

    }

    /**
     * Acts only when resultCode is 0 and the request came from the folder picker. A missing folder
     * extra gives -1, which is posted as it is. Needs mailData to still be set. The result is
     * always forwarded to super afterward.
     */
    @Override
    public void onCommonPickerResult(int requestCode, int resultCode, Intent resultData) {
        if(resultCode == 0 && requestCode == REQUEST_CODE_FOLDER_PICKER) {
            int selectedFolderSN = resultData.getIntExtra("keySelectedFolderSN", -1);
            postEvent(new MailReadPageEvent.MailReadMoveEvent(mailData.getBasicData().getMailId(),
                                                              selectedFolderSN, continually));
        }

        super.onCommonPickerResult(requestCode, resultCode, resultData);
    }

    /**
     * Before the first refreshMail the address layout is null and this call does nothing.
     */
    @Override
    public void onExpandHeaderView(boolean isExpand) {
        if (addressControllerLayout != null) {
            addressControllerLayout.toggleExpandAddressView(isExpand);
        }
    }

    /**
     * Fills the whole page from one loaded mail. The data is stored before the null checks, so a
     * mail without basic data or a sender still replaces the old model but leaves the header
     * untouched. The order matters: initWebView runs before resetView so that image blocking
     * applies before renderContent, and the approval and impersonation panels are added last, each
     * one changing the header height.
     */
    private void refreshMail(MailExtensionData mailExtData) {

        mailData = mailExtData;

        MailBasicData mail = mailExtData.getBasicData();

        if (mail == null || mail.getFromAddress() == null) {
            return;
        }

        findViewById(R.id.networkErrorLayer).setVisibility(View.GONE);
        findViewById(R.id.mailReadPageWebView).setVisibility(View.VISIBLE);

        String subject;
        // trimToNull treats a whitespace-only subject as missing, so a subject of "   " shows the
        // no-subject placeholder.
        if (StringUtils.trimToNull(mail.getSubject()) != null) {
            subject = mail.getSubject();
        } else {
            subject = getString(R.string.maillist_no_subject);
        }
        setText(R.id.mailReadPageTilteTextView, TextUtils.stripHtmlSpecialChrs(subject));

        long displayTime;
        // Folders that use sent time show when the mail was sent; all other folders show when it
        // was received.
        if (FolderUtils.isSentTimeUseFolder(mail.getFolderSN())) {
            displayTime = mail.getSentDateTime();
        } else {
            displayTime = mail.getReceivedDateTime();
        }
        setText(R.id.mailReadPageTimeTextView, DateUtils.formatDetailDate(displayTime));

        addressControllerLayout = (AddressControllerLayout)findViewById(R.id.mailReadPageAddressControllerView);
        addressControllerLayout.setOnChildEventListener(new AddressControlClickListener());

        addressControllerLayout.init(mail.getMailSN(), mail.getFromAddress(), mail.getToList(),
                                     mailExtData.getCcList(), mailExtData.getBccList(), mail.isFromVip());
        addressControllerLayout.setLayoutType(AddressControllerLayout.AddressControllerLayoutType.READ);

        // The badge shows the count of attachments that are not deleted. For example, 3
        // attachments with 1 deleted shows "2". If all are deleted, the layout stays visible but
        // the count is hidden. The "99+" test uses the total, so 120 attachments shows "99+"
        // whatever the deleted count.
        int attachmentCount = mailData.getAttachmentModelList().size();
        int notDeletedCount =  getNotDeletedCount(mailData.getAttachmentModelList());

        if (attachmentCount < 1) {
            findViewById(R.id.mailReadPageAttachmentLayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.mailReadPageAttachmentLayout).setVisibility(View.VISIBLE);
            if (notDeletedCount < 1) {
                findViewById(R.id.mailReadPageAttachmentCountTextView).setVisibility(View.GONE);
            } else {
                findViewById(R.id.mailReadPageAttachmentCountTextView).setVisibility(View.VISIBLE);
                String countText = (attachmentCount > 99) ? "99+" : String.valueOf(notDeletedCount);
                setText(R.id.mailReadPageAttachmentCountTextView, countText);
            }
        }

        ToggleButton VIPToggleButton = (ToggleButton)findViewById(R.id.mailReadPageStarToggleButton);
        VIPToggleButton.setChecked(MailStatusUtil.isFlagged(mail));

        View headerView = findViewById(R.id.mailReadPageHeaderLayout);

        // The handler is bound to this page before rendering so that later script callbacks reach
        // this object. Rendering receives the header's measured height so the body can be placed
        // below the header.
        webViewHandler.initWebView(webView, this);
        resetView();
        webViewHandler.renderContent(webView, mailExtData, headerView.getMeasuredHeight());
        boolean isExpand = AccountServiceProvider.getAccountService().getAccount().isReadExpandHeader();
        onExpandHeaderView(isExpand);
        invalidateOptionsMenu();

        // Runs after the header is filled, so a restored or automatic drawer opens over a complete
        // page.
        openDrawerIfNeed(mail.isFullSynced());

        if (MailStatusUtil.isReSentForbidden(mailData.getBasicData())) {
            displaySecurityInfo();
        }

        long mailStatus = mailData.getBasicData().getMailMessageStatus();

        // The approval panel is added to the header, so the web view's layout is computed again to
        // fit the taller header.
        if (MailStatusUtil.isApprovalMail(mailStatus)) {
            displayApprovalInfo(mailStatus);
            webView.computeLayout();
        }

        // The caution names the sender's domain, taken as the second token when the address is
        // split on '@'. StringUtils.split drops empty tokens, so an address with no '@', or with
        // nothing before it, yields one token and the domain stays an empty string.
        if (MailStatusUtil.isImpersonation(mailStatus)) {
            Address fromAddress = mail.getFromAddress();
            String[] fromTokens = StringUtils.split(fromAddress.getAddress(), '@');
            String domain = "";
            if (fromTokens != null && fromTokens.length > 1) {
                domain = fromTokens[1];
            }

            String messageTitle = getString(R.string.mail_read_pretended_title, domain);
            impersonationMessageTitleView.setText(messageTitle);
            impersonationCautionContainer.setVisibility(View.VISIBLE);
        } else {
            impersonationMessageTitleView.setText("");
            impersonationCautionContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Re-renders the stored original body and restores the original subject, with the same
     * blank-subject placeholder as refreshMail. actionRecover uses this to undo a translation.
     */
    private void revocoverMailBody(){
        View headerView = findViewById(R.id.mailReadPageHeaderLayout);
        webViewHandler.renderContent(webView, mailData, headerView.getMeasuredHeight());
        String revocerSubject =  StringUtils.trimToNull(mailData.getBasicData().getSubject()) != null ? mailData.getBasicData().getSubject() : getString(R.string.maillist_no_subject);
        setText(R.id.mailReadPageTilteTextView, TextUtils.stripHtmlSpecialChrs(revocerSubject));

    }

    /**
     * A saved drawer state takes priority and is used only once: both restore fields are reset
     * after posting. Without one, the attachment drawer opens only when this page is the one named
     * in the auto-open argument and the mail is fully synced. The address drawer is restored by
     * turning the saved tag back into a type and then into its view id.
     */
    private void openDrawerIfNeed(boolean fullSynced) {
        if (recoverDrawerState != 0) {

            if(recoverDrawerState == READ_DRAWER_ATTACH){

                postEvent(new MailReadPageEvent.BindAndOpenAttachDrawerEvent(mailSn));

            }else if(recoverDrawerState == READ_DRAWER_MORE){
                postEvent(new MailReadPageEvent.BindAndOpenAddressMoreDrawerEvent(mailSn, AddressControllerType.find(recoverDrawerStateTag).getViewId()));
            }

            recoverDrawerState = 0;
            recoverDrawerStateTag = null;

        } else if (autoOpenAttachDrawerMailSN == mailSn && fullSynced) {
            postEvent(new MailReadPageEvent.BindAndOpenAttachDrawerEvent(mailSn));
        }
    }

    /**
     * Passes mailSn so the parent container can tell which page asked for the menu to be rebuilt.
     */
    @Override
    public void invalidateOptionsMenu() {
        ((MailReadFragment) getParentFragment()).getContainer().invalidateOptionsMenu(mailSn);
    }

    /**
     * Counts only AttachInfo entries that are not deleted; other AttachmentModel kinds are never
     * counted. For a list holding two live AttachInfo, one deleted AttachInfo and one other model,
     * the result is 2. An empty list gives 0.
     */
    public static int getNotDeletedCount(List<AttachmentModel> attaches) {
        int attachCount = 0;
        for (AttachmentModel attach : attaches) {
            if (attach instanceof AttachInfo) {
                if (!((AttachInfo) attach).isDeleted()) {
                    attachCount++;
                }
            }
        }
        return attachCount;
    }

    /**
     * Does nothing when the id is missing or the view is not a TextView, so callers need no null
     * checks.
     */
    private void setText(int resid, CharSequence txt) {
        View v = findViewById(resid);
        if (v instanceof TextView) {
            ((TextView)v).setText(txt);
        }
    }

    /**
     * Marks the page as loading and shows the spinner; the delivered data is not used until the
     * load finishes.
     */
    @Override
    public void onMailReadLoadStarted(MailExtensionData mailExtData) {

        isLoading = true;

        showLoadingView();
    }

    /**
     * Refreshes the page, then asks for calendar details for calendar mail and posts language
     * detection on the subject and preview joined with no separator. The spinner is hidden only
     * when the mail is fully synced, so a partial result keeps it running until a later finished
     * callback brings the full mail.
     */
    @Override
    public void onMailReadLoadFinished(MailExtensionData mailExtData) {

        isLoading = false;

        refreshMail(mailExtData);

        if (MailStatusUtil.isCalendar(mailExtData.getBasicData())) {
            postEvent(new MailReadPageEvent.MailReadCalendarInfoEvent(mailData.getBasicData().getMailId()));
        }

        postEvent(new MailReadPageEvent.AutoDetectLanguageEvent(mailData.getBasicData().getMailSN(), mailData.getBasicData().getSubject() + mailData.getBasicData().getPreview()));

        PWESplogManager.getInstance().didLoadDataWith(getSPLogKey(mailSn));

        findViewById(R.id.mailReadPageAddressControllerView).setVisibility(View.VISIBLE);

        if (mailExtData.getBasicData().isFullSynced())
            hideLoadingView();

    }

    /**
     * The mailSn parameter hides the field of the same name, so the log key here is built from the
     * value the caller passes in.
     */
    @Override
    public void onMailReadLoadFailed(int mailSn) {
        findViewById(R.id.mailReadPageAddressControllerView).setVisibility(View.VISIBLE);
        hideLoadingView();

        onReceiveError();
        PWESplogManager.getInstance().didLoadDataWith(getSPLogKey(mailSn));
    }

    /**
     * A mail that no longer exists closes the page.
     */
    @Override
    public void onMailNotExist() {
        finish();
    }

    /**
     * Starts the frame animation, which needs the loading image's background to be an
     * AnimationDrawable. The address header is hidden when there is no sender to show yet.
     */
    private void showLoadingView() {
        findViewById(R.id.mailReadPageLoadingLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.mailReadPageWebView).setVisibility(View.GONE);

        ImageView imageView = (ImageView)findViewById(R.id.mailReadPageLoadingImageView);
        AnimationDrawable animationDrawable = (AnimationDrawable)imageView.getBackground();
        animationDrawable.start();

        if (mailData == null || mailData.getBasicData().getFromAddress() == null) {
            findViewById(R.id.mailReadPageAddressControllerView).setVisibility(View.GONE);
        }
    }

    /**
     * Stops the animation before hiding the loading layout so the drawable does not keep running
     * out of sight.
     */
    private void hideLoadingView() {
        ImageView imageView = (ImageView)findViewById(R.id.mailReadPageLoadingImageView);
        AnimationDrawable animationDrawable = (AnimationDrawable)imageView.getBackground();
        animationDrawable.stop();
        findViewById(R.id.mailReadPageLoadingLayout).setVisibility(View.GONE);
        findViewById(R.id.mailReadPageWebView).setVisibility(View.VISIBLE);
    }


    /**
     * For the app type that passes isWorks(), a fully synced mail keeps showing its content and
     * the error layer is not shown. Otherwise the body is replaced by the error layer, and its
     * retry button gets a listener that posts a reload for this mailSn; the listener is set again
     * on every call.
     */
    @Override
    public void onReceiveError() {
        if (ContextProvider.getConfiguration().getAppType().isWorks()
                && mailData != null && mailData.isFullSynced()) return;

        View errorView = findViewById(R.id.networkErrorLayer);
        errorView.setVisibility(View.VISIBLE);
        findViewById(R.id.mailReadPageWebView).setVisibility(View.GONE);

        TextView textView = (TextView) errorView.findViewById(R.id.network_check_textview);
        textView.setText(R.string.read_failed_loading_mail_body);

        View buttonView = errorView.findViewById(R.id.network_check_retry_button);
        if (buttonView != null) {
            buttonView.setVisibility(View.VISIBLE);
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    statsService.sendNclicks("rdm.refresh");
                    postEvent(new MailReadPageEvent.ReloadEvent(mailSn));
                }
            });
        }
    }

    /**
     * Handles long presses on the web view only. For an image or image-link hit it gives haptic
     * feedback and, if the activity is still alive, asks whether to save the image. It returns
     * true to consume the press. Any other hit type returns false so normal handling goes on. The
     * hit result is captured now, so the save uses the image that was pressed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() != R.id.mailReadPageWebView) {
            return false;
        }
        WebView webview = (WebView) v;
        final WebView.HitTestResult mHrResult = webview.getHitTestResult();

        switch (mHrResult.getType()) {
            case WebView.HitTestResult.IMAGE_TYPE:
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:

                Context context = ContextProvider.getContext();
                if (context != null) {
                    SamsungUtil.hapticFeedback(context, 50);
                }

                Activity activity = getBoundActivity();
                if (UIUtils.isActivityAlive(activity)) {
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.read_attach_image_save)
                            .setMessage(R.string.read_attach_image_saveto_gallery)
                            .setPositiveButton(R.string.popup_confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    webViewHandler.saveImageFromWebView(mHrResult);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.maillist_cancel_edit_ios_access, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }

                return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return false;
    }

    /**
     * Builds a new attachment container on every call and replaces whatever was in the drawer
     * view. It dereferences mailData, so it needs a loaded mail. It does nothing before
     * onDrawerCreated has supplied the view.
     */
    @Override
    public void openAttachmentDrawer() {

        if(drawerContainer != null){
            readDrawerContainer = new MailReadAttachContainer(getBoundFragment(), getActionBar(),
                                                              mailData.getBasicData(),
                                                              CommonServiceProvider.getStatsService());

            drawerContainer.removeAllViews();

            drawerContainer.addView(readDrawerContainer.getContainerView());
            openDrawer();
        }
    }

    /**
     * Picks the address list that matches the tapped row: the sender wrapped in a one-element
     * list, or the To, Cc or Bcc lists. Any other type leaves the list null. The type name is
     * stored as the tag so onSaveState can save it. The close listener lets the content close the
     * drawer.
     */
    @Override
    public void openAddressMoreDrawer(final AddressControllerType type) {

        if(drawerContainer != null && mailData != null){

            List<Address> addressList = null;
            if(type == AddressControllerType.FROM){
                addressList = Arrays.asList(mailData.getBasicData().getFromAddress());
            }else if(type == AddressControllerType.TO){
                addressList = mailData.getBasicData().getToList();
            }else if(type == AddressControllerType.CC){
                addressList = mailData.getCcList();
            }else if(type == AddressControllerType.BCC){
                addressList = mailData.getBccList();
            }

            readDrawerContainer = new MailReadMoreContainer(getActivityContext(), getActionBar(), type, addressList,
                new DrawerCloseListener() {
                    @Override
                    public void close() {
                        closeDrawer();
                    }
            });

            readDrawerContainer.setTag(type.name());

            drawerContainer.removeAllViews();

            drawerContainer.addView(readDrawerContainer.getContainerView());
            openDrawer();

        }


    }

    /**
     * Thumbnail callbacks go to the attachment drawer only while it is the current content;
     * otherwise they are dropped.
     */
    @Override
    public void onLoadedThumbnail(Bitmap bitmap, int sn) {

        if(getAttachmentDrawerContainer() != null){
            getAttachmentDrawerContainer().onLoadedThumbnail(bitmap, sn);
        }
    }

    @Override
    public void onAttachmentThumbnailLoaded() {
        if (getAttachmentDrawerContainer() != null) {
            getAttachmentDrawerContainer().notifyDataChanged();
        }
    }

    @Override
    public void onThumbnailNotExist(ThumbnailCacheKey thumbnailCacheKey) {
        if(getAttachmentDrawerContainer() != null){
            getAttachmentDrawerContainer().onThumbnailNotExist(thumbnailCacheKey);
        }
    }

    @Override
    public void onApprovalInfoFailed(MailResultCode errorCode, int sn) {
        // ignore
    }

    /**
     * Shows the rejection reason only for a REJECT status with a non-empty message. It uses
     * approvalView, so that panel must already have been inflated by displayApprovalInfo. The
     * layout is computed again because the reason rows make the header taller.
     */
    @Override
    public void onApprovalInfoLoaded(int sn, ApprovalInfo approvalInfo) {
        ApprovalStatus sts = approvalInfo.getStatus();
        if (sts == ApprovalStatus.REJECT) {
            String reason = approvalInfo.getRejectMessage();
            if (StringUtils.isNotEmpty(reason)) {
                View rejectLine = approvalView.findViewById(R.id.mail_read_approval_reject_info_layout);
                rejectLine.setVisibility(View.VISIBLE);

                View rejectDivmark = approvalView.findViewById(R.id.mail_read_approval_reject_info_layout_divide);
                rejectDivmark.setVisibility(View.VISIBLE);

                TextView rejectReson = (TextView) approvalView.findViewById(R.id.mail_read_approval_reject_reason);
                rejectReson.setText(reason);
                webView.computeLayout();
            }
        }
    }

    @Override
    public void onApprovalAccepted() {
        // ignore
    }

    @Override
    public void onApprovalAcceptFailed() {
        // ignore
    }

    @Override
    public void onApprovalRejected() {
        // ignore
    }

    @Override
    public void onApprovalRejectFailed() {
        // ignore
    }

    /**
     * A null result is ignored. Otherwise the calendar panel is built or updated and the web view
     * is laid out again below the larger header.
     */
    @Override
    public void onCalendarLoaded(int sn, CalendarInfo calendarInfo) {
        if (calendarInfo != null) {
            displayCalendar(calendarInfo);
            webView.computeLayout();
        }
    }

    /**
     * Leaves the current banner mode as it is when no source language was found or when the source
     * matches the device language. Otherwise both locales are looked up in the available lists. A
     * failed lookup is clamped to index 0 by Math.max, so an index of -1 falls back to the first
     * available locale. The recommendation banner appears only when the chosen languages differ.
     */
    @Override
    public void onLanguageDetected(Locale srcLocale, Locale destLocale) {

        if (srcLocale == null) {
            invalidateTranslationStatusView();
            PWELog.warn(TAG, " There are no available src locales.");
            return;
        }

        if (StringUtils.equals(srcLocale.getLanguage(), Locale.getDefault().getLanguage())) {
            invalidateTranslationStatusView();
            return;
        }

        List<Locale> availableSrcLocales = TranslationUtils.getAvailableSrcLocales();
        List<Locale> availableDestLocales = TranslationUtils.getAvailableDestLocales(srcLocale);

        int srcItemIndex = Math.max(TranslationUtils.findLocaleIndex(availableSrcLocales, srcLocale), 0);
        int destItemIndex = Math.max(TranslationUtils.findLocaleIndex(availableDestLocales, destLocale), 0);


        translateInfoModel.setSrcLocale(availableSrcLocales.get(srcItemIndex));
        translateInfoModel.setDestLocale(availableDestLocales.get(destItemIndex));

        if(!StringUtils.equalsIgnoreCase(translateInfoModel.getSrcLocaleLanguage(), translateInfoModel.getDestLocaleLanguage())){//같을 경우 추천 배너 보여주지 않음

            TextView srcLocaleTextView = (TextView)translateStatusContainer.findViewById(R.id.src_locale);
            TextView destLocaleTextView = (TextView)translateStatusContainer.findViewById(R.id.dest_locale);

            srcLocaleTextView.setText(translateInfoModel.getSrcLocalToUserFriendlyText());
            destLocaleTextView.setText(translateInfoModel.getDestLocalToUserFriendlyText());

            translateMode = TranslateMode.MODE_RECOMMEND;
            translateInfoModel.setIsRecommnaed(true);
            invalidateTranslationStatusView();
        }
    }

    /**
     * The dialog's chosen pair replaces the model's locales, and the mode moves to TRANSLATING
     * before the script is prepared or run.
     */
    @Override
    public void onTranslationRequested(Locale srcLocale, Locale destLocale) {
        translateInfoModel.setSrcLocale(srcLocale);
        translateInfoModel.setDestLocale(destLocale);
        translateMode = TranslateMode.MODE_TRANSLATING;
        actionTranslation();
    }

    /**
     * Applies the translated subject only while the mode is TRANSLATED, so a late callback after
     * returning to the original does not overwrite the title.
     */
    @Override
    public void onMailSubjectTranslated(MailBasicData mailData) {
        if (translateMode == TranslateMode.MODE_TRANSLATED) {
            String translateSubject = StringUtils.trimToNull(mailData.getTranslatedSubject()) != null ? mailData.getTranslatedSubject() : getString(R.string.maillist_no_subject);
            setText(R.id.mailReadPageTilteTextView, TextUtils.stripHtmlSpecialChrs(translateSubject));
        }
    }

    /**
     * Applies the original subject only when not in TRANSLATED mode, mirroring the guard in
     * onMailSubjectTranslated.
     */
    @Override
    public void onMailSubjectRecovered(MailBasicData mailData) {
        if (translateMode != TranslateMode.MODE_TRANSLATED) {
            String subject = StringUtils.trimToNull(mailData.getSubject()) != null ? mailData.getSubject() : getString(R.string.maillist_no_subject);
            setText(R.id.mailReadPageTilteTextView, TextUtils.stripHtmlSpecialChrs(subject));
        }

    }

    /**
     * Shows a toast only when this page made the request. Permanent and ordinary deletes use
     * different strings and highlight words, and size fills in the count.
     */
    @Override
    public void onMailDeleted(int size, boolean isDeletePermanent, boolean isRequesterHandle) {

        if(isRequesterHandle){
            Spanned successDeleteMessage;
            if(isDeletePermanent){

                successDeleteMessage = WordHighlighter.create(R.string.permanent_delete_mail_done, size)
                        .highlight(R.string.maillist_deleteout_mail_access, R.color.actionDeleteLayoutApply)
                        .getResult();
            }else{

                successDeleteMessage = WordHighlighter.create(R.string.maillist_delete_mail_count_toast, size)
                        .highlight(R.string.maillist_delete_mail_access, R.color.actionDeleteLayoutApply)
                        .getResult();
            }

            MailToast.showToast(ContextProvider.getContext(), successDeleteMessage, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Like onMailDeleted, the toast appears only for the requesting page; size is the number of
     * moved mails.
     */
    @Override
    public void onMailMoved(int destFolderSN, int size, boolean isRequesterHandle) {

        if(isRequesterHandle){

            Spanned successMoveMessage =
                    WordHighlighter.create(R.string.maillist_move_mail_count_toast, size)
                    .highlight(R.string.maillist_move_access, R.color.searchStringHighlightColor)
                    .getResult();

            MailToast.showToast(ContextProvider.getContext(), successMoveMessage, Toast.LENGTH_SHORT);

        }
    }

    /**
     * Applies a confirmed flag change to the local model. A read change rebuilds the menu so the
     * read and unread items swap. A star change sets the toggle to the reported value, which also
     * corrects it if the request's outcome differs from what the user tapped.
     */
    @Override
    public void onMailUpdated(MailReadPageEvent.MailUpdateField field, boolean value) {
        if (mailData == null) {
            return;
        }

        if (field == MailReadPageEvent.MailUpdateField.READ_FIELD) {
            MailStatusUtil.setRead(mailData.getBasicData(), value);
            invalidateOptionsMenu();
        } else if (field == MailReadPageEvent.MailUpdateField.STAR_FIELD) {
            MailStatusUtil.setFlagged(mailData.getBasicData(), value);
            ToggleButton VIPToggleButton = (ToggleButton) findViewById(R.id.mailReadPageStarToggleButton);
            VIPToggleButton.setChecked(value);
        }
    }

    /**
     * Attachment list updates reach the drawer only while it is the current content, and each
     * update rebuilds the menu that the drawer supplies.
     */
    @Override
    public void onAttachLoaded(List<AttachmentModel> attachData) {
        if(getAttachmentDrawerContainer() != null){
            getAttachmentDrawerContainer().onAttachLoaded(attachData);
            invalidateOptionsMenu();
        }
    }

    /**
     * Waiting-list updates need the drawer to be open as well; the raw List cast lets the wildcard
     * list be passed to the drawer's method.
     */
    @Override
    public void onAttachWaitingLoaded(List<? extends AttachmentModel> attachWaitData) {
        if(getAttachmentDrawerContainer() != null && isDrawerOpened()){
            getAttachmentDrawerContainer().onAttachWaitingLoaded((List) attachWaitData);
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onAttachWaitingListAdded(int contentSN, String filename) {
        if(getAttachmentDrawerContainer() != null && isDrawerOpened()){
            getAttachmentDrawerContainer().onAttachWaitAdded(contentSN, filename);
            invalidateOptionsMenu();
        }
    }

    /**
     * Spam results always report a count of 1, because this page acts on one mail. Reporting and
     * removing use different strings and highlight colours.
     */
    @Override
    public void onSpamMailReported(boolean isReportSpam, boolean isRequesterHandle) {

        if(isRequesterHandle){
            Spanned toastMessage;
            if(isReportSpam){

                toastMessage = WordHighlighter.create(R.string.maillist_spam_report_mail_count_toast, 1)
                        .highlight(R.string.maillist_spam_report, R.color.actionDeleteLayoutApply)
                        .getResult();

            }else{

                toastMessage = WordHighlighter.create(R.string.maillist_spam_remove_mail_count_toast, 1)
                        .highlight(R.string.maillist_spam_remove, R.color.searchStringHighlightColor)
                        .getResult();
            }

            showToast(toastMessage, Toast.LENGTH_SHORT);
        }

    }

    @Override
    public void onSpamMailCanceled() {

    }


    /**
     * Download start and finish rebuild the menu. Progress updates only forward the percentage, so
     * they do not rebuild the menu on every tick.
     */
    @Override
    public void onAttachDownloadStarted(int contentSN, String filename) {
        if (getAttachmentDrawerContainer() != null) {
            getAttachmentDrawerContainer().onAttachDownloadStarted(contentSN, filename);
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onAttachDownloadInProgress(int contentSN, String filename, int progress) {
        if (getAttachmentDrawerContainer() != null) {
            getAttachmentDrawerContainer().onAttachDownloadInProgress(progress, contentSN);
        }
    }

    @Override
    public void onAttachDownloadFinished(int contentSN, String filename, int status, boolean isContinue) {
        if(getAttachmentDrawerContainer() != null){
            getAttachmentDrawerContainer().onAttachDownloadFinished(contentSN, filename, status, isContinue);
            // During a continuing download the menu is left as it is; it is rebuilt once the final
            // file finishes.
            if(!isContinue){
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Returns the drawer content only when it is an attachment container, and null otherwise, so
     * callers can use a null check to know whether the attachment drawer is active.
     */
    public MailReadAttachContainer getAttachmentDrawerContainer(){
        return (readDrawerContainer != null
                && readDrawerContainer instanceof MailReadAttachContainer) ?
                (MailReadAttachContainer) readDrawerContainer : null;
    }

    public MailReadMoreContainer getMoreDrawerContainer(){
        return (readDrawerContainer != null
                && readDrawerContainer instanceof MailReadMoreContainer) ?
                (MailReadMoreContainer) readDrawerContainer : null;
    }

    /**
     * Keeps the drawer view for later content. The drawer is locked closed so it cannot be swiped
     * open, and it yields touches to the page. A shadow is set on the END edge, and the web view's
     * layout is computed again with the drawer in place.
     */
    @Override
    public void onDrawerCreated(MailDrawerLayout drawerLayout, ViewGroup view) {
        this.drawerContainer = view;

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setYieldTouchEvent(true);
        drawerLayout.setDrawerShadow(R.drawable.right_drawer_shadow, Gravity.END);

        MailReadWebView webView = (MailReadWebView) findViewById(R.id.mailReadPageWebView);
        webView.computeLayout();
    }

    /**
     * Unlocks the drawer so the user can swipe it closed, and stops yielding touches. The action
     * bar is routed to this page while the drawer is open. It dereferences mailData, so the drawer
     * should open only after a mail has loaded.
     */
    @Override
    public void onDrawerOpened(MailDrawerLayout drawerLayout) {

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerLayout.setYieldTouchEvent(false);

        invalidateOptionsMenu();

        getActionBar().registerMailActionBarEventInterceptor(this);

        if(readDrawerContainer != null){
            readDrawerContainer.onDrawerOpened();
        }

        postEvent(new MailReadEvent.ReadPageDrawerOpened(mailData.getBasicData().getMailSN()));
    }

    /**
     * Locks the drawer closed again and clears readDrawerContainer before rebuilding the menu, so
     * the normal read menu replaces the drawer's menu.
     */
    @Override
    public void onDrawerClosed(MailDrawerLayout drawerLayout) {

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setYieldTouchEvent(true);

        if(mailData != null){
            postEvent(new MailReadEvent.ReadPageDrawerClosed(mailData.getBasicData().getMailSN()));
        }


        if(readDrawerContainer != null){
            readDrawerContainer.onDrawerClosed();

            readDrawerContainer = null;

        }

        invalidateOptionsMenu();
    }

    /**
     * Closes an open drawer so its close callbacks run while the views still exist, and turns
     * JavaScript off in the web view before the base teardown.
     */
    @Override
    public void onViewDestroying() {

        if(isDrawerOpened()){
            closeDrawer();
        }

        webView.getSettings().setJavaScriptEnabled(false);
        super.onViewDestroying();
    }

    /**
     * Extra picker argument used by actionMove when the user chose the move continually item.
     */
    private static final int ARGUMENT_FOR_PICKER_MOVE_CONTINUALLY = 2;


    /**
     * Lets MailReadMoreContainer ask this page to close the drawer it lives in.
     */
    public interface DrawerCloseListener {

        public void close();

    }

    /**
     * Receives clicks from the address header and turns them into events or layout updates that
     * use this page's state.
     */
    public class AddressControlClickListener extends AddressControllerLayout.OnChildEventListener{

        /**
         * Opens the address list through a posted event that carries the view id; the addresses
         * argument is not used here.
         */
        @Override
        public void onMoreClick(int viewid, List<Address> addresses) {
            postEvent(new MailReadPageEvent.BindAndOpenAddressMoreDrawerEvent(mailData.getBasicData().getMailSN(), viewid));

        }

        /**
         * Invalid addresses are ignored. For a valid one the keyboard is hidden before the profile
         * dialog is posted.
         */
        @Override
        public void onAddressItemClick(Address address) {
            if(AddressControllerView.checkValidAddress(address)){

                addressControllerLayout.hideKeyboard();

                postEvent(new FragmentsEvent.ShowProfileDialogEvent(address, true));
            }
        }

        /**
         * Expanding or collapsing addresses changes the header height, so the web view is laid out
         * again and redrawn.
         */
        @Override
        public void onExpandClick(boolean isExpand) {
            webView.computeLayout();
            webView.invalidate();
        }
    }

    /**
     * Builds the key used for page and load logging, for example "MailReadView#42" for mailSn 42.
     */
    private String getSPLogKey(int sn){
        return "MailReadView#" + sn;
    }

    /**
     * The accept, reject and tentative buttons first update the panel as if the reply were a
     * request with the chosen status, and then post the reply. onPostCalendarReply fetches the
     * real state afterward. The info row opens the calendar URL stored in its tag, or shows the
     * guide dialog when no tag is set.
     */
    public View.OnClickListener calendarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.mail_read_cal_accept_button) {
                setCalendarButton(METHOD_REQUEST, CalendarStatus.ACCEPT);
                postEvent(new MailReadPageEvent.ReplyCalendar(mailData.getBasicData().getMailId(), CalendarStatus.ACCEPT));
            } else if (id == R.id.mail_read_cal_reject_button){
                setCalendarButton(METHOD_REQUEST, CalendarStatus.REJECT);
                postEvent(new MailReadPageEvent.ReplyCalendar(mailData.getBasicData().getMailId(), CalendarStatus.REJECT));
            } else if (id == R.id.mail_read_cal_tentative_button){
                setCalendarButton(METHOD_REQUEST, CalendarStatus.TENTATIVE);
                postEvent(new MailReadPageEvent.ReplyCalendar(mailData.getBasicData().getMailId(), CalendarStatus.TENTATIVE));
            } else if (id == R.id.mail_read_cal_accept_info_layout) {
                if (v.getTag() != null) {
                    MailReadWebViewHandler.openCalendar(getActivityContext(), (String) v.getTag());
                } else {
                    showCalencarInvitationDialog(v.getContext());
                }
            }
        }
    };

    /**
     * Returns without changes when the calendar has no status. On first use the panel is inflated
     * and added to the end of the header, and later calls update it. Title, date range and place
     * rows are hidden when empty. The short date uses the "MM.dd" pattern in the default locale
     * and time zone.
     */
    private void displayCalendar(CalendarInfo calendarInfo) {
        if(calendarInfo.getStatus() == null){
            return;
        }

        String place = calendarInfo.getPlace();
        String title = calendarInfo.getContent();

        Date startDate = getStartDate(calendarInfo);
        String dateInfo = getDateInfo(startDate, calendarInfo);



        if (calendarView == null) {
            calendarView = inflate(R.layout.mail_read_calendar, null);
            LinearLayout headerView = (LinearLayout) findViewById(R.id.mailReadPageHeaderLayout);
            headerView.addView(calendarView);
        }

        TextView calendarTitle = (TextView) calendarView.findViewById(R.id.mail_read_cal_title);
        if (StringUtils.isNotEmpty(title)) {
            calendarTitle.setText(title);
        } else {
            calendarTitle.setVisibility(View.GONE);
        }

        SimpleDateFormat weekFormat = new SimpleDateFormat("MM.dd");

        String dateText = weekFormat.format(startDate);
        TextView calendarDate = (TextView) calendarView.findViewById(R.id.mail_read_cal_date);
        calendarDate.setText(dateText);


        TextView calendarDateInfo = (TextView) calendarView.findViewById(R.id.mail_read_cal_date_info);
        if (StringUtils.isNotEmpty(dateInfo)) {
            calendarDateInfo.setText(dateInfo);
        } else {
            calendarDateInfo.setVisibility(View.GONE);
        }

        TextView calendarPlace = (TextView) calendarView.findViewById(R.id.mail_read_cal_place);
        if (StringUtils.isNotEmpty(place)) {
            calendarPlace.setText(place);
        } else {
            calendarPlace.setVisibility(View.GONE);
        }

        View calendarAccepInfoLayout = calendarView.findViewById(R.id.mail_read_cal_accept_info_layout);
        TextView calendarAcceptInfoText = (TextView) calendarView.findViewById(R.id.mail_read_cal_info_text2);

        // The info row appears only for the app type checked here. Auto-created or registered
        // events get the detail text and their URL as the tag; other events get the guide text and
        // a null tag, and a click then opens the guide dialog.
        if (ContextProvider.getApplication().getConfiguration().getAppType().isNaver()) {
            calendarAccepInfoLayout.setVisibility(View.VISIBLE);
            calendarAccepInfoLayout.setOnClickListener(calendarClickListener);

            if (calendarInfo.isAutoCreate() || calendarInfo.isRegister()) {
                calendarAcceptInfoText.setText(R.string.calendar_info_show_detail);
                calendarAccepInfoLayout.setTag(calendarInfo.getUrl());
            } else {
                calendarAcceptInfoText.setText(R.string.calendar_info_message);
                calendarAccepInfoLayout.setTag(null);
            }
        } else {
            calendarAccepInfoLayout.setVisibility(View.GONE);
        }

        setCalendarButton(calendarInfo.getMethod(), calendarInfo.getStatus());
    }

    /**
     * An all-day event gives one day in the "yyyy.MM.dd(EEE)" pattern. Any other event gives a
     * start and end pair in the same pattern with HH:mm added, both formatted in the default zone.
     */
    private String getDateInfo(Date startDate, CalendarInfo calendarInfo) {
        String dateIndo;
        if (calendarInfo.isAllDay()) {
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy.MM.dd(EEE)");
            dateIndo = getResources().getString(R.string.calendar_alldaydate_date_text, dayFormat.format(startDate));
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd(EEE) HH:mm");
            String sDate = dateFormat.format(startDate);
            String eDate = dateFormat.format(new Date(calendarInfo.getEndUnixtime()));

            dateIndo = getResources().getString(R.string.calendar_date_text, sDate, eDate);
        }
        return dateIndo;
    }

    /**
     * All-day events read the start time through a Calendar in the event's master time zone, or in
     * the default zone when the id is empty. Other events use the start time directly.
     */
    private Date getStartDate(CalendarInfo calendarInfo) {
        Date startDate;

        if (calendarInfo.isAllDay()) {
            TimeZone eventTimeZone = null;
            if (StringUtils.isNotEmpty(calendarInfo.getMasterTimeZoneId())) {
                eventTimeZone = TimeZone.getTimeZone(calendarInfo.getMasterTimeZoneId());
            }
            eventTimeZone = eventTimeZone == null ? TimeZone.getDefault() : eventTimeZone;
            Calendar calendar = Calendar.getInstance(eventTimeZone);
            calendar.setTimeInMillis(calendarInfo.getStartUnixtime());
            startDate = calendar.getTime();
        } else {
            startDate = new Date(calendarInfo.getStartUnixtime());
        }
        return startDate;
    }

    /**
     * The notice line follows a fixed precedence: a cancel method wins; next an expired status
     * unless the method is reply; next an invalid status; otherwise the line is hidden. The
     * buttons show for request, or for publish when the status is not invalid. An expired or
     * invalid status disables all three buttons. Otherwise the button matching the current status
     * is disabled. For example, publish with an accepted status enables only tentative and reject.
     */
    private void setCalendarButton(String method, CalendarStatus status) {
        TextView calendarInfoText1 = (TextView)calendarView.findViewById(R.id.mail_read_cal_info_text1);

        if (this.METHOD_CANCEL.equalsIgnoreCase(method)) {
            calendarInfoText1.setText(getString(R.string.calendar_text_cancel));
            calendarInfoText1.setVisibility(View.VISIBLE);

        } else if (!this.METHOD_REPLY.equalsIgnoreCase(method) && status.isExpire()) {
            calendarInfoText1.setText(getString(R.string.calendar_text_expire));
            calendarInfoText1.setVisibility(View.VISIBLE);

        } else if (status.isInvalid()) {
            calendarInfoText1.setText(getString(R.string.calendar_text_invalid));
            calendarInfoText1.setVisibility(View.VISIBLE);

        } else {
            calendarInfoText1.setVisibility(View.GONE);
        }

        LinearLayout acceptButton = (LinearLayout) calendarView.findViewById(R.id.mail_read_cal_accept_button);
        LinearLayout tentativeButton = (LinearLayout) calendarView.findViewById(R.id.mail_read_cal_tentative_button);
        LinearLayout rejectButton = (LinearLayout) calendarView.findViewById(R.id.mail_read_cal_reject_button);

        View buttonLayout = calendarView.findViewById(R.id.mail_read_cal_buttons_layout);

        if (!this.METHOD_REQUEST.equalsIgnoreCase(method) && (!this.METHOD_PUBLISH.equalsIgnoreCase(method) || status.isInvalid())) {
            buttonLayout.setVisibility(View.GONE);
        } else {
            if (status.isExpire() || status.isInvalid()) {
                acceptButton.setEnabled(false);
                tentativeButton.setEnabled(false);
                rejectButton.setEnabled(false);
            } else {
                acceptButton.setEnabled(!status.isAccept());
                tentativeButton.setEnabled(!status.isTentative());
                rejectButton.setEnabled(!status.isReject());

                acceptButton.setOnClickListener(calendarClickListener);
                rejectButton.setOnClickListener(calendarClickListener);
                tentativeButton.setOnClickListener(calendarClickListener);
            }

            buttonLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Accept goes straight to the request. Reject is posted to the UI thread and opens the reason
     * dialog.
     */
    public View.OnClickListener approvalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.mail_read_approval_accept) {
                processApprovalAccept();
            } else if (id == R.id.mail_read_approval_reject){
                UIUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processApprovalReject();
                    }
                });
            }
        }
    };

    /**
     * Inflates the approval panel once, appending it to the header. An accepted or rejected mail
     * shows its final state. A rejected mail also posts an approval event with status STATUE and
     * an empty reason; onApprovalInfoLoaded is where a reject reason gets shown. Any other mail
     * shows the active buttons.
     */
    private void displayApprovalInfo(long mailstaus) {
        if (approvalView == null) {
            approvalView = inflate(R.layout.mail_read_approval, null);
            LinearLayout headerView = (LinearLayout) findViewById(R.id.mailReadPageHeaderLayout);
            headerView.addView(approvalView);
        }

        View accept = approvalView.findViewById(R.id.mail_read_approval_accept);
        View reject = approvalView.findViewById(R.id.mail_read_approval_reject);

        if (MailStatusUtil.isApprovalAccepted(mailstaus)) {
            setApprovalButton(ApprovalStatus.ACCEPT);
        } else if (MailStatusUtil.isApprovalRejected(mailstaus)) {
            setApprovalButton(ApprovalStatus.REJECT);
            postEvent(new MailReadPageEvent.MailReadApprovalEvent(mailData.getBasicData(), mailData.getMessageId(),
                    ApprovalStatus.STATUE, ""));
        } else {
            setApprovalButton(ApprovalStatus.BEFORE);
        }
    }

    /**
     * Accepted disables both buttons and selects accept; rejected disables both and selects
     * reject. Any other status only attaches click listeners and leaves the enabled state
     * unchanged.
     */
    private void setApprovalButton(ApprovalStatus status) {
        approvalView.findViewById(R.id.mail_read_approval_layout);

        View acceptButton = approvalView.findViewById(R.id.mail_read_approval_accept);
        View rejectButton = approvalView.findViewById(R.id.mail_read_approval_reject);

        if (status.isAccepted()) {
            setButtonState(acceptButton, false, true);
            setButtonState(rejectButton, false, false);
        } else if (status.isRejected()) {
            setButtonState(acceptButton, false, false);
            setButtonState(rejectButton, false, true);
        } else {
            acceptButton.setOnClickListener(approvalClickListener);
            rejectButton.setOnClickListener(approvalClickListener);
        }
    }

    private void setButtonState(View button, boolean enable, boolean selected) {
        button.setEnabled(enable);
        button.setSelected(selected);
    }

    private void processApprovalAccept() {
        remoteApprovalRequest(mailData.getBasicData(), mailData.getMessageId(), ApprovalStatus.ACCEPT, "");
    }

    /**
     * The reject reason comes from the dialog. Only button index 0 sends the rejection; the reason
     * is shown first, then the request is posted, then the header is relaid out. Other indexes do
     * nothing. If newInstance returns null no dialog appears. The activity context must be a
     * FragmentActivity.
     */
    private void processApprovalReject() {
        final ApprovalRejectDialog fragment = ApprovalRejectDialog.newInstance(getActivityContext());

        if (fragment != null) {
            fragment.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    switch (which) {
                        case 0:
                            String rejectReason = fragment.getRejectReason();
                            showAndSetRejectReason(true, rejectReason);
                            remoteApprovalRequest(mailData.getBasicData(), mailData.getMessageId(), ApprovalStatus.REJECT, rejectReason);
                            webView.computeLayout();
                            break;
                    }
                }
            });

            UIUtils.show(fragment, ((FragmentActivity) getActivityContext()).getSupportFragmentManager(), ApprovalRejectDialog.TAG);
        }

    }

    /**
     * The event is posted for any status. ACCEPT and REJECT also show a result toast and switch
     * the buttons to their final state. Any other status returns after posting. The mailData
     * parameter hides the field of the same name.
     */
    private void remoteApprovalRequest(MailBasicData mailData, String messageId, ApprovalStatus status, String reason) {
        postEvent(new MailReadPageEvent.MailReadApprovalEvent(mailData, messageId, status, reason));


        Spanned resultMessage;
        if (status == ApprovalStatus.ACCEPT) {
            resultMessage = WordHighlighter.create(R.string.approval_approved_mail)
                    .highlight(R.string.approval_accepted_state, R.color.settingSignColunt)
                    .getResult();
        } else if (status == ApprovalStatus.REJECT) {
            resultMessage = WordHighlighter.create(R.string.approval_rejected_mail)
                    .highlight(R.string.approval_reject_state, R.color.settingSignColunt)
                    .getResult();
        } else {
            return;
        }

        MailToast.showToast(ContextProvider.getContext(), resultMessage, Toast.LENGTH_SHORT);

        setApprovalButton(status);
    }

    /**
     * An empty reason hides the reason rows even when show is true. The reason text is set in
     * every case.
     */
    private void showAndSetRejectReason(boolean show, String reason) {

        View rejectLine = approvalView.findViewById(R.id.mail_read_approval_reject_info_layout);
        View rejectDivmark = approvalView.findViewById(R.id.mail_read_approval_reject_info_layout_divide);
        if (show) {
            if (StringUtils.isEmpty(reason)) {
                show = false;
            }
        }
        rejectLine.setVisibility(show ? View.VISIBLE : View.GONE);
        rejectDivmark.setVisibility(show ? View.VISIBLE : View.GONE);

        TextView rejectReson = (TextView) approvalView.findViewById(R.id.mail_read_approval_reject_reason);
        rejectReson.setText(reason);
    }

    /**
     * Shows guidance for invitations that have no calendar URL, with one keyword in bold and
     * another highlighted.
     */
    private void showCalencarInvitationDialog(Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        Spanned message = WordHighlighter.create(R.string.read_auto_accept_guide)
                .bold(R.string.calendar_invitation_info_keyword)
                .highlight(R.string.calendar_invitation_keyword, R.color.calendar_invitation_info)
                .getResult();
        dialog.setMessage(message);
        dialog.setTitle(null);
        dialog.setPositiveButton(R.string.popup_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * Calendar details are always fetched again, so the buttons reflect the server state after the
     * optimistic change made by calendarClickListener. A failure also shows a long toast.
     */
    @Override
    public void onPostCalendarReply(boolean isSuccess) {
        postEvent(new MailReadPageEvent.MailReadCalendarInfoEvent(mailData.getBasicData().getMailId()));

        if (!isSuccess) {
            MailToast.showToast(getActivityContext(), R.string.calendar_response_fail_message, Toast.LENGTH_LONG);
        }
    }

    //////////////////////////////// Translate ///////////////////////////////////////

    private void showTranslationOptionDialog() {
        // The dialog gets the mail SN and the same subject-plus-preview text used for language
        // detection. It is shown in this page's child fragment manager.
        MailTranslationDialogFragment translationDialogFragment = MailTranslationDialogFragment.newInstance(mailData.getBasicData().getMailSN(), mailData.getBasicData().getSubject() + mailData.getBasicData().getPreview());
        UIUtils.show(translationDialogFragment, getChildFragmentManager(), MailTranslationDialogFragment.TAG);
    }

    /**
     * Starts the translator in the page script, resets the shared timer, and sends the first
     * readiness check. Its answer arrives in onCheckTranslatorReadyResult.
     */
    private void prepareTranslationScript() {
        PWELog.debug("Translate", "prepareTranslationScript");
        ApiCompatUtils.evaluateJavascript(webView, TextUtils.formatMachineReadable("javascript:initTranslator();"));
        this.checkingStartedTime = System.currentTimeMillis();
        checkTranslationScript();
    }

    /**
     * Asks the page script whether the translator is ready. This call is repeated until the answer
     * is positive or the loading time limit passes.
     */
    private void checkTranslationScript() {
        PWELog.debug("Translate", "checkTranslationScript");
        ApiCompatUtils.evaluateJavascript(webView, TextUtils
                .formatMachineReadable("javascript:checkTranslatorReady();"));
    }

    /**
     * Asks the page script for the current subject text; the answer comes back through
     * onGetSubjectString.
     */
    private void getSubjectScript() {
        PWELog.debug("Translate", "getSubjectScript");
        ApiCompatUtils.evaluateJavascript(webView, TextUtils
                .formatMachineReadable("javascript:getSubjectString();"));
    }

    /**
     * Acts only while the script is still preparing, so a failure reported after another path
     * changed the mode is ignored. It resets the script mode, then refreshes the banner and shows
     * a network error toast on the UI thread.
     */
    private void onFailedTranslationScriptReady() {
        PWELog.debug("Translate", "onFailedTranslationScriptReady");
        if (webView.getScriptMode() == MailReadWebView.ScriptMode.MODE_PREPARING) {
            webView.setScriptMode(MailReadWebView.ScriptMode.MODE_NORMAL);
            UIUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    invalidateTranslationStatusView();
                    MailToast.showToast(ContextProvider.getContext(), getResources().getString(R.string.cts_list_error_network), Toast.LENGTH_SHORT);

                }
            });
        }

    }

    /**
     * Runs the translation right away when the script is already prepared. Otherwise it marks the
     * script as preparing and starts loading it, and runTranslate follows from
     * onTranslationScriptReady. The banner is refreshed in both cases so the progress state is
     * visible.
     */
    private void actionTranslation(){
        PWELog.debug("Translate", "actionTranslation ");
        if (webView.getScriptMode() == MailReadWebView.ScriptMode.MODE_PREPARED) {
            runTranslate();
        } else {
            webView.setScriptMode(MailReadWebView.ScriptMode.MODE_PREPARING);
            prepareTranslationScript();
        }

        invalidateTranslationStatusView();
    }

    /**
     * Does nothing, apart from logging, without both locales. A second request while in TRANSLATED
     * mode undoes the translation instead. Otherwise a translation that the model already holds
     * switches straight to TRANSLATED and shows the stored translated subject. The destination is
     * saved as the last used one, the script is called with the two language codes, and the
     * timeout check starts from a fresh timestamp.
     */
    private void runTranslate() {
        PWELog.debug("Translate", "runTranslate ");
        if(translateInfoModel.getSrcLocale() == null || translateInfoModel.getDestLocale() == null ){
            PWELog.warn(TAG, "Failed to request translation. srcLocale : {} destLocale : {}",
                        LoggingUtils.toString(translateInfoModel.getSrcLocale()),
                        LoggingUtils.toString(translateInfoModel.getDestLocale()));
            return;
        }

        if (translateMode == TranslateMode.MODE_TRANSLATED) {
            PWELog.warn(TAG, "Duplicated Translation requested. At first, recover translated body.");
            actionRecover();
        } else {

            if (translateInfoModel.isTranslated()) {
                translateMode = TranslateMode.MODE_TRANSLATED;
                setText(R.id.mailReadPageTilteTextView, mailData.getBasicData().getTranslatedSubject());
            } else {
                translateMode = TranslateMode.MODE_TRANSLATING;
            }
            ContextProvider.getApplication().getGlobalPreferences().setLastTranslationDest(translateInfoModel.getDestLocale());


            PWELog.debug("Translate", "runTranslate  srcLocale : {} destLocale : {}", translateInfoModel.getSrcLocaleLanguage(), translateInfoModel.getDestLocaleLanguage());

            invalidateTranslationStatusView();
            ApiCompatUtils.evaluateJavascript(webView, TextUtils.formatMachineReadable("javascript:NaverTranslator.translate_extend('%s', '%s');", translateInfoModel.getSrcLocaleLanguage(), translateInfoModel.getDestLocaleLanguage()));

            this.checkingStartedTime = System.currentTimeMillis();
            checkTranslateTimeout();
        }

    }

    /**
     * Returns to the original text only from TRANSLATED mode and with both locales set. The mode
     * goes back to RECOMMEND when the banner came from a recommendation, which keeps the banner,
     * and to NORMAL otherwise, which hides it. Clearing the translated subject and re-rendering
     * restore the original. Resetting the script mode to normal means the next translation loads
     * the script again.
     */
    private void actionRecover() {
        PWELog.debug("Translate", "actionRecover");

        if(translateInfoModel.getSrcLocale() == null || translateInfoModel.getDestLocale() == null ){
            PWELog.warn(TAG, "Failed to request translation. srcLocale : {} destLocale : {}",
                        LoggingUtils.toString(translateInfoModel.getSrcLocale()),
                        LoggingUtils.toString(translateInfoModel.getDestLocale()));
            return;
        }


        if (this.translateMode != TranslateMode.MODE_TRANSLATED) {
            PWELog.warn(TAG, "Failed to recover translation. Has not translated yet.");
            return;
        }

        PWELog.debug("Translate", "translateInfoMode  = {}",translateInfoModel.isRecommnaed());
        if (translateInfoModel.isRecommnaed() ) {
            this.translateMode = TranslateMode.MODE_RECOMMEND;
        } else {
            this.translateMode = TranslateMode.MODE_NORMAL;
        }
        PWELog.debug("Translate", "translateInfoMode  = {}",translateInfoModel.isRecommnaed());
        PWELog.debug("Translate", "actionRecover  srcLocale : {} destLocale : {}", translateInfoModel.getOriginSrcLocaleLanguage(), translateInfoModel.getOriginDestLocaleLanguage());

        invalidateTranslationStatusView();
        mailData.getBasicData().setTranslatedSubject("");
        revocoverMailBody();
        webView.setScriptMode(MailReadWebView.ScriptMode.MODE_NORMAL);
        webView.computeLayout();
        translateInfoModel.recoverOriginState();
    }

    /**
     * This is a fallback completion check. It re-posts itself every
     * TranslationUtils.TRANSLATION_CHECK_INTERVAL (500) ms and forces onTranslationComplete once
     * more than 10 000 ms have passed since runTranslate reset checkingStartedTime. For example,
     * starting at t = 0, it fires on the first check after t = 10 000.
     */
    private void checkTranslateTimeout() {
        // Stops polling as soon as the mode is back to NORMAL or RECOMMEND, for example after
        // actionRecover.
        if (translateMode == TranslateMode.MODE_NORMAL || translateMode == TranslateMode.MODE_RECOMMEND) {
            return;
        }
        if (System.currentTimeMillis() > this.checkingStartedTime + 10000) {
            onTranslationComplete();
        } else {
            UIUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkTranslateTimeout();
                }
            }, TranslationUtils.TRANSLATION_CHECK_INTERVAL);
        }
    }

    /**
     * Hides the banner in NORMAL mode; otherwise it fills the banner for the current mode with
     * readable locale names. The button listener is replaced on every call and checks the mode
     * when it is clicked: in RECOMMEND it translates, in TRANSLATED it restores the original. The
     * web view is laid out again because the banner's height changes.
     */
    private void invalidateTranslationStatusView() {
        PWELog.debug("Translate", "invalidateTranslationStatusView = {} ", translateMode);

        if(this.translateMode == TranslateMode.MODE_NORMAL){
            translateStatusContainer.setVisibility(View.GONE);
        }else {

            translateStatusContainer.setVisibility(View.VISIBLE);

            String srcLocale = translateInfoModel.getSrcLocalToUserFriendlyText();
            String destLocale = translateInfoModel.getDestLocalToUserFriendlyText();

            final LinearLayout recommandLayout = (LinearLayout) translateStatusContainer.findViewById(R.id.translate_recommand);
            TextView statusTextView = (TextView) translateStatusContainer.findViewById(R.id.translate_status_view);
            TextView translateButton = (TextView) translateStatusContainer.findViewById(R.id.translate_action_button);
            ProgressBar progressBar = (ProgressBar) translateStatusContainer.findViewById(R.id.translate_progress);


            switch (this.translateMode){

                case MODE_TRANSLATING:

                    recommandLayout.setVisibility(View.GONE);
                    statusTextView.setVisibility(View.VISIBLE);

                    statusTextView.setText(getTranslateStatusInfo(R.string.mail_translate_progress_description, srcLocale, destLocale));

                    translateButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case MODE_TRANSLATED:

                    recommandLayout.setVisibility(View.GONE);
                    statusTextView.setVisibility(View.VISIBLE);

                    statusTextView.setText(getTranslateStatusInfo(R.string.mail_translate_result_description, srcLocale, destLocale));
                    translateButton.setVisibility(View.VISIBLE);

                    translateButton.setText(getResources().getString(R.string.mail_translate_title_button_return_original));

                    progressBar.setVisibility(View.GONE);

                    break;
                case MODE_RECOMMEND:
                    //번역 권장할 경우

                    recommandLayout.setVisibility(View.VISIBLE);
                    statusTextView.setVisibility(View.GONE);

                    translateButton.setVisibility(View.VISIBLE);

                    translateButton.setText(getResources().getString(R.string.mail_do_translation));

                    progressBar.setVisibility(View.GONE);
                    break;

            }
            translateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (translateMode == TranslateMode.MODE_RECOMMEND) {
                        actionTranslation();
                    } else if (translateMode == TranslateMode.MODE_TRANSLATED) {
                        actionRecover();
                    }
                }
            });

            webView.computeLayout();
        }


    }

    /**
     * Formats the status string with both locale names and puts bold spans wherever the pattern
     * that UIUtils.makePattern builds from "src dest" (joined by one space) matches the formatted
     * text. If makePattern returns null, the text comes back without bold.
     */
    private Spannable getTranslateStatusInfo(int resourceId, String src, String dest) {
        PWELog.debug("Translate", "getTranslateStatusInfo");
        String resultDescriptionFormat = getResources().getString(resourceId, src, dest);
        Spannable result = new SpannableString(resultDescriptionFormat);

        Pattern pattern = UIUtils.makePattern(src + " " + dest);
        if (pattern != null) {
            Matcher matcher = pattern.matcher(resultDescriptionFormat);
            while (matcher.find()) {
                result.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }

    /**
     * A ready translator moves on to running the translation. Otherwise the check is retried after
     * a delay until the shared timer passes the loading limit.
     */
    @Override
    public void onCheckTranslatorReadyResult(boolean isReady) {
        PWELog.debug("Translate", "onCheckTranslatorReadyResult {} ", isReady);
        if (isReady) {
            onTranslationScriptReady();
        } else {
            // The poll shares checkingStartedTime with the translate timeout. Readiness is retried
            // every TranslationUtils.TRANSLATION_CHECK_INTERVAL (500) ms, so about 20 checks fit in
            // the TRANSLATION_SCRIPT_LOADING_TIMEOUT (10 000) ms window before the failure path runs.
            if (System.currentTimeMillis()
                    > this.checkingStartedTime + TranslationUtils.TRANSLATION_SCRIPT_LOADING_TIMEOUT) {
                onFailedTranslationScriptReady();
            } else {
                UIUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkTranslationScript();
                    }
                }, TranslationUtils.TRANSLATION_CHECK_INTERVAL);
            }
        }
    }

    /**
     * Marks the script as prepared and runs the translation on the UI thread, since runTranslate
     * touches views and the web view. It is skipped when the mail is already translated, so a late
     * readiness answer does not start a second translation.
     */
    private void onTranslationScriptReady() {
        PWELog.debug("Translate", "onTranslationScriptReady");
        if (translateMode != TranslateMode.MODE_TRANSLATED) {
            webView.setScriptMode(MailReadWebView.ScriptMode.MODE_PREPARED);
            UIUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runTranslate();
                }
            });
        }
    }

    /**
     * Reached from the page script or forced by checkTranslateTimeout. It sets TRANSLATED first so
     * that onGetSubjectString and the banner show the finished state, then reads the translated
     * subject.
     */
    @Override
    public void onTranslationComplete() {
        PWELog.debug("Translate", "onTranslationComplete");
        TranslateMode prevTranslateMode = this.translateMode;
        this.translateMode = TranslateMode.MODE_TRANSLATED;
        runGetSubjectScript();
    }

    /**
     * Waits 500 ms before reading the subject, which gives the page script time to finish
     * replacing the text.
     */
    private void runGetSubjectScript() {
        PWELog.debug("Translate", "runGetSubjectScrip = {}", translateMode);
        UIUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getSubjectScript();
            }
        }, 500);
    }

    /**
     * Escapes HTML tags in the returned subject, stores it as the translated subject on the model,
     * shows it as the title and refreshes the banner, all on the UI thread after 500 ms.
     */
    @Override
    public void onGetSubjectString(final String subject) {
        UIUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String translateSubject = TextUtils.escapeHTMLTag(subject);
                mailData.getBasicData().setTranslatedSubject(translateSubject);
                setText(R.id.mailReadPageTilteTextView, translateSubject);
                invalidateTranslationStatusView();
            }
        }, 500);

    }

    /**
     * Both impersonation views are found in onViewCreated and updated on each refreshMail, which
     * shows or hides the caution.
     */
    TextView impersonationMessageTitleView;
    View impersonationCautionContainer;

    /**
     * Adds the re-send caution at the top of the header the first time it is needed. Later calls
     * find the existing text view by id, so the layout is never added twice. If the header layout
     * cannot be found, nothing is added.
     */
    private void displaySecurityInfo() {
        TextView resendForbiddenTextView = (TextView)findViewById(R.id.mailReadHeaderInfoTextView);

        if (resendForbiddenTextView == null) {
            View headerView = inflate(R.layout.mail_read_header_info_layout, null);

            ViewGroup mailReadHeaderLayout = (ViewGroup)findViewById(R.id.mailReadPageHeaderLayout);
            if (mailReadHeaderLayout == null) {
                return;
            }

            mailReadHeaderLayout.addView(headerView, 0);
            resendForbiddenTextView = (TextView)headerView.findViewById(R.id.mailReadHeaderInfoTextView);
        }

        Spanned toastMessage = WordHighlighter.create(R.string.read_disallow_resending_caution)
                .highlight(R.string.mail_read_interdict_title, R.color.actionDeleteLayoutApply)
                .getResult();

        resendForbiddenTextView.setText(toastMessage);
    }
}
