/*
 * Runs the compose-mail screen: it builds the editor views, fills recipients, subject, body and
 * attachments from data loaded elsewhere, and hands the finished message on through a listener and
 * posted events. Loaded data arrives through onMailBasicDataLoaded and onMailExtensionDataLoaded,
 * where the WriteType picks reply, reply-all, forward, draft or new handling; restored instance
 * state can pre-empt that prefill through the isRecovered flag. Attachments live in a separate
 * MailWriteAttachContainer shown in a side drawer, fed by camera, storage, contact, gallery and
 * drive-picker results, and its callbacks report counts and download progress back here. Sending
 * or saving pushes addresses, subject, attachments, sender and body HTML into
 * mailWriteModelChangeListener, which must be set before then, then posts SendEvent or
 * SaveAsDraftEvent and finishes. A sticker panel takes the soft keyboard's place, sized from
 * keyboard heights that a global layout listener measures.
 */
package com.nhn.pwe.android.mail.core.write.front;

import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnFocusChange;
import butterknife.Optional;

import com.nhn.pwe.android.common.stats.PWESplogManager;
import com.nhn.pwe.android.common.stickermodule.PWEStickerManager;
import com.nhn.pwe.android.common.stickermodule.PWEStickerManagerMetadataEventListener;
import com.nhn.pwe.android.common.stickermodule.PWEStickerManagerProvider;
import com.nhn.pwe.android.common.stickermodule.Sticker;
import com.nhn.pwe.android.common.stickermodule.StickerSet;
import com.nhn.pwe.android.common.stickermodule.StickerSetDownloadCallback;
import com.nhn.pwe.android.common.ui.PWEAlertDialog;
import com.nhn.pwe.android.mail.core.AppConfiguration;
import com.nhn.pwe.android.mail.core.Configuration;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.CommonPickerType;
import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.common.attach.DriveAppDelegator;
import com.nhn.pwe.android.mail.core.common.attach.DriveAppDelegatorFactory;
import com.nhn.pwe.android.mail.core.common.base.BaseContainer;
import com.nhn.pwe.android.mail.core.common.base.DrawerController;
import com.nhn.pwe.android.mail.core.common.base.MailActionBar;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.constants.MailRequestCode;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.front.AddressControllerLayout;
import com.nhn.pwe.android.mail.core.common.front.AddressControllerType;
import com.nhn.pwe.android.mail.core.common.front.AddressControllerView;
import com.nhn.pwe.android.mail.core.common.front.AttachmentViewDialog;
import com.nhn.pwe.android.mail.core.common.front.MailDrawerLayout;
import com.nhn.pwe.android.mail.core.common.front.MailToast;
import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.common.model.AttachmentType;
import com.nhn.pwe.android.mail.core.common.model.MailStatusUtil;
import com.nhn.pwe.android.mail.core.common.model.NdriveAttachmentModel;
import com.nhn.pwe.android.mail.core.common.richeditor.Html;
import com.nhn.pwe.android.mail.core.common.richeditor.RichEditText;
import com.nhn.pwe.android.mail.core.common.richeditor.StickerImageSpan;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.stats.StatsService;
import com.nhn.pwe.android.mail.core.common.utils.AccessibilityUtils;
import com.nhn.pwe.android.mail.core.common.utils.DateUtils;
import com.nhn.pwe.android.mail.core.common.utils.FileUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.NetworkUtils;
import com.nhn.pwe.android.mail.core.common.utils.PackageUtils;
import com.nhn.pwe.android.mail.core.common.utils.PermissionUtils;
import com.nhn.pwe.android.mail.core.common.utils.TextUtils;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.common.utils.WordHighlighter;
import com.nhn.pwe.android.mail.core.common.utils.snackbar.PermissionListener;
import com.nhn.pwe.android.mail.core.common.utils.snackbar.SnackbarAdapter;
import com.nhn.pwe.android.mail.core.common.utils.snackbar.SnackbarShop;
import com.nhn.pwe.android.mail.core.list.attach.service.AttachmentUtils;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.read.front.TouchableFrameLayout;
import com.nhn.pwe.android.mail.core.read.model.MailExtensionData;
import com.nhn.pwe.android.mail.core.write.model.AddFileResult;
import com.nhn.pwe.android.mail.core.write.service.WriteType;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the screen container and also as the content-drawer host for the attachment panel, the
 * click listener for the sender fields and sticker-set buttons, the attachment container's
 * callback target, and the item click listener of the sticker grid, so one instance is registered
 * in all of those roles.
 */
public class MailWriteContainer extends BaseContainer implements MailWriteContainerInterface, DrawerController.ContentDrawerInterface,
    View.OnClickListener, MailWriteAttachContainer.OnAttachContainerListener, AdapterView.OnItemClickListener {

    /**
     * Each STATE_SAVE key is written in onSaveState and read back in onRecoverState under the same
     * constant, so both sides must keep using the same key for a value to survive recreation.
     */
    private static final String STATE_SAVE_KEY_TO_LIST = "stateSaveKeyToList";
    private static final String STATE_SAVE_KEY_CC_LIST = "stateSaveKeyCcList";
    private static final String STATE_SAVE_KEY_BCC_LIST = "stateSaveKeyBccList";
    private static final String STATE_SAVE_KEY_DRAWER_OPENED = "stateSaveKeyDrawerOpened";
    private static final String STATE_SAVE_KEY_ATTACH_LIST = "stateSaveKeyAttachList";
    private static final String STATE_SAVE_KEY_BODY_HTML = "stateSaveKeyBodyHtml";
    private static final String STATE_SAVE_KEY_LAYOUT_TYPE = "stateSaveKeyLayoutType";
    private static final String STATE_SAVE_KEY_TEMP_FILE = "stateSaveKeyTempFile";
    private static final String STATE_SAVE_KEY_SUBJECT = "stateSaveKeySubject";

    /**
     * Hold the chosen sender name and address; onRecoverState writes them back into the sender
     * text views only when the restored value is non-empty.
     */
    private static final String STATE_SAVE_SEND_NAME = "stateSaveKeySendName";
    private static final String STATE_SAVE_SEND_EMAIL = "stateSaveKeySendEmail";
    /**
     * Extra key under which the drive picker returns its JSON file list; onActivityResult reads it
     * together with the "userIdc" extra.
     */
    private static final String FILE_INFOS_EXTRA_KEY = "fileInfos";
    /**
     * The gallery result comes back through onCommonPickerResult, not onActivityResult. The
     * capture, storage and contact codes share the onActivityResult switch with
     * MailRequestCode.REQUEST_CODE_NDRIVE_PICKER, so all of them must stay distinct; equal
     * constant values there would not compile as duplicate case labels.
     */
    public static final int REQUEST_CODE_GALLERY_PICKER = 1000;
    private static final int REQUEST_CODE_CAPTURE_PICTURE = 2000;
    private static final int REQUEST_CODE_CAPTURE_VIDEO = 2001;
    private static final int REQUEST_CODE_STORAGE_FILE = 3000;
    /**
     * One request code per recipient field: onContactAddClicked picks the code from TO, CC or BCC
     * and onActivityResult maps it back, so the picked contacts land in the field that started the
     * pick.
     */
    private static final int REQUEST_CODE_PICK_CONTACT_TO = 5000;
    private static final int REQUEST_CODE_PICK_CONTACT_CC = 5001;
    private static final int REQUEST_CODE_PICK_CONTACT_BCC = 5002;

    /**
     * Set when basic or extension data loads; until then it is null, and comparisons against it in
     * the close dialog, the forward check and the address-change test simply fail to match any
     * type.
     */
    private WriteType writeType;

    /**
     * Not injected: resetAddressControlerLayout replaces it with a freshly inflated instance, so
     * any view looked up inside the old one is stale after a reset and addresses typed into it are
     * gone.
     */
    AddressControllerLayout addressControllerLayout;

    @InjectView(R.id.mailWriteStickerButton)
    TextView mailWriteStickerButton;
    @InjectView(R.id.mailWriteRichEditView)
    RichEditText mailWriteRichEdit;
    @InjectView(R.id.mail_write_orgmessage_check_button)
    View includeOriginalMessageButton;
    @InjectView(R.id.sticker_button_floating_layout)
    ViewGroup stickerFloatingLayout;

    @InjectView(R.id.writeRootLayout)
    ViewGroup writeRootLayout;
    @InjectView(R.id.mail_write_content_layout)
    ViewGroup writeLayout;

    @InjectView(R.id.mail_write_original_message_container)
    ViewGroup originalMessageLayout;
    @InjectView(R.id.mail_write_original_message)
    WebView orignalMessageWebView;

    @InjectView(R.id.networkErrorLayer)
    View networkErrorView;
    @InjectView(R.id.mail_write_body_layout)
    ViewGroup writeBodyLayout;
    @InjectView(R.id.mailWriteTitle)
    EditText mailWriteTitle;
    @InjectView(R.id.mailWriteTitleLayout)
    ViewGroup mailWriteTitleLayout;

    @InjectView(R.id.attachClip)
    ImageView mailWriteAttachmentButton;
    @InjectView(R.id.attachCount)
    TextView attachCountTextView;
    /**
     * Both live in the action bar custom view and stay null until prepareActionBarCustomView
     * inflates it the first time.
     */
    private TextView writeAttachFileCount;
    private TextView writeAttachFileSize;

    private ProgressDialog richEditorProgressDialog;

    private View actionBarCustomView;
    private RelativeLayout actionButtons;

    /**
     * The Unicode object replacement character; addSticker inserts one of it as the text a sticker
     * span covers, so each sticker occupies exactly one character in the editor.
     */
    private static final String IMAGE_REPLACEMENT_CHARACTER = "\uFFFC";
    /**
     * Created lazily by showDialog and reused for every sticker progress message; the metadata
     * callbacks and the finally block of initStickerGridLayout dismiss it.
     */
    private PWEAlertDialog progressDialog = null;

    private PWEStickerManager stickerManager = null;
    private StickerAdapter stickerAdapter = null;
    /**
     * One button per sticker set, indexed by set number; stickerPickerButtonClicked recovers a
     * clicked button's set with indexOf, so the index of each button must equal its category id.
     */
    private Vector<ImageView> stickerButtons = new Vector<ImageView>();

    /**
     * The sticker set shown in the grid; onStickerDownloaded drops bitmaps whose category differs,
     * so late downloads for a set the user left do not draw into the wrong cells.
     */
    private int currentStickerSetCatId;
    /**
     * Snapshot of the editor HTML right after processMessageBody fills in the template and
     * signature; isExistUserInputData compares the current HTML to it to decide whether the body
     * was edited.
     */
    private String defaultHtml;
    /**
     * Subject prefilled by displayBasicData, such as "RE: " plus the original subject. While it is
     * null, isExistUserInputData counts an empty subject as unchanged; once set, only an exact
     * match counts as unchanged.
     */
    private String newTitle;

    private static final String STATE_SAVE_INCLUDE_ORI_MAIL = "stateSaveKeyIncludeOriMail";
    private static final String ORIGINAL_MESSAGE_FORMATTER = "\"%s\" &lt;%s&gt;";
    private static final String ORIGINAL_MAILADDRESS_FORMATTER = "&lt;%s&gt;";
    /**
     * Separator placed between the quoted header block and the original body in
     * getOriginalMessageString.
     */
    private String forwordHtmlHeader2 = "<br>\n\n";

    /**
     * Written by the global layout listener only while the keyboard leaves a positive gap, so both
     * keep their last measured values after the keyboard closes. Until the keyboard has been seen
     * once they stay 0, and resizeWriteBodyLayout leaves the layout at MATCH_PARENT while
     * keyboardExceptHeight is 0.
     */
    private int keyBoardHeight;
    private int keyboardExceptHeight;
    private MailWriteAttachContainer mailAttachContainer;
    private DriveAppDelegator driveAppDelegator;

    /**
     * Receives SEND_ACTION or SAVE_ACTION at the start of sendOrSaveMail; WRITE_READY_ACTION is
     * only the starting value.
     */
    private int nextAction = 0;
    private final static int WRITE_READY_ACTION = 0;
    private final static int SEND_ACTION = 1;
    private final static int SAVE_ACTION = 2;

    /**
     * Set through setMailWriteModelChangeListener; sendOrSaveMail calls it with no null check, so
     * it must be set before any send or save.
     */
    private MailWriteModelChangeListener mailWriteModelChangeListener;

    /**
     * Restored from saved state; onDrawerCreated uses it to decide whether the drawer layout
     * yields touch events to the content at creation.
     */
    boolean contentDrawerOpened = false;

    /**
     * Three states: None means nothing has been chosen yet, and configureOriginalMessageLayout
     * then checks the button by default; True and False come from the toggle. Saved by enum name
     * and restored with find, which turns unknown names into None.
     */
    private IncludeOriginalMail includeOriginalMessage = IncludeOriginalMail.None;

    private StatsService statsService = CommonServiceProvider.getStatsService();
    /**
     * Output file of a picture capture. Its path is saved with the instance state so a camera
     * result that arrives after the screen was recreated can still be attached; the video path
     * reuses the field and clears it after adding.
     */
    private File lastRequestedFile = null;

    /**
     * Starts true so the first onViewResume resumes the WebView; the flag keeps pauseTimers and
     * resumeTimers calls strictly alternating.
     */
    private boolean isWebViewTimePaused = true;

    /**
     * Sender chosen in the selection dialog or restored from state. getDomainEmail and
     * getSelectDomainName return these before the account defaults, so a choice survives a rebuild
     * of the address layout.
     */
    private String selectDomainEmail = null;
    private String selectDomainName = null;

    /**
     * Taken from the original message status when extension data loads;
     * getRichEditorHtmlBodyAndAction shows the not-resend alert instead of sending or saving when
     * it is true for a forward.
     */
    private boolean forbiddenForward;

    /**
     * Baseline that isAddressListChanged compares the current recipients against; null until
     * extension data arrives, in which case every non-empty list counts as changed.
     */
    private MailExtensionData originalMailExtensionData;

    /**
     * Set only when onRecoverState restores subject, attachments or recipients;
     * onMailExtensionDataLoaded then keeps the restored values instead of prefilling, and resets
     * the flag afterwards.
     */
    private boolean isRecovered = false;
    /**
     * The quoted original message as a full HTML page, shown in the WebView and appended to the
     * body in sendOrSaveMail only when includeOriginalMessage is True.
     */
    private String originalBody;
    /**
     * Set once by getSmallScreenStickerLayoutHeight; on short screens the sticker panel gets a
     * fixed height instead of the measured keyboard height.
     */
    private boolean isSmallHeight = false;
    private int smallStickerHeight = 0;
    /**
     * Title layout height before the first focus, captured once and restored whenever the title
     * loses focus.
     */
    private int mailWriteTitleHeigth;
    private LinearLayout stickerNoticeLayout;
    /**
     * Weak references to permission snackbars so hideSnackBar can dismiss those still alive
     * without keeping the views reachable.
     */
    private List<WeakReference<SnackbarAdapter>> weakSnackbarAdapterList = new ArrayList<WeakReference<SnackbarAdapter>>();

    /**
     * Tracks whether the quoted original message is sent along, with None meaning no decision yet.
     */
    private enum IncludeOriginalMail {
        None, True, False;

        private boolean isNotInited() {
            return this == None;
        }

        private boolean isTrue() {
            return this == True;
        }

        private static IncludeOriginalMail value(boolean isTrue) {
            return isTrue ? True : False;
        }

        /**
         * Case-insensitive name match; a null or unknown name yields None. For example "TRUE"
         * gives True and "maybe" gives None.
         */
        private static IncludeOriginalMail find(String name) {
            for (IncludeOriginalMail mail : values()) {
                if (StringUtils.equalsIgnoreCase(name, mail.name())) {
                    return mail;
                }
            }
            return None;
        }
    }

    /**
     * Forwards child events of the address layout to the container; it must be re-registered each
     * time resetAddressControlerLayout creates a new layout.
     */
    public class AddressControlClickListener extends AddressControllerLayout.OnChildEventListener {

        @Override
        public void onContactAddClick(AddressControllerType type) {
            onContactAddClicked(type);
        }

        @Override
        public void onToMeClick() {
            onSendToMeClicked();
        }

        @Override
        public void onAddressItemClick(Address address) {
            // Only addresses that pass the validity check open the profile dialog; the keyboard is
            // hidden before the event is posted.
            if (AddressControllerView.checkValidAddress(address)) {
                addressControllerLayout.hideKeyboard();
                postEvent(new FragmentsEvent.ShowProfileDialogEvent(address, false));
            }
        }

        @Override
        public void onAutoCompleteTextViewFocused(final View view) {
            // After a 400 ms delay the permission check and keyboard run only if the attachment
            // drawer has not been opened in the meantime.
            UIUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isDrawerOpened()) {
                        runContactPermissionProcessAndFocus(view);
                    }
                }
            }, 400);

            // A recipient field now has focus and stickers are inserted only into the rich editor:
            // an open panel is closed with the sticker button left inactive, otherwise the button
            // is simply disabled.
            if (isStickerLayoutVisible()) {
                hideStickerListLayout(false);
            } else {
                setStickerButtonEnabled(false);
            }

        }

    }

    public AddressControlClickListener addressControlClickListener = new AddressControlClickListener();

    /**
     * With READ_CONTACTS granted the keyboard opens on the field at once. Otherwise the keyboard
     * is hidden and a long snackbar offers to request the permission; the keyboard returns only if
     * it is granted, and a refusal shows a denial message. The snackbar is tracked weakly so
     * hideSnackBar can dismiss it.
     */
    private void runContactPermissionProcessAndFocus(final View view) {
        if (!PermissionUtils.hasPermissions(READ_CONTACTS)) {
            hideKeyboard();
            SnackbarAdapter snackbar = SnackbarShop.makeLongSnack(writeRootLayout,  R.string.request_contact_permission);
            weakSnackbarAdapterList.add(new WeakReference<SnackbarAdapter>(snackbar));
            snackbar.setAction(R.string.popup_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtils.runWithPermissions(getBoundActivity(), new PermissionListener() {
                        @Override
                        public void onAllow() {
                            showKeyboard(view);
                        }
                        @Override
                        public void onDeny() {
                            SnackbarShop.makeLongSnack(writeLayout, R.string.denied_storage_permission).show();
                        }
                    }, READ_CONTACTS);
                }
            }).show();
        } else {
            showKeyboard(view);
        }
    }

    public MailWriteContainer() {

    }

    /**
     * Sets the stats page name and starts load timing, inflates the layout straight into the
     * container, then creates the attachment container and drive delegator, which later callbacks
     * rely on, before inserting the address layout and measuring the screen once for the sticker
     * panel.
     */
    @Override
    protected View onCreateContainerView(LayoutInflater inflater, final ViewGroup contentViewContainer) {

        PWESplogManager.getInstance().setCurPageName("MailWriteView");
        PWESplogManager.getInstance().willLoadDataWith("MailWriteView");

        View view = inflater.inflate(R.layout.mail_write_fragment_layout, contentViewContainer);

        // Passing this as the listener routes the attachment container's size, thumbnail and
        // detail callbacks back into the onAttach methods below.
        mailAttachContainer = new MailWriteAttachContainer(getBoundFragment(), this, CommonServiceProvider.getStatsService(), AccountServiceProvider.getAccountService());
        driveAppDelegator = DriveAppDelegatorFactory.getDriveAppDelegator(getBoundFragment());

        // Inflates and inserts the address layout; its listener, type and init are applied later
        // in initContainterView when the view is created.
        resetAddressControlerLayout(view);
        getSmallScreenStickerLayoutHeight();
        return view;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The folder drawer is blocked so only the attachment drawer, opened from the attach
        // button, can appear on this screen.
        blockFolderDrawerOpening();
        initContainterView();

    }

    @Override
    public void onResetActionBar() {
        super.onResetActionBar();
        resetActionBar();
    }

    @Override
    public void onHiddenStatusChanged(boolean hidden) {
        super.onHiddenStatusChanged(hidden);
        if (!hidden) {
            resetActionBar();
        }
    }

    /**
     * While the attachment drawer is open the up button shows the previous-page style and closes
     * the drawer; otherwise it shows the discard style and runs the close flow.
     */
    private void resetActionBar() {
        if (isDrawerOpened()) {
            getActionBar().showHomeAsUpButton(MailActionBar.HomeAsUpStyle.STYLE_PREV);
        } else {
            getActionBar().showHomeAsUpButton(MailActionBar.HomeAsUpStyle.STYLE_DISCARD);
        }
    }

    /**
     * Captures subject, recipients, layout type, attachments, drawer state, body HTML, sender,
     * quote choice and any pending capture file. The lists are cast to ArrayList, so the address
     * layout and attachment container must return ArrayList instances or the cast fails with
     * ClassCastException.
     */
    @Override
    protected void onSaveState(Bundle outState) {
        outState.putString(STATE_SAVE_KEY_SUBJECT, mailWriteTitle.getText().toString());

        ArrayList<Address> toList = (ArrayList) addressControllerLayout.getToList();
        saveStateAddressList(outState, STATE_SAVE_KEY_TO_LIST, toList);

        ArrayList<Address> ccList = (ArrayList) addressControllerLayout.getCcList();
        saveStateAddressList(outState, STATE_SAVE_KEY_CC_LIST, ccList);

        ArrayList<Address> bccList = (ArrayList) addressControllerLayout.getBccList();
        saveStateAddressList(outState, STATE_SAVE_KEY_BCC_LIST, bccList);

        outState.putString(STATE_SAVE_KEY_LAYOUT_TYPE, addressControllerLayout.getLayoutType().name());
        outState.putParcelableArrayList(STATE_SAVE_KEY_ATTACH_LIST, (ArrayList<? extends Parcelable>) mailAttachContainer.getAttachList());

        outState.putBoolean(STATE_SAVE_KEY_DRAWER_OPENED, isDrawerOpened());
        // Only the editor HTML is saved; originalBody is not stored and is built again only by
        // processMessageBody.
        outState.putString(STATE_SAVE_KEY_BODY_HTML, mailWriteRichEdit.getHtml());

        outState.putString(STATE_SAVE_SEND_NAME, selectDomainName);
        outState.putString(STATE_SAVE_SEND_EMAIL, selectDomainEmail);
        outState.putString(STATE_SAVE_INCLUDE_ORI_MAIL, includeOriginalMessage.name());
        // A path is stored only while a capture file is pending, so onRecoverState leaves
        // lastRequestedFile untouched when the key is absent.
        if (lastRequestedFile != null) {
            outState.putString(STATE_SAVE_KEY_TEMP_FILE, lastRequestedFile.getAbsolutePath());
        }

        super.onSaveState(outState);
    }

    private void saveStateAddressList(Bundle outState, String key, ArrayList<Address> addressList){
        outState.putParcelableArrayList(key, addressList);
    }
    /**
     * isRecovered becomes true only for subject, attachment and recipient keys; layout type,
     * drawer state, body, sender and quote choice are restored without setting it. Recipients are
     * set before the layout type so notifyLayoutDataChanged redraws them in the restored mode.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onRecoverState(Bundle savedState) {
        super.onRecoverState(savedState);

        isRecovered = false;

        if (savedState.containsKey(STATE_SAVE_KEY_SUBJECT)) {
            mailWriteTitle.setText(savedState.getString(STATE_SAVE_KEY_SUBJECT));
            isRecovered = true;
        }

        if (savedState.containsKey(STATE_SAVE_KEY_ATTACH_LIST)) {
            // Clearing first keeps restored attachments from doubling up with any already present
            // in the container.
            mailAttachContainer.clear();

            ArrayList<Parcelable> parcelableArrayList = savedState.getParcelableArrayList(STATE_SAVE_KEY_ATTACH_LIST);
            for (Parcelable parcel : parcelableArrayList) {
                AttachmentModel model = (AttachmentModel) parcel;
                mailAttachContainer.addAttachment(model);
            }
            isRecovered = true;
        }

        if (savedState.containsKey(STATE_SAVE_KEY_TO_LIST)) {
            ArrayList<Parcelable> parcelableArrayList = savedState.getParcelableArrayList(STATE_SAVE_KEY_TO_LIST);
            List<Address> addressSet = toAddressSet(parcelableArrayList);
            addressControllerLayout.setToList(addressSet);
            isRecovered = true;
        }

        if (savedState.containsKey(STATE_SAVE_KEY_CC_LIST)) {
            ArrayList<Parcelable> parcelableArrayList = savedState.getParcelableArrayList(STATE_SAVE_KEY_CC_LIST);
            List<Address> addressSet = toAddressSet(parcelableArrayList);
            addressControllerLayout.setCcList(addressSet);
            isRecovered = true;
        }

        if (savedState.containsKey(STATE_SAVE_KEY_BCC_LIST)) {
            ArrayList<Parcelable> parcelableArrayList = savedState.getParcelableArrayList(STATE_SAVE_KEY_BCC_LIST);
            List<Address> addressSet = toAddressSet(parcelableArrayList);
            addressControllerLayout.setBccList(addressSet);
            isRecovered = true;
        }

        if (savedState.containsKey(STATE_SAVE_KEY_LAYOUT_TYPE)) {
            addressControllerLayout.setLayoutType(AddressControllerLayout.AddressControllerLayoutType.find(savedState.getString
                    (STATE_SAVE_KEY_LAYOUT_TYPE)));
            // Applies the restored layout type, for example the sent-to-me mode, to the recipients
            // already set above.
            addressControllerLayout.notifyLayoutDataChanged();
        }

        if (savedState.containsKey(STATE_SAVE_KEY_DRAWER_OPENED)) {
            contentDrawerOpened = savedState.getBoolean(STATE_SAVE_KEY_DRAWER_OPENED, false);
        }

        if (savedState.containsKey(STATE_SAVE_KEY_BODY_HTML)) {
            mailWriteRichEdit.fromHtml(savedState.getString(STATE_SAVE_KEY_BODY_HTML));
        }

        if (savedState.containsKey(STATE_SAVE_KEY_TEMP_FILE)) {
            lastRequestedFile = new File(savedState.getString(STATE_SAVE_KEY_TEMP_FILE));
        }
        if (savedState.containsKey(STATE_SAVE_SEND_NAME)) {
            selectDomainName = savedState.getString(STATE_SAVE_SEND_NAME);
            // Empty values are skipped so the defaults that resetAddressControlerLayout wrote into
            // the sender views stay in place.
            if (StringUtils.isNotEmpty(selectDomainName)) {
                TextView senderNameTextView = (TextView) addressControllerLayout.findViewById(R.id.mailWriteDomainSenderName);
                senderNameTextView.setText(selectDomainName);
            }
        }
        if (savedState.containsKey(STATE_SAVE_SEND_EMAIL)) {
            selectDomainEmail = savedState.getString(STATE_SAVE_SEND_EMAIL);
            if (StringUtils.isNotEmpty(selectDomainEmail)) {
                TextView senderEmailTextView = (TextView) addressControllerLayout.findViewById(R.id.mailWriteDomainSenderEmail);
                senderEmailTextView.setText(selectDomainEmail);
            }
        }

        if (savedState.containsKey(STATE_SAVE_INCLUDE_ORI_MAIL)) {
            // find maps a missing or unknown name to None, which later defaults the include button
            // to checked.
            includeOriginalMessage = IncludeOriginalMail.find(savedState.getString(STATE_SAVE_INCLUDE_ORI_MAIL));
        }
    }

    /**
     * Resumes the WebView only if it was paused; the flag starts true, so the first resume always
     * runs.
     */
    @Override
    public void onViewResume() {
        super.onViewResume();
        if (isWebViewTimePaused) {
            orignalMessageWebView.resumeTimers();
            orignalMessageWebView.onResume();
            isWebViewTimePaused = false;
        }
    }

    @Override
    public void onViewPause() {
        // Pauses the WebView before the base class pauses, and only once per resume thanks to the
        // flag.
        if (!isWebViewTimePaused) {
            orignalMessageWebView.pauseTimers();
            orignalMessageWebView.onPause();
            isWebViewTimePaused = true;
        }
        super.onViewPause();
    }

    @Override
    public void onViewDestroying() {
        // The one-argument hide asks for the keyboard on the editor, so hideKeyboard runs after it
        // to leave the keyboard closed while the view is torn down.
        hideStickerListLayout(false);
        hideKeyboard();
        super.onViewDestroying();
    }

    /**
     * Casts each element to Address into a new list; an element of another Parcelable type throws
     * ClassCastException, and an empty input yields an empty list.
     */
    private List<Address> toAddressSet(ArrayList<Parcelable> parcelableArrayList) {
        List<Address> addressList = new ArrayList<Address>();

        for (Parcelable addressParcelable : parcelableArrayList) {
            Address address = (Address) addressParcelable;
            addressList.add(address);
        }
        return addressList;
    }

    /**
     * The network error layer's visibility doubles as the error flag; onSendClicked returns
     * without any message while it is shown.
     */
    private boolean isErrorOccured(){
        return networkErrorView.getVisibility() == View.VISIBLE;
    }

    /**
     * Registers the child listener and sets the normal WRITE type before init, the same sequence
     * onSendToMeClicked uses after a reset.
     */
    private void initContainterView() {
        addressControllerLayout.setOnChildEventListener(addressControlClickListener);
        addressControllerLayout.setLayoutType(AddressControllerLayout.AddressControllerLayoutType.WRITE);
        addressControllerLayout.init(0, null, null, null, null);

        // Measures the soft keyboard height and the remaining layout height for the sticker panel.
        writeRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // The decor view height minus the bottom of the visible frame is the part hidden at
            // the bottom, taken as the keyboard height: with a decor height of 1920 and a visible
            // bottom of 1100 the keyboard is 820. Only positive gaps are stored, so a closed
            // keyboard keeps the last values.
            public void onGlobalLayout() {
                Rect r = new Rect();
                if (getWindow() != null) {
                    View rootview = getWindow().getDecorView();
                    if (rootview != null) {
                        rootview.getWindowVisibleDisplayFrame(r);
                        int actualValue = rootview.getHeight() - r.bottom;
                        if (actualValue > 0) {
                            keyBoardHeight = actualValue;
                            writeRootLayout.getWindowVisibleDisplayFrame(r);
                            // Height of the root layout while the keyboard is up; the sticker
                            // panel code later sizes the editor to this height.
                            keyboardExceptHeight = writeRootLayout.getHeight();
                            NLog.d("keyboardHeigth = " + keyBoardHeight + "keyboardExceptHeight = " + keyboardExceptHeight);
                        }

                    }
                }
            }
        });

        // Location updates during a drag over the title are consumed here; every other drag event
        // goes to the title's own onDragEvent handling.
        mailWriteTitle.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                if (event.getAction() == DragEvent.ACTION_DRAG_LOCATION) {
                    return true;
                } else {
                    return mailWriteTitle.onDragEvent(event);
                }
            }
        });
    }

    /**
     * Removes any previous address layout and inserts a new one at index 0 of the write container
     * so it sits above the other children. Callers must set the listener, layout type and init
     * afterwards; sender email is always filled, while the sender name row is shown only for
     * accounts with more than one from-name.
     */
    private void resetAddressControlerLayout(View view) {
        ViewGroup writeContainer = (ViewGroup) view.findViewById(R.id.mail_write_layout);
        if (addressControllerLayout != null) {
            writeContainer.removeView(addressControllerLayout);
        }

        addressControllerLayout = (AddressControllerLayout) View.inflate(getActivityContext(), R.layout.mail_read_contact_layout, null);
        writeContainer.addView(addressControllerLayout, 0);

        TextView senderNameTextView = (TextView) addressControllerLayout.findViewById(R.id.mailWriteDomainSenderName);
        TextView senderEmailTextView = (TextView) addressControllerLayout.findViewById(R.id.mailWriteDomainSenderEmail);

        Account account = AccountServiceProvider.getAccountService().loadLastAccount();
        selectDomainEmail = getDomainEmail(account);
        senderEmailTextView.setText(selectDomainEmail);
        senderEmailTextView.setOnClickListener(this);
        // With zero or one from-name the name row is hidden and selectDomainName keeps whatever
        // value it already had.
        if (account.getFromNameList() != null && account.getFromNameList().size() > 1) {
            selectDomainName = getSelectDomainName(account);
            senderNameTextView.setText(selectDomainName);
            senderNameTextView.setOnClickListener(this);
        } else {
            addressControllerLayout.findViewById(R.id.mailWriteDomainSenderNameLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Returns the already chosen address if non-empty, else the account's write primary email if
     * non-empty, else its primary email, and "" for a null account. For example with no choice and
     * an empty write primary email, the primary email is used.
     */
    private String getDomainEmail(Account account) {
        String email = selectDomainEmail;
        if (StringUtils.isNotEmpty(email)) {
            return email;
        } else {
            if (account != null) {
                return StringUtils.isNotEmpty(account.getWritePrimaryEmail()) ? account.getWritePrimaryEmail() : account.getPrimaryEmail();
            } else {
                return "";
            }
        }
    }

    /**
     * Returns the chosen name if non-empty, else the account's selected from-name, or "" when the
     * account is null.
     */
    private String getSelectDomainName(Account account) {
        String name = selectDomainName;
        if (StringUtils.isNotEmpty(name)) {
            return name;
        } else {
            return account != null ? account.getSelectedFromName() : "";
        }
    }

    private boolean canDispatchTouchEvent() {
        ViewGroup stickerGridLayout = (ViewGroup) findViewById(R.id.mail_write_sticker_grid_layout);
        boolean stickerVisible = isVisible(stickerGridLayout);
        return !stickerVisible;
    }

    private boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Strips the first run of repeated "RE:" or "FW:" prefixes, case-sensitive, then adds the
     * prefix for the type. "RE: RE: Hello" becomes "Hello" and a reply shows "RE: Hello"; "RE: FW:
     * Hi" loses only the "RE: " run, so a reply gets "RE: FW: Hi".
     */
    private void displayBasicData(WriteType writeType, MailBasicData mailBasicData) {
        String subject = mailBasicData == null ? "" : mailBasicData.getSubject();
        if (StringUtils.isNotEmpty(subject)) {
            subject = subject.replaceFirst("(RE:\\s*)+|(FW:\\s*)+", "");
        }
        if (writeType == WriteType.TYPE_REPLY || writeType == WriteType.TYPE_REPLY_ALL) {
            newTitle = "RE: " + subject;
        } else if (writeType == WriteType.TYPE_FORWARD) {
            newTitle = "FW: " + subject;
            // A forward starts with no recipients, so the cursor goes to the To field.
            addressControllerLayout.setCursorPosition(AddressControllerType.TO);
        } else {
            // New mail and drafts take the To list from the basic data as a copy; other types
            // leave the recipients to processHeaders.
            if (!Utils.isEmpty(mailBasicData.getToList())) {
                addressControllerLayout.setToList(new ArrayList<Address>(mailBasicData.getToList()));
            }
            newTitle = subject;
        }
        mailWriteTitle.setText(newTitle);
    }

    @Override
    protected DrawerController.ContentDrawerInterface getContentDrawerInterface() {
        return this;
    }

    /**
     * Handles back in layers: an open sticker panel closes first, keeping the sticker button
     * active when the editor has focus; next an open drawer closes after refreshing the attachment
     * badge; then unsaved input opens the save-or-discard dialog. Only when none apply is the
     * press left unconsumed so the screen can close.
     */
    @Override
    public boolean onBackPressed() {
        boolean consumed;
        if (isStickerLayoutVisible()) {
            if (mailWriteRichEdit.isFocused()) {
                hideStickerListLayout(true);
                consumed = true;
            } else {
                hideStickerListLayout(false);
                consumed = true;
            }
        } else {
            hideKeyboard();
            hideStickerListLayout(false);

            if (isDrawerOpened()) {
                updateAttachmentCount(mailAttachContainer.getAttachList().size());
                closeDrawer();
                consumed = true;
            } else if (isExistUserInputData(false)) {
                showWriteCloseDialog();
                consumed = true;
            } else {
                hideSnackBar();
                consumed = false;
            }
        }

        return consumed;
    }

    /**
     * The drawer has its own menu, so the menu is rebuilt whenever drawer state changes through
     * invalidateOptionsMenu.
     */
    @Override
    public void onCreateOptionMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionMenu(menu, inflater);
        if (isDrawerOpened()) {
            inflater.inflate(R.menu.mail_write_attach_action_mode_menu, menu);
        } else {
            inflater.inflate(R.menu.mail_write_action_mode_menu, menu);
        }
    }

    /**
     * The custom view showing attachment count and size is shown only while the drawer is open and
     * removed otherwise.
     */
    @Override
    public void onPrepareOptionMenu(Menu menu) {
        super.onPrepareOptionMenu(menu);
        if (isDrawerOpened()) {
            prepareActionBarCustomView();
        } else {
            getActionBar().setCustomView(null);
        }
    }

    /**
     * Inflated once and reused; the count and size views are looked up only at that first
     * inflation.
     */
    private void prepareActionBarCustomView() {
        if (actionBarCustomView == null) {
            actionBarCustomView = inflate(R.layout.mail_write_actionbar_layout, null);
            writeAttachFileCount = (TextView) actionBarCustomView.findViewById(R.id.writeAttachFileCount);
            writeAttachFileSize = (TextView) actionBarCustomView.findViewById(R.id.writeAttachFileSize);
        }
        getActionBar().setCustomView(actionBarCustomView);
    }

    /**
     * Returns true for every item, including those handed to the base class.
     */
    @Override
    public boolean onOptionItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.actionSend:
                onSendClicked();
                break;
            case R.id.actionWriteToMe:
                onSendToMeClicked();
                break;
            default:
                super.onOptionItemSelected(item);
                break;
        }

        return true;
    }

    /**
     * Always consumes the press: closes the drawer if open, otherwise runs the same close flow as
     * the discard button.
     */
    @Override
    public boolean onActionHomeAsUpButtonClicked() {
        if (isDrawerOpened()) {
            closeDrawer();
        } else {
            onWriteCloseClicked();
        }
        return true;
    }

    /**
     * Logs the close click, then either asks whether to save when there is unsaved input or
     * dismisses snackbars and finishes directly.
     */
    public void onWriteCloseClicked() {
        statsService.sendNclicks("wtt.close");
        hideKeyboard();
        if (isExistUserInputData(false)) {
            showWriteCloseDialog();
        } else {
            hideSnackBar();
            finish();
        }
    }

    /**
     * Toggles sent-to-me mode. Leaving it rebuilds a normal write layout, which drops the self
     * address, and puts the cursor in To. Entering it switches at once when To, Cc and Bcc are all
     * empty; otherwise a confirmation is shown because the switch replaces the layout holding the
     * entered recipients.
     */
    public void onSendToMeClicked() {

        if (addressControllerLayout.getLayoutType().isSentToMe()) {

            resetAddressControlerLayout(getContainerView());
            addressControllerLayout.setOnChildEventListener(addressControlClickListener);
            addressControllerLayout.setLayoutType(AddressControllerLayout.AddressControllerLayoutType.WRITE);
            addressControllerLayout.init(0, null, null, null, null);
            addressControllerLayout.setCursorPosition(AddressControllerType.TO);
            invalidateOptionsMenu();

            statsService.sendNclicks("wtt.tmcancel");

        } else {
            statsService.sendNclicks("wtt.tome");

            if (!Utils.isNotEmpty(addressControllerLayout.getToList()) && !Utils.isNotEmpty(addressControllerLayout.getCcList()) && !Utils.isNotEmpty(addressControllerLayout.getBccList())) {
                setSentToMeAddress();
            } else {
                showChangeSendToMEModeAlertDialog();
            }
        }
    }

    /**
     * Checks run in order: error layer, incomplete address text, empty To list, empty subject
     * needing confirmation; only after all pass does the send path start.
     */
    public void onSendClicked() {
        if(isErrorOccured()){
            return;
        }

        statsService.sendNclicks("wtt.send");
        closeDrawer();

        if (getExistNotCompleteAddress()) {
            showWrongAddressAlertDialog();

        } else {
            if (addressControllerLayout.getToList().size() == 0) {
                showRequriedToAddressAlertDialog();
            } else {
                hideKeyboard();
                if (mailWriteTitle.getText().toString().isEmpty()) {
                    showNoTitleSendAlertDialog();
                } else {
                    getRichEditorHtmlBodyAndAction(SEND_ACTION);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The sender name and email views open a selection dialog; any other ImageView reaching
        // this listener is treated as a sticker-set button.
        if (view.getId() == R.id.mailWriteDomainSenderName) {

            List<String> fromNameList = AccountServiceProvider.getAccountService().loadLastAccount().getFromNameList();
            showSelectSenderAlert(fromNameList, getString(R.string.write_from_name_select), R.id.mailWriteDomainSenderName);
        } else if (view.getId() == R.id.mailWriteDomainSenderEmail) {

            List<String> domailMailList = AccountServiceProvider.getAccountService().loadLastAccount().getIDomainInfos();
            Account account = AccountServiceProvider.getAccountService().getAccount();
            // The account's primary address is inserted first when the domain list does not
            // contain it, so it is always offered.
            if (!domailMailList.contains(account.getPrimaryEmail())) {
                domailMailList.add(0, account.getPrimaryEmail());
            }
            showSelectSenderAlert(domailMailList, getString(R.string.write_from_select), R.id.mailWriteDomainSenderEmail);
        } else if (view instanceof ImageView) {
            stickerPickerButtonClicked((ImageView) view);
        }
    }

    /**
     * A null list shows nothing. A choice is written into the tapped text view and the matching
     * field; when the domain is in use, sendOrSaveMail reads the sender back from these text
     * views.
     */
    private void showSelectSenderAlert(List<String> stringList, String title, final int viewId) {
        if (stringList != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
            builder.setTitle(title);

            final String[] itemArray = stringList.toArray(new String[stringList.size()]);

            builder.setItems(itemArray, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    TextView textView = (TextView) findViewById(viewId);
                    textView.setText(itemArray[which]);
                    if (viewId == R.id.mailWriteDomainSenderName) {
                        selectDomainName = itemArray[which];
                    } else if (viewId == R.id.mailWriteDomainSenderEmail) {
                        selectDomainEmail = itemArray[which];
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * Rebinds the grid adapter, then switches sets only when the view is one of the set buttons;
     * indexOf returns -1 for any other view.
     */
    private void stickerPickerButtonClicked(ImageView view) {
        int position = stickerButtons.indexOf(view);

        resetStickerGridItemAdapter();

        if (position != -1) {
            changeStickerSet(position);
        }
    }

    @OnClick(R.id.attachClip)
    @Optional
    public void attachementButtonClicked() {
        statsService.sendNclicks("wtm.attach");
        hideStickerListLayout(true, false);
        hideKeyboard();
        getContainerView().postDelayed(new Runnable() {
                                           @Override
                                           public void run() {
                                               hideKeyboard();
                                               openDrawer();
                                               AccessibilityUtils.announce(findViewById(R.id.attachClipLayout), getResources().getString(R.string.app_accessible_open_attach_drawer));
                                           }
                                       }
                , 300);

    }

    @OnFocusChange(R.id.attachClip)
    @Optional
    public void attachmentButtonFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            attachementButtonClicked();
        }
    }

    @OnClick(R.id.mailWriteStickerButton)
    @Optional
    public void stickerAddButtonClicked(View v) {
        statsService.sendNclicks("wtm.linesticker");
        if (!isStickerLayoutVisible()) {
            showStickerGridLayout(v);
        } else {
            hideStickerListLayout(true);
        }
    }

    @OnFocusChange(R.id.mailWriteRichEditView)
    @Optional
    public void onRitchEditorFocused(boolean hasFocus) {
        if (hasFocus) {
            UIUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isDrawerOpened()) {
                        showKeyboardOnRichEditer();
                    }
                }
            }, 400);

            setStickerButtonEnabled(true);
        } else {
            hideStickerListLayout(false);
        }
    }

    @OnClick(R.id.mailWriteRichEditView)
    @Optional
    public void onRichEditorClicked() {
        hideStickerListLayout(true);
    }

    @OnClick(R.id.mail_write_orgmessage_check_button)
    @Optional
    public void onIncludeOriginalMessageButtonClicked(View view) {
        toggleIncludeOriginalMessageBtutton(!view.isSelected());
    }

    @OnFocusChange(R.id.mailWriteTitle)
    @Optional
    public void onMailWriteTitleFocused(boolean hasFocus) {
        if (hasFocus) {
            UIUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isDrawerOpened()) {
                        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mailWriteTitle, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }, 400);

            int selectionStart = mailWriteTitle.getSelectionStart();
            if(Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1 ) {
                mailWriteTitle.setSingleLine(false);
                mailWriteTitle.setLineSpacing(0, 1.3f);
            }

            ViewGroup.LayoutParams layoutParams = mailWriteTitleLayout.getLayoutParams();
            if (mailWriteTitleHeigth == 0) {
                mailWriteTitleHeigth = layoutParams.height;
            }

            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mailWriteTitleLayout.setLayoutParams(layoutParams);

            mailWriteTitle.setSelection(selectionStart);

            setStickerButtonEnabled(false);
        } else {
            mailWriteTitle.setSingleLine(true);
            mailWriteTitle.setLineSpacing(0, 1.0f);
            ViewGroup.LayoutParams layoutParams = mailWriteTitleLayout.getLayoutParams();
            layoutParams.height = mailWriteTitleHeigth;
            mailWriteTitleLayout.setLayoutParams(layoutParams);
        }
    }


    @OnEditorAction(R.id.mailWriteTitle)
    @Optional
    public boolean onMailWriteTitleInputEnter(int actionId, KeyEvent event) {
        boolean bret = false;
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            mailWriteRichEdit.requestFocus();
            mailWriteRichEdit.setSelection(0);
            bret = true;
        }
        return bret;
    }


    /**
     * Keeps the button state and includeOriginalMessage in step; both are read when the body is
     * assembled.
     */
    private void toggleIncludeOriginalMessageBtutton(boolean on) {
        includeOriginalMessageButton.setSelected(on);
        includeOriginalMessage = IncludeOriginalMail.value(on);
    }


    @Override
    public void onMailWriteSendDone() {
    }

    @Override
    public void onMailWriteSendFail(MailResultCode mailResultCode) {

    }

    @Override
    public void onMailWriteSaveDone() {
    }

    @Override
    public void onMailWriteSaveFail() {

    }

    @Override
    public void onAutoCompleteContactSearched(Object invoker, String text, List<Address> addressList) {
        // Hands search results straight to the address layout, which matches them to the invoking
        // field.
        addressControllerLayout.setSearchedList(invoker, text, addressList);
    }

    @Override
    public void onAutoCompleteContactSearchFailed(MailResultCode mailResultCode) {
    }


    @Override
    public void onMailBasicDataLoaded(WriteType writeType, MailBasicData mailBasicData) {
        // New mail finishes load timing here; other types finish it in onMailExtensionDataLoaded.
        displayBasicData(writeType, mailBasicData);
        this.writeType = writeType;

        if (writeType == WriteType.TYPE_NEW) {
            PWESplogManager.getInstance().didLoadDataWith("MailWriteView");
        }
    }

    @Override
    public void onMailExtensionDataLoaded(MailResultCode resultCode, WriteType writeType, boolean bySchemeIntent, final MailExtensionData mailExtensionData) {
        // Success hides the error layer and shows the body. Unless state was recovered, subject
        // and recipients are prefilled from the extension data; the body is processed in every
        // case. Attachments are added only for forward, new and draft mail and only when not
        // recovered, after clearing the container.
        if (resultCode == MailResultCode.RESULT_SUCCESS) {
            networkErrorView.setVisibility(View.GONE);
            writeBodyLayout.setVisibility(View.VISIBLE);
        }

        originalMailExtensionData = mailExtensionData;
        boolean bypassRequestFocus = false;

        // After a recovery the restored subject and recipients are kept rather than overwritten by
        // loaded data.
        if (!isRecovered) {
            displayBasicData(writeType, mailExtensionData.getBasicData());

            processHeaders(writeType, mailExtensionData);
        }
        this.writeType = writeType;

        processMessageBody(writeType, mailExtensionData);

        if (!Utils.isEmpty(mailExtensionData.getAttachmentModelList())) {
            if (writeType == WriteType.TYPE_FORWARD || writeType == WriteType.TYPE_NEW || writeType == WriteType.TYPE_DRAFT) {
                if( !isRecovered ){
                    mailAttachContainer.clear();
                    // Attachments arriving by scheme intent need storage permission first;
                    // otherwise the models are added directly.
                    if (bySchemeIntent) {
                        processAttachment(mailExtensionData);
                    } else {
                        addAttachmentModels(mailExtensionData);
                    }
                }
            }
        }
        if (resultCode == MailResultCode.RESULT_SUCCESS && bypassRequestFocus) {
            requestFocus(writeType, mailExtensionData);
        }

        // Read from the original message status; getRichEditorHtmlBodyAndAction blocks sending or
        // saving a forward while it is true.
        forbiddenForward = MailStatusUtil.isReSentForbidden(mailExtensionData.getBasicData().getMailMessageStatus());

        if (writeType != WriteType.TYPE_NEW) {
            PWESplogManager.getInstance().didLoadDataWith("MailWriteView");
        }

        // Cleared so a later load, such as a reload after an error, prefills again.
        isRecovered = false;
    }

    /**
     * Without WRITE_EXTERNAL_STORAGE nothing is added until the user confirms the snackbar and
     * grants the permission; a refusal shows a denial snackbar and the attachments stay out.
     */
    private void processAttachment(final MailExtensionData mailExtensionData) {
        if (!PermissionUtils.hasPermissions(WRITE_EXTERNAL_STORAGE)) {
            SnackbarAdapter snackbar = SnackbarShop.makeLongSnack(writeBodyLayout, R.string.request_storage_folder_read_permission);
            snackbar.setAction(R.string.popup_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtils.runWithPermissions(getBoundActivity(), new PermissionListener() {
                        @Override
                        public void onAllow() {
                            addAttachmentModels(mailExtensionData);
                        }

                        @Override
                        public void onDeny() {
                            SnackbarShop.makeLongSnack(writeBodyLayout, R.string.denied_storage_permission).show();
                        }
                    }, WRITE_EXTERNAL_STORAGE);
                }
            }).show();
        } else {
            addAttachmentModels(mailExtensionData);
        }
    }

    @Override
    public void onMailExtensionDataLoadFailed(MailResultCode resultCode, WriteType writeType, boolean bySchemeIntent, final MailExtensionData mailExtensionData) {
        // Data with a negative mailSN is still shown through the success path, followed by an
        // explicit focus request. A failed draft instead shows the error layer with a retry button
        // that posts a ReloadEvent for the same mail; other failures change nothing.
        if(mailExtensionData != null && mailExtensionData.getBasicData() != null && mailExtensionData.getBasicData().getMailSN() < 0){
            onMailExtensionDataLoaded(resultCode, writeType, bySchemeIntent, mailExtensionData);
            requestFocus(writeType, mailExtensionData);
        }else if (writeType == WriteType.TYPE_DRAFT) {
            networkErrorView.setVisibility(View.VISIBLE);
            writeBodyLayout.setVisibility(View.GONE);
            ((TextView) networkErrorView.findViewById(R.id.network_check_textview)).setText(R.string.read_failed_loading_mail_body);
            View retryButton = networkErrorView.findViewById(R.id.network_check_retry_button);
            if (retryButton != null) {
                retryButton.setVisibility(View.VISIBLE);
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        networkErrorView.setVisibility(View.GONE);
                        findViewById(R.id.mailWriteRichEditView).setVisibility(View.VISIBLE);
                        if(mailExtensionData != null) {
                            postEvent(new MailWriteEvent.ReloadEvent(mailExtensionData.getBasicData().getMailSN()));
                        }
                    }
                });
            }
        }
    }


    /**
     * Replies put the cursor at the start of the body and open the keyboard after 200 ms; every
     * other type puts the cursor in the To field.
     */
    private void requestFocus(WriteType writeType, MailExtensionData mailExtensionData) {
        if (writeType == WriteType.TYPE_REPLY || writeType == WriteType.TYPE_REPLY_ALL) {
            mailWriteRichEdit.requestFocus();
            mailWriteRichEdit.setSelection(0);
            delayedShowSoftKeyboard();
        } else {
            addressControllerLayout.setCursorPosition(AddressControllerType.TO);
        }
    }

    /**
     * The reply-to address, when present, replaces the sender as reply target. A reply sends only
     * to that target. Reply-all adds the original To minus the user's primary address, and Cc
     * minus entries whose toString equals the target's and minus the primary address. For example
     * from a@x, To me@x and b@x, Cc a@x and c@x gives To a@x, b@x and Cc c@x.
     */
    private void processHeaders(WriteType writeType, MailExtensionData mailExtensionData) {
        String primaryAddress = AccountServiceProvider.getAccountService().getAccount().getPrimaryEmail();

        Address fromAddress = mailExtensionData.getBasicData().getFromAddress();
        Address replyToAddress = mailExtensionData.getBasicData().getReplyToAddress();
        if (replyToAddress != null) {
            fromAddress = replyToAddress;
        }

        if (writeType == WriteType.TYPE_REPLY) {
            List<Address> toList = new ArrayList<Address>();
            toList.add(0, fromAddress);
            addressControllerLayout.setToList(toList);

        } else if (writeType == WriteType.TYPE_REPLY_ALL) {
            List<Address> toList = new ArrayList<Address>();
            List<Address> sourceToList = mailExtensionData.getBasicData().getToList();
            toList.add(fromAddress);
            for (Address toItem : sourceToList) {
                if (!StringUtils.equals(toItem.getAddress(), primaryAddress)) {
                    toList.add(toItem);
                }
            }
            addressControllerLayout.setToList(toList);
            if (!Utils.isEmpty(mailExtensionData.getCcList())) {
                List<Address> ccList = new ArrayList<Address>();
                for (Address ccItem : mailExtensionData.getCcList()) {
                    if (!StringUtils.equals(fromAddress.toString(), ccItem.toString())) {
                        ccList.add(ccItem);
                    }
                }

                // A Cc list emptied by the filtering is not set, so the Cc field stays untouched.
                Utils.remoteAddressItem(ccList, primaryAddress);
                if (ccList.size() > 0) {
                    addressControllerLayout.setCcList(ccList);
                }
            }
        } else if (writeType == WriteType.TYPE_DRAFT) {
            // A draft gets back its To, Cc without the user's own address, Bcc and non-empty
            // subject.
            if (!Utils.isEmpty(mailExtensionData.getBasicData().getToList())) {
                List<Address> toList = new ArrayList<Address>();
                toList.addAll(mailExtensionData.getBasicData().getToList());
                addressControllerLayout.setToList(toList);
            }
            if (!Utils.isEmpty(mailExtensionData.getCcList())) {
                List<Address> ccList = new ArrayList<Address>();
                ccList.addAll(mailExtensionData.getCcList());
                Utils.remoteAddressItem(ccList, primaryAddress);
                if (ccList.size() > 0) {
                    addressControllerLayout.setCcList(ccList);
                }
            }
            if (!Utils.isEmpty(mailExtensionData.getBccList())) {
                List<Address> bCCList = new ArrayList<Address>();
                bCCList.addAll(mailExtensionData.getBccList());
                addressControllerLayout.setBccList(bCCList);
            }
            if (StringUtils.isNotEmpty(mailExtensionData.getBasicData().getSubject())) {
                mailWriteTitle.setText(mailExtensionData.getBasicData().getSubject());
            }

        } else if (writeType == WriteType.TYPE_NEW) {
            // New mail may carry Cc and Bcc, for example from a scheme intent; To was already
            // filled by displayBasicData.
            if (!Utils.isEmpty(mailExtensionData.getCcList())) {
                List<Address> ccList = new ArrayList<Address>();
                ccList.addAll(mailExtensionData.getCcList());
                Utils.remoteAddressItem(ccList, primaryAddress);
                if (ccList.size() > 0) {
                    addressControllerLayout.setCcList(ccList);
                }
            }
            if (!Utils.isEmpty(mailExtensionData.getBccList())) {
                List<Address> bCCList = new ArrayList<Address>();
                bCCList.addAll(mailExtensionData.getBccList());
                addressControllerLayout.setBccList(bCCList);
            }
        }
    }


    /**
     * Fills the editor: three blank lines first for every type except a new mail with a body, then
     * the body and signature. A MIME type containing "html" has body and signature parsed
     * together; otherwise the body goes in as plain text, two newlines, then the parsed signature.
     * New mail and drafts hide the quote area, while replies and forwards build and load the
     * quoted original.
     */
    private void processMessageBody(WriteType writeType, MailExtensionData mailExtensionData) {

        if (!StringUtils.isNotEmpty(mailExtensionData.getOriginalBody())) {
            mailExtensionData.setOriginalBody(TextUtils.stripPlainTextSpecialChrs(mailExtensionData.getOriginalBody()));
        }

        Editable editableText = mailWriteRichEdit.getEditableText();
        if (writeType != WriteType.TYPE_NEW ||
                (writeType == WriteType.TYPE_NEW && StringUtils.isEmpty(mailExtensionData.getBody()))) {
            editableText.append("\n\n\n");
        }

        String signature = getSignature();


        if ((StringUtils.isNotEmpty(mailExtensionData.getBody()))) {
            String mimeType = mailExtensionData.getMimeType();
            String defaultBody = mailExtensionData.getBody() + "</br></br>" + signature;
            if (!StringUtils.contains(mimeType, "html")) {
                editableText.append(mailExtensionData.getBody());
                editableText.append("\n");
                editableText.append("\n");
                editableText.append(Html.fromHtml(signature));
            } else {
                editableText.append(Html.fromHtml(defaultBody));
            }
        } else {
            editableText.append(Html.fromHtml(signature));
        }
        // Baseline for isExistUserInputData, taken after all prefill so untouched prefilled
        // content does not count as user input.
        defaultHtml = mailWriteRichEdit.getHtml();

        if (writeType == WriteType.TYPE_NEW) {
            originalMessageLayout.setVisibility(View.GONE);
            includeOriginalMessage = IncludeOriginalMail.False;
            TouchableFrameLayout touchableFrameLayout = (TouchableFrameLayout) writeRootLayout;
            // New mail and drafts show no quoted message, so the root gets the empty touch
            // listener and the quote is excluded.
            touchableFrameLayout.setOnTouchableEventListener(TouchableFrameLayout.EMPTY);

        } else if (writeType == WriteType.TYPE_DRAFT) {

            String draftBody = mailExtensionData.getBody();
            // A draft's body replaces the editor content, so the draft reopens with its saved
            // HTML.
            mailWriteRichEdit.fromHtml(draftBody);
            originalMessageLayout.setVisibility(View.GONE);
            includeOriginalMessage = IncludeOriginalMail.False;
            TouchableFrameLayout touchableFrameLayout = (TouchableFrameLayout) writeRootLayout;
            touchableFrameLayout.setOnTouchableEventListener(TouchableFrameLayout.EMPTY);

        } else {

            originalBody = getOriginalMessageString(mailExtensionData);
            String viewportString = "<meta name=\"viewport\" content=\"width=device-width\"/>";
            StringBuilder contentBuilder = new StringBuilder();
            // A viewport meta tag goes before the first "</head>" found in the combined string;
            // without one the content is wrapped in a minimal page with 10pt text. For
            // "<html><head></head><body>x</body></html>" the tag lands just before "</head>".
            int headEndPos = originalBody.indexOf("</head>");

            if (headEndPos > 0) {
                String firstHalf = originalBody.substring(0, headEndPos);
                String secondHalf = originalBody.substring(headEndPos, originalBody.length());
                contentBuilder.append(firstHalf).append(viewportString).append(secondHalf);
                originalBody = contentBuilder.toString();

            } else {
                contentBuilder.append("<html><head>").append(viewportString).append("</head><body style=\"font-size:10pt\">").append(originalBody).append("</body></html>");
                originalBody = contentBuilder.toString();

            }

            if (StringUtils.isNotEmpty(originalBody)) {

                configureOriginalMessageLayout();

                // The mail API base URL serves as the base so relative links and images in the
                // quote resolve against it.
                String mailUrl = ContextProvider.getApplication().getConfiguration().getMailApiBaseUrl();
                orignalMessageWebView.loadDataWithBaseURL(mailUrl, originalBody, "text/html", "utf-8", null);
                orignalMessageWebView.requestLayout();
                orignalMessageWebView.scrollTo(0, 0);
                originalMessageLayout.setVisibility(View.VISIBLE);

            }

        }
    }


    /**
     * Sets up the WebView, then checks the include button by default unless a choice was already
     * recorded.
     */
    private void configureOriginalMessageLayout() {
        configureWebview();
        toggleIncludeOriginalMessageBtutton(includeOriginalMessage.isNotInited() ? true : includeOriginalMessage.isTrue());
    }

    /**
     * Links never navigate, because shouldOverrideUrlLoading returns true; JavaScript, caching and
     * database storage are off while zoom and images are on. With the account's fit-to-width
     * option the initial scale is 1, which lets the page open fully zoomed out; 0 leaves the
     * WebView's default scaling.
     */
    private void configureWebview() {
        WebView webView = (WebView) findViewById(R.id.mail_write_original_message);
        webView.setVerticalScrollBarEnabled(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setFocusable(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setDatabaseEnabled(false);
        webSettings.setUserAgentString(ContextProvider.getConfiguration().getDefaultAgent());

        boolean fitable = AccountServiceProvider.getAccountService().getAccount().isScreenWidthFit();
        if (fitable) {
            webView.setInitialScale(1);
        } else {
            webView.setInitialScale(0);
        }

        // From API 19 (KITKAT) the wide viewport follows the account's fit setting. Older versions
        // always use it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (fitable) {
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
            } else {
                webSettings.setUseWideViewPort(false);
                webSettings.setLoadWithOverviewMode(false);
            }

        } else {
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
        }
    }


    private void delayedShowSoftKeyboard() {

        // Opens the keyboard on the body after 200 ms; showKeyboardOnRichEditer still skips it if
        // the drawer is open by then.
        UIUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showKeyboardOnRichEditer();
            }
        }, 200);
    }

    private String getGuidString() {
        return "<br><br><br><br>";
    }

    /**
     * The account's signature string followed by a line break, appended to every loaded body.
     */
    private String getSignature() {
        return AccountServiceProvider.getAccountService().getAccount().getSignString() + "<br>";
    }

    /**
     * Returns false only when recipients are unchanged, with To ignored in sent-to-me mode, and,
     * unless onlyAddressData, the subject and body also match their prefilled values. With no
     * prefilled subject, an empty subject counts as unchanged. An untouched reply with subject
     * "RE: Hi" and unmodified body gives false, so closing skips the dialog.
     */
    private boolean isExistUserInputData(boolean onlyAddressData) {
        boolean isExistUserData = true;
        if ((addressControllerLayout.getLayoutType() == AddressControllerLayout.AddressControllerLayoutType.SENT_TO_ME
                || !isAddressListChanged(AddressControllerType.TO, writeType))
                && !isAddressListChanged(AddressControllerType.CC, writeType)
                && !isAddressListChanged(AddressControllerType.BCC, writeType)) {
            if (!onlyAddressData) {
                if (newTitle == null) {
                    if (mailWriteTitle.getText().toString().length() == 0) {
                        if (StringUtils.equals(defaultHtml, mailWriteRichEdit.getHtml())) {
                            isExistUserData = false;
                        }
                    }
                } else {
                    if (StringUtils.equals(newTitle, mailWriteTitle.getText().toString())) {

                        String modifiedBodyHtml = mailWriteRichEdit.getHtml();
                        if (StringUtils.equals(defaultHtml, modifiedBodyHtml)) {
                            isExistUserData = false;
                        }
                    }
                }
            } else {
                isExistUserData = false;
            }
        }

        return isExistUserData;
    }

    /**
     * Returns true if the field holds any address missing from the baseline; removing a prefilled
     * address alone is not a change. A baseline exists only for To in reply and reply-all, built
     * from the reply target plus the original To for reply-all, and for Cc in reply-all. Without
     * one, any non-empty list counts as changed, such as a forward with one recipient or a draft
     * with prefilled recipients.
     */
    private boolean isAddressListChanged(AddressControllerType addressControllerType, WriteType writetype) {
        boolean isChanged = true;
        List<Address> userChangeAddressList = null;
        List<Address> orignalAddressList = null;

        if (addressControllerType == AddressControllerType.TO) {
            userChangeAddressList = addressControllerLayout.getToList();
        } else if (addressControllerType == AddressControllerType.CC) {
            userChangeAddressList = addressControllerLayout.getCcList();
        } else if (addressControllerType == AddressControllerType.BCC) {
            userChangeAddressList = addressControllerLayout.getBccList();
        }
        if (originalMailExtensionData != null) {
            if (addressControllerType == AddressControllerType.TO) {
                Address replyTarget = originalMailExtensionData.getBasicData().getReplyToAddress() != null
                        ? originalMailExtensionData.getBasicData().getReplyToAddress() : originalMailExtensionData.getBasicData().getFromAddress();
                if (writetype == WriteType.TYPE_REPLY) {
                    orignalAddressList = new ArrayList<Address>();
                    orignalAddressList.add(replyTarget);
                } else if (writetype == WriteType.TYPE_REPLY_ALL) {
                    orignalAddressList = new ArrayList<Address>();
                    orignalAddressList.add(replyTarget);
                    orignalAddressList.addAll(originalMailExtensionData.getBasicData().getToList());
                }
            } else if (addressControllerType == AddressControllerType.CC) {
                if (writetype == WriteType.TYPE_REPLY_ALL) {
                    orignalAddressList = originalMailExtensionData.getCcList();
                }
            }
        }

        if (orignalAddressList != null) {
            for (Address address : userChangeAddressList) {
                if (!orignalAddressList.contains(address)) {
                    return true;
                }
            }
            isChanged = false;
        } else {
            if (userChangeAddressList.size() > 0) {
                isChanged = true;
            } else {
                isChanged = false;
            }
        }
        return isChanged;
    }

    private boolean getExistNotCompleteAddress() {
        return addressControllerLayout.existNotCompleteAddress();
    }

    @Override
    public void onDrawerCreated(final MailDrawerLayout layout,
                                final ViewGroup drawerViewContainer) {

        // The attachment container's view becomes the drawer content, and the drawer is locked
        // closed so it cannot be swiped open; only openDrawer from the attach button opens it.
        // Touches yield to the content unless the drawer was restored open.
        drawerViewContainer.addView(mailAttachContainer.getContainerView());

        layout.setDrawerLockMode(MailDrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        layout.setYieldTouchEvent(!contentDrawerOpened);
    }


    @Override
    public void onDrawerOpened(MailDrawerLayout layout) {

        // Unlocking lets the user swipe the open drawer closed; the up button switches to the
        // previous-page style, the menu is rebuilt, and a bind event lets the attachment data
        // attach to the drawer.
        layout.setDrawerLockMode(MailDrawerLayout.LOCK_MODE_UNLOCKED);
        layout.setYieldTouchEvent(false);
        if (isDrawerOpened()){
            getActionBar().showHomeAsUpButton(MailActionBar.HomeAsUpStyle.STYLE_PREV);
            invalidateOptionsMenu();
        }
        postEvent(new MailWriteEvent.BindAndOpenAttachDrawerEvent());
    }


    @Override
    public void onDrawerClosed(MailDrawerLayout layout) {
        // Reverses onDrawerOpened: locked closed, touches yield to content, discard style on the
        // up button, menu rebuilt, and an unbind event posted.
        layout.setDrawerLockMode(MailDrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        layout.setYieldTouchEvent(true);
        getActionBar().showHomeAsUpButton(MailActionBar.HomeAsUpStyle.STYLE_DISCARD);
        invalidateOptionsMenu();
        postEvent(new MailWriteEvent.UnBindAttachDrawerEvent());
    }


    /**
     * Formats the count through a string resource and the size in parentheses, prepares the action
     * bar view even while the drawer is closed so the text views exist, and refreshes the badge on
     * the attach icon.
     */
    @Override
    public void onAttachSizeChanged(int attachCount, long attachSize) {
        String attachCountStr = getResources().getString(R.string.read_attach_file_count, attachCount);
        String attachSizeStr = FileUtils.formatFileSizeWithParentheses(attachSize);

        prepareActionBarCustomView();

        if (actionBarCustomView != null) {
            writeAttachFileCount.setText(attachCountStr);
            writeAttachFileSize.setText(attachSizeStr);
            invalidateOptionsMenu();
        }

        updateAttachmentCount(attachCount);
    }

    @Override
    public void onAttachFromGalleryClicked() {
        // Opens the shared media picker; its result returns through onCommonPickerResult.
        openCommonPickerForResult(CommonPickerType.TYPE_GALLERY_FOLDER, REQUEST_CODE_GALLERY_PICKER);
    }

    @Override
    public void onAttachFromCaptureClicked() {
        AlertDialog dialog = new AlertDialog.Builder(getActivityContext())
                .setItems(R.array.write_attach_capture_types, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 takes a picture and index 1 records a video, matching the order
                        // of the capture types array.
                        if (which == 0) {
                            capturePicture();
                        } else if (which == 1) {
                            captureVideo();
                        }
                    }
                })
                .create();
        dialog.show();

    }

    @Override
    public void onAttachFromStorageClicked() {
        // Lets the user pick several openable documents of any MIME type; the URIs come back under
        // REQUEST_CODE_STORAGE_FILE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        openActivityForResult(REQUEST_CODE_STORAGE_FILE, intent);
    }

    @Override
    public void onAttachFromNDriveClicked() {
        Configuration.AppType appType = ContextProvider.getApplication().getConfiguration().getAppType();

        // Without the drive app installed, the delegator may show an install prompt; otherwise it
        // starts that app to pick files, and the result arrives under REQUEST_CODE_NDRIVE_PICKER.
        if (!PackageUtils.isXXDriveAppInstalled(appType)) {
            driveAppDelegator.showNdriveAppInstallAlertDialogIfNeed();
        } else {
            driveAppDelegator.startDriveActivityToSelectionAttachFile();
        }
    }

    @Override
    public void onAttachDetailViewClicked(final AttachmentModel attach) {

        // Drive attachments have no preview. An attachment with no local file URI is downloaded,
        // asking for storage permission first if needed; one with a local file opens in a viewer
        // through ACTION_VIEW, and only when some installed app can handle its content type.
        if (attach != null) {

            if (attach instanceof NdriveAttachmentModel) {
                MailToast.showToast(getApplicationContext(), R.string.write_attach_not_support_preview_toast, Toast.LENGTH_SHORT);
            }else {
                if (StringUtils.isEmpty(attach.getFileUri())) {
                    if (!PermissionUtils.hasPermissions(WRITE_EXTERNAL_STORAGE)) {
                        SnackbarAdapter snackbar = SnackbarShop.makeLongSnack(writeRootLayout,  R.string.request_storage_read_permission);
                        snackbar.setAction(R.string.popup_confirm, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PermissionUtils.runWithPermissions(getBoundActivity(), new PermissionListener() {
                                    @Override
                                    public void onAllow() {
                                        attachmentDownload(attach);
                                    }
                                    @Override
                                    public void onDeny() {
                                        SnackbarShop.makeLongSnack(writeRootLayout, R.string.denied_storage_permission).show();
                                    }
                                }, WRITE_EXTERNAL_STORAGE);
                            }
                        }).show();
                    } else {
                        attachmentDownload(attach);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.fromFile(new File(attach.getFileUri()));
                    intent.setDataAndType(uri, attach.getContentType());

                    if (intent.resolveActivity(getPackageManager()) != null) {
                        openActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_CAPTURE_PICTURE:
                // The camera wrote into lastRequestedFile given as EXTRA_OUTPUT, so the result
                // intent is not read; a cancelled capture adds nothing.
                if (resultCode == Activity.RESULT_OK) {
                    if (lastRequestedFile != null) {
                        mailAttachContainer.addAttachmentFile(lastRequestedFile);
                    }
                }
                break;
            case REQUEST_CODE_CAPTURE_VIDEO:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Uri pickedUri = data.getData();

                        // The returned URI is copied to a file; when that fails a toast explains
                        // it, and on success the file is added and the pending file cleared.
                        lastRequestedFile = AttachmentUtils.toFile(getApplicationContext(), pickedUri, true);
                        if (lastRequestedFile == null) {
                            MailToast.showToast(getApplicationContext(), R.string.write_file_add_file_by_other_app, Toast.LENGTH_SHORT);
                        } else {
                            mailAttachContainer.addAttachmentFile(lastRequestedFile);
                            lastRequestedFile = null;
                        }
                    }
                }
                break;
            case REQUEST_CODE_STORAGE_FILE:

                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // URIs that the first AttachmentUtils check flags are size-checked first:
                        // an unknown size, signalled by Long.MIN_VALUE, or more than 10485760
                        // bytes, which is 10 × 1024 × 1024, skips that URI with a toast. Each URI
                        // that then fails to become an existing file also shows a toast, and the
                        // rest are added together, so three URIs with one failure add two files.
                        Uri[] uriList = UIUtils.getUriFromResultIntent(data);
                        if (!Utils.isEmpty(uriList)) {
                            List<File> fileList = new ArrayList<>();
                            for (Uri uriObject : uriList) {

                                if (AttachmentUtils.isGoogleFiles(uriObject)) {
                                    long contentUriFileSize = AttachmentUtils.getGoogleFileSize(getApplicationContext(),
                                            uriObject);
                                    if (contentUriFileSize == Long.MIN_VALUE) {
                                        MailToast.showToast(getApplicationContext(),
                                                R.string.write_file_add_file_by_other_app, Toast.LENGTH_SHORT);
                                        continue;
                                    }

                                    if (contentUriFileSize > 10485760L) {
                                        MailToast.showToast(getApplicationContext(),
                                                R.string.can_attach_only_10mb_or_less, Toast.LENGTH_SHORT);
                                        continue;
                                    }
                                }

                                File mailFile = AttachmentUtils.toFile(getApplicationContext(), uriObject, true);
                                if (mailFile != null && mailFile.exists()) {
                                    fileList.add(mailFile);
                                } else {
                                    MailToast.showToast(getApplicationContext(), R.string.write_file_add_file_by_other_app, Toast.LENGTH_SHORT);
                                    NLog.w("Failed to create file from uri : " + uriObject);
                                }
                            }

                            mailAttachContainer.addAttachmentFilesIfValid(fileList);
                        }

                    }
                }
                break;

            case REQUEST_CODE_PICK_CONTACT_TO:
            case REQUEST_CODE_PICK_CONTACT_CC:
            case REQUEST_CODE_PICK_CONTACT_BCC:
                // The request code alone decides the field; TO is the fallback, and the selected
                // addresses are merged into that field by the address layout.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri contactData = data.getData();
                    List<Address> selectAddressList = getSelectAddressList(contactData);
                    AddressControllerType type = AddressControllerType.TO;

                    if (requestCode == REQUEST_CODE_PICK_CONTACT_TO) {
                        type = AddressControllerType.TO;
                    } else if (requestCode == REQUEST_CODE_PICK_CONTACT_CC) {
                        type = AddressControllerType.CC;
                    } else if (requestCode == REQUEST_CODE_PICK_CONTACT_BCC) {
                        type = AddressControllerType.BCC;
                    }
                    addressControllerLayout.updateAddressList(type, selectAddressList);
                }
                break;
            // Results for request code MailRequestCode.REQUEST_CODE_NDRIVE_PICKER carry a file
            // info JSON string and a "userIdc" value. Both must be non-empty before any attachment
            // is added.
            case MailRequestCode.REQUEST_CODE_NDRIVE_PICKER:
                if (data != null && data.getExtras() != null) {
                    String fileInfos = data.getExtras().getString(FILE_INFOS_EXTRA_KEY);
                    String idcNo = data.getExtras().getString("userIdc");

                    if (!StringUtils.isEmpty(fileInfos) && !StringUtils.isEmpty(idcNo)) {
                        addNdriveAttachmentFiles(fileInfos, idcNo);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCommonPickerResult(int requestCode, int resultCode, Intent resultData) {
        switch (requestCode) {
            case REQUEST_CODE_GALLERY_PICKER:
                // This picker reports success with resultCode 0 rather than Activity.RESULT_OK;
                // the selected paths are turned into files and added together.
                if (resultCode == 0) {
                    ArrayList<String> pathList = resultData.getStringArrayListExtra("keySelectedMediaPathList");
                    if (!Utils.isEmpty(pathList)) {
                        List<File> fileList = new ArrayList<>();
                        for (String pathString : pathList) {
                            fileList.add(new File(pathString));
                        }
                        mailAttachContainer.addAttachmentFilesIfValid(fileList);
                    }
                }
                break;
            default:
                super.onCommonPickerResult(requestCode, resultCode, resultData);
        }
    }

    @Override
    public void onAttachmentThumbnailLoaded() {
        // A newly loaded thumbnail only needs the attachment list redrawn; a missing one is marked
        // by position.
        mailAttachContainer.notifyDataChanged();
    }

    @Override
    public void onAttachmentThumbnailNotExist(int position) {
        mailAttachContainer.markThumbnailNotExist(position);
    }

    /**
     * For app types outside the primary one, download-restricted accounts cannot fetch the file:
     * images and documents with thumbnail support open in AttachmentViewDialog with a notice, and
     * other types only show a highlighted toast. All other cases post a download event for this
     * single attachment.
     */
    private void attachmentDownload(AttachmentModel attach) {
        Account account = AccountServiceProvider.getAccountService().loadLastAccount();
        Configuration.AppType appType = ContextProvider.getApplication().getConfiguration().getAppType();
        if (!appType.isNaver() && account != null && account.isDownloadRestricted()) {
            boolean isImageFile = false;

            isImageFile = AttachmentUtils.isImageExtensionType(attach.getFilename());

            if (isImageFile || AttachmentUtils.isDocumentThumbnailSupportedType(attach.getFilename())) {
                DialogFragment dialogFragment = AttachmentViewDialog.newInstance(attach.getMailSN(), attach.getContentSN(), attach.getFilename(), isImageFile);

                UIUtils.show(dialogFragment, ((FragmentActivity) getActivityContext()).getSupportFragmentManager(), AttachmentViewDialog.TAG);
                MailToast.showToast(getBoundActivity(), R.string.restrict_attach_file_different_original, Toast.LENGTH_LONG);

            } else {
                Spanned toastMessage = WordHighlighter.create(R.string.restricted_attach_file_view).highlight(R.string.restrict_attach_highlight, R.color.actionDeleteLayoutApply).getResult();
                MailToast.showToast(ContextProvider.getContext() , toastMessage, Toast.LENGTH_SHORT);
            }

        } else {
            UIEventDispatcher.getInstance().post(new MailWriteEvent.MailWriteAttachmentDownEvent(attach.getMailSN(), Arrays.asList(attach), true));
        }
    }


    /**
     * Dismisses snackbars first. Drafts and new mail use different item arrays, but in both the
     * first item saves as a draft through the normal send checks and any other item discards and
     * finishes. Touching outside cancels the dialog and keeps the screen open.
     */
    private void showWriteCloseDialog() {

        hideSnackBar();

        Context context = ContextProvider.getContext();
        AlertDialog.Builder writeCloseDialog = new AlertDialog.Builder(getBoundActivity());

        int itemsId = writeType == WriteType.TYPE_DRAFT ? R.array.temp_mail_write_close_items : R.array.write_close_items;
        writeCloseDialog
                .setItems(itemsId, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {

                            statsService.sendNclicks("wtt.save");
                            getRichEditorHtmlBodyAndAction(SAVE_ACTION);

                        } else {

                            statsService.sendNclicks("wtt.del");
                            finish();
                        }

                    }
                });
        AlertDialog alert = writeCloseDialog.create();
        AccessibilityUtils.announce(mailWriteRichEdit, getResources().getString(R.string.app_accessible_mail_save_popup));
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /**
     * Confirming sends without a subject; cancelling does nothing and leaves the screen open.
     */
    private void showNoTitleSendAlertDialog() {
        AlertDialog.Builder writeCloseDialog = new AlertDialog.Builder(getBoundActivity());

        writeCloseDialog.setTitle(getResources().getString(R.string.popup_default_title))
                .setMessage(getResources().getString(R.string.write_requried_title_popup))
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.popup_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getRichEditorHtmlBodyAndAction(SEND_ACTION);
                    }
                }).setNegativeButton(getResources().getString(R.string.maillist_cancel_edit_ios_access), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alert = writeCloseDialog.create();
        alert.show();

    }

    private void showWrongAddressAlertDialog() {
        AlertDialog.Builder writeCloseDialog = new AlertDialog.Builder(getBoundActivity());
        writeCloseDialog.setTitle(getResources().getString(R.string.popup_default_title))
                .setMessage(String.format(getResources().getString(R.string.write_invalid_email_popup)))
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.popup_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog alert = writeCloseDialog.create();
        alert.show();
    }

    /**
     * Confirming puts the cursor back in the empty To field.
     */
    private void showRequriedToAddressAlertDialog() {
        AlertDialog.Builder writeCloseDialog = new AlertDialog.Builder(getBoundActivity());
        writeCloseDialog.setTitle(getResources().getString(R.string.popup_default_title))
                .setMessage(String.format(getResources().getString(R.string.mail_write_sendmenu_no_receiver)))
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.popup_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        addressControllerLayout.setCursorPosition(AddressControllerType.TO);
                    }
                });

        AlertDialog alert = writeCloseDialog.create();
        alert.show();
    }


    /**
     * Runs only when some app handles image capture. The output file is created first, and a null
     * file or IOException aborts without a message; its path is stored before launching so the
     * result handler, even after recreation, knows which file to attach.
     */
    private void capturePicture() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            File photoFile = null;
            try {
                photoFile = AttachmentUtils.createImageFile();
                if (photoFile == null) {
                    return;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                return;
            }

            lastRequestedFile = photoFile;
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            openActivityForResult(REQUEST_CODE_CAPTURE_PICTURE, takePictureIntent);
        }
    }


    /**
     * No output file is given; the recorder returns a content URI that onActivityResult copies
     * into a file.
     */
    private void captureVideo() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        openActivityForResult(REQUEST_CODE_CAPTURE_VIDEO, takeVideoIntent);

    }


    private void updateAttachmentCount(int count) {

        setAttachCount(count);

    }

    /**
     * Badge text: "+" for zero or less, the number for 1 to 99, "99+" above that; for example 100
     * gives "99+". The badge is made visible in every case.
     */
    private void setAttachCount(int count) {
        String attachCountText = "+";
        if (count <= 0) {
            attachCountText = "+";

        } else if (count > 99) {
            attachCountText = "99+";
        } else {
            attachCountText = Integer.toString(count);
        }
        attachCountTextView.setVisibility(View.VISIBLE);

        attachCountTextView.setText(attachCountText);


    }

    /**
     * Confirming replaces the recipients with the user's own address; cancelling resets the
     * layout's write-to-me state.
     */
    private void showChangeSendToMEModeAlertDialog() {
        Context context = ContextProvider.getContext();
        AlertDialog.Builder writeCloseDialog = new AlertDialog.Builder(getBoundActivity());
        writeCloseDialog.setTitle(context.getResources().getString(R.string.popup_default_title))
                .setMessage(context.getResources().getString(R.string.write_confirm_convert_to_write_to_me_popup))
                .setCancelable(true)
                .setPositiveButton(context.getResources().getString(R.string.popup_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setSentToMeAddress();
                    }
                }).setNegativeButton(context.getResources().getString(R.string.maillist_cancel_edit_ios_access), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                addressControllerLayout.setWriteMe(false);
            }
        });

        AlertDialog alert = writeCloseDialog.create();
        alert.show();
    }

    /**
     * Uses the editor's window token, which closes the keyboard for the whole window whichever
     * field has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) ContextProvider.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mailWriteRichEdit != null) {
            imm.hideSoftInputFromWindow(mailWriteRichEdit.getWindowToken(), 0);
        }
    }

    /**
     * Skipped while the drawer is open so the keyboard does not cover the attachment panel.
     */
    private void showKeyboardOnRichEditer() {
        if (!isDrawerOpened()) {
            InputMethodManager imm = (InputMethodManager) ContextProvider.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mailWriteRichEdit != null) {
                imm.showSoftInput(mailWriteRichEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    private void showKeyboard(View view) {
        if (!isDrawerOpened()) {
            InputMethodManager imm = (InputMethodManager) ContextProvider.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (view != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Rebuilds the address layout in SENT_TO_ME mode with To holding only the user's name and
     * primary address, refreshes the menu, and moves focus to the subject unless the body already
     * has focus.
     */
    private void setSentToMeAddress() {
        resetAddressControlerLayout(getContainerView());
        addressControllerLayout.setOnChildEventListener(addressControlClickListener);
        addressControllerLayout.setLayoutType(AddressControllerLayout.AddressControllerLayoutType.SENT_TO_ME);
        addressControllerLayout.init(0, null, null, null, null);

        Address myAddress = new Address(AccountServiceProvider.getAccountService().getAccount().getUserName(),
                AccountServiceProvider.getAccountService().getAccount().getPrimaryEmail());
        addressControllerLayout.setToList(Arrays.asList(myAddress));
        invalidateOptionsMenu();

        if (!mailWriteRichEdit.isFocused()) {
            mailWriteTitle.requestFocus();
        }
    }

    /**
     * Maps the field to its request code and opens the system contact picker; the choice returns
     * through onActivityResult.
     */
    public void onContactAddClicked(AddressControllerType addressControllerType) {

        statsService.sendNclicks("wtm.contact");
        int requestCode = REQUEST_CODE_PICK_CONTACT_TO;
        if (addressControllerType == AddressControllerType.TO) {
            requestCode = REQUEST_CODE_PICK_CONTACT_TO;
        } else if (addressControllerType == AddressControllerType.CC) {
            requestCode = REQUEST_CODE_PICK_CONTACT_CC;
        } else if (addressControllerType == AddressControllerType.BCC) {
            requestCode = REQUEST_CODE_PICK_CONTACT_BCC;
        }

        hideKeyboard();

        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        openActivityForResult(requestCode, intent);
    }

    /**
     * For each row under the picked contact URI, all email rows with that contact id are read,
     * giving one device-contact Address per address; a contact without email adds nothing. Both
     * cursors are closed in finally blocks, even on an exception.
     */
    private List<Address> getSelectAddressList(Uri contactData) {

        List<Address> addressList = new ArrayList<Address>();

        Cursor cursor = ContextProvider.getContext().getContentResolver().query(contactData, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME));

                Cursor emailCursor = ContextProvider.getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
                try {
                    while (emailCursor != null && emailCursor.moveToNext()) {
                        String emailAddress = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                        Address selectAddress = new Address(name, emailAddress);
                        selectAddress.setAddressType(Address.DEVICE_CONTACT);
                        addressList.add(selectAddress);
                    }
                } finally {
                    if (emailCursor != null) {
                        emailCursor.close();
                    }

                }
            }

        } finally {

            {
                cursor.close();
            }

        }

        return addressList;

    }

    private void showBigFileAlertDialog(long attachableSize) {
        final AlertDialog.Builder wifiAlertDialog = new AlertDialog.Builder(getBoundActivity());
        final String attachableSizeString = org.apache.commons.io.FileUtils.byteCountToDisplaySize(attachableSize);

        wifiAlertDialog.setTitle(getResources().getString(R.string.popup_default_title))
                .setMessage(getResources().getString(R.string.write_limited_bigfile_attach_size_popup_android, attachableSizeString))
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.popup_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = wifiAlertDialog.create();
        alert.show();
    }


    private void showBigFileCountAlertDialog(int attachableFileCount) {
        final AlertDialog.Builder wifiAlertDialog = new AlertDialog.Builder(getBoundActivity());

        wifiAlertDialog.setTitle(getResources().getString(R.string.popup_default_title))
                .setMessage(getResources().getString(R.string.write_limited_bigfile_attach_count_popup_android, attachableFileCount))
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.popup_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = wifiAlertDialog.create();
        alert.show();
    }


    private void showWriteToast(String errorString, String editSubjectName) {
        Context context = ContextProvider.getContext();
        MailToast.showToast(context, errorString + " \"" + editSubjectName + "\"", Toast.LENGTH_SHORT);
    }

    /**
     * Builds the quoted header: From, To and Cc joined by commas, date and subject, each ending
     * with a line break and each skipped when empty. The result is the origin-message label, the
     * header, the separator and the original body. A sender named N at a@x appears as "N" in
     * quotes followed by the escaped address.
     */
    private String getOriginalMessageString(MailExtensionData mailExtensionData) {

        String fromListString = "";
        String toListString = "";
        String ccListString = "";
        String orginMessage = "";

        Address fromAddress = mailExtensionData.getBasicData().getFromAddress();
        if (fromAddress != null) {
            String fromAddressLabel = getResources().getString(R.string.write_mail_message_orgin_from_title);
            fromListString = fromAddressLabel + " " + getFormattedAddressString(fromAddress.getName(), fromAddress.getAddress());
        }

        List<Address> toList = mailExtensionData.getBasicData().getToList();
        if (!Utils.isEmpty(toList)) {
            StringBuilder sb = new StringBuilder();
            sb.append(getResources().getString(R.string.write_mail_message_origin_to_title)).append(" ");
            Address toAddress = toList.get(0);

            String formattedString = getFormattedAddressString(toAddress.getName(), toAddress.getAddress());
            sb.append(formattedString);

            for (int i = 1; i < toList.size(); i++) {
                sb.append(",");
                toAddress = toList.get(i);
                formattedString = getFormattedAddressString(toAddress.getName(), toAddress.getAddress());
                sb.append(formattedString);
            }
            toListString = sb.toString();
        }
        List<Address> ccList = mailExtensionData.getCcList();
        if (!Utils.isEmpty(ccList)) {
            StringBuilder sb = new StringBuilder();
            sb.append(getResources().getString(R.string.write_mail_message_origin_cc_title)).append(" ");
            Address ccAddress = ccList.get(0);
            String formattedString = getFormattedAddressString(ccAddress.getName(), ccAddress.getAddress());
            sb.append(formattedString);
            for (int i = 1; i < ccList.size(); i++) {
                sb.append(",");
                ccAddress = ccList.get(i);
                formattedString = getFormattedAddressString(ccAddress.getName(), ccAddress.getAddress());
                sb.append(formattedString);
            }
            ccListString = sb.toString();
        }

        String dateString = WordHighlighter.create(R.string.write_mail_message_orgin_date
                , DateUtils.getDateString(mailExtensionData.getBasicData().getSentDateTime()))
                .bold(R.string.write_mail_message_orgin_date_keyword)
                .getResult().toString();

        String subjectString = WordHighlighter.create(R.string.write_mail_message_orgin_subject
                , mailExtensionData.getBasicData().getSubject())
                .bold(R.string.write_bcc_title)
                .getResult().toString();

        if (!StringUtils.isEmpty(fromListString)) {
            orginMessage += fromListString + "<br>";
        }
        if (!StringUtils.isEmpty(toListString)) {
            orginMessage += toListString + "<br>";
        }
        if (!StringUtils.isEmpty(ccListString)) {
            orginMessage += ccListString + "<br>";
        }
        if (!StringUtils.isEmpty(dateString)) {
            orginMessage += dateString + "<br>";
        }
        if (!StringUtils.isEmpty(subjectString)) {
            orginMessage += subjectString + "<br>";
        }

        return getResources().getString(R.string.write_mail_message_origin_message) + "<br>" +
                orginMessage + forwordHtmlHeader2 + mailExtensionData.getOriginalBody();

    }

    /**
     * Output is HTML-escaped. Name N and address A give "N" &lt;A&gt;; without a name, just
     * &lt;A&gt;.
     */
    private String getFormattedAddressString(String name, String address) {
        String formattedString;
        if (StringUtils.isEmpty(name)) {
            formattedString = String.format(ORIGINAL_MAILADDRESS_FORMATTER, address);
        } else {
            formattedString = String.format(ORIGINAL_MESSAGE_FORMATTER, name, address);
        }
        return formattedString;
    }

    private int getAlreadyBigfileCount() {
        int count = 0;
        for (AttachmentModel localAttachmentItem : mailAttachContainer.getAttachList()) {
            if (localAttachmentItem.getAttachmentType() == AttachmentType.TYPE_BIG_FILE
                    || localAttachmentItem.getAttachmentType() == AttachmentType.TYPE_NDRIVE) {
                count++;
            }
        }
        return count;
    }

    /**
     * A forbidden forward blocks both sending and saving with an alert. A send with attachments
     * first shows a charge warning when Wi-Fi is unavailable, or stops with a toast when a local
     * attachment file no longer exists; otherwise the mail goes to sendOrSaveMail.
     */
    private void getRichEditorHtmlBodyAndAction(int actionType) {
        if(forbiddenForward && writeType == WriteType.TYPE_FORWARD) {
            showNotResendAlert();
        } else {
            if (actionType == SEND_ACTION && mailAttachContainer.getAttachList().size() > 0) {
                if (NetworkUtils.isWifiUnavailable()) {

                    showWiFiAlertDialog();
                    return;
                } else {
                    if (hasDeleteFils(mailAttachContainer.getAttachList())) {
                        MailToast.showToast(getApplicationContext(), R.string.already_deleted_file_attached, Toast.LENGTH_LONG); 
                        return;
                    }
                }
            }
            sendOrSaveMail(actionType);
        }

    }

    /**
     * Only normal attachments with a non-null file path are checked; the first missing file ends
     * the scan with true, while a null list or one without such files gives false.
     */
    private boolean hasDeleteFils(List<AttachmentModel> attachmentList) {
        boolean hasDeletedFile = false;
        if (attachmentList != null) {
            for (Iterator<AttachmentModel> iterator = attachmentList.iterator(); iterator.hasNext(); ) {
                AttachmentModel attachmentModel = iterator.next();
                if (attachmentModel != null && attachmentModel.getAttachmentType() != null
                        && attachmentModel.getAttachmentType().getValue() == AttachmentType.TYPE_NORMAL.getValue()) {
                    if (attachmentModel.getFileUri() != null && !checkFileExist(attachmentModel.getFileUri())) {
                        hasDeletedFile = true;
                        break;
                    }
                }
            }
        }
        return hasDeletedFile;
    }

    /**
     * A directory at the path counts as missing, since only existing regular files pass.
     */
    private boolean checkFileExist(String filePath) {
        File file = new File(filePath);
        return file.exists() && file.isFile();
    }

    /**
     * Confirming sends at once through sendOrSaveMail; cancelling leaves the draft open.
     */
    private void showWiFiAlertDialog() {
        final AlertDialog.Builder wifiAlertDialog = new AlertDialog.Builder(getBoundActivity());

        wifiAlertDialog.setTitle(getResources().getString(R.string.popup_default_title))
                .setMessage(getResources().getString(R.string.write_caution_addition_network_charge_popup))
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.write_sending_popup), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sendOrSaveMail(SEND_ACTION);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.write_cancel_sending_popup), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = wifiAlertDialog.create();
        alert.show();
    }

    /**
     * Pushes To, Cc, Bcc, subject and attachments into the listener, then the sender: from the
     * sender text views when the domain is in use, otherwise from the account. Links are added to
     * the editor text before its HTML is read, and the quoted original is appended only when
     * included. The matching event is posted before the screen finishes.
     */
    private void sendOrSaveMail(int actionType) {

        this.nextAction = actionType;

        mailWriteModelChangeListener.onAddressChanged(AddressControllerType.TO, addressControllerLayout.getToList());
        mailWriteModelChangeListener.onAddressChanged(AddressControllerType.CC, addressControllerLayout.getCcList());
        mailWriteModelChangeListener.onAddressChanged(AddressControllerType.BCC, addressControllerLayout.getBccList());
        mailWriteModelChangeListener.onSubjectChanged(mailWriteTitle.getText().toString());
        mailWriteModelChangeListener.onAttachmentModelListChanged(mailAttachContainer.getAttachList());

        String name;
        String email;
        if (AccountServiceProvider.getAccountService().loadLastAccount().isIdomainInUse()) {
            TextView senderNameTextView = (TextView) findViewById(R.id.mailWriteDomainSenderName);
            name = senderNameTextView.getText().toString();
            TextView senderEmailTextView = (TextView) findViewById(R.id.mailWriteDomainSenderEmail);
            email = senderEmailTextView.getText().toString();
        } else {
            Account account = AccountServiceProvider.getAccountService().getAccount();
            name = account.getSelectedFromName();
            email = account.getPrimaryEmail();
        }
        Address fromAddress = new Address(name, email);

        mailWriteModelChangeListener.onAddressChanged(AddressControllerType.FROM, Arrays.asList(fromAddress));

        Linkify.addLinks(mailWriteRichEdit, Linkify.ALL);

        String body = mailWriteRichEdit.getHtml();

        if (includeOriginalMessage.isTrue()) {
            body += originalBody;
        }

        mailWriteModelChangeListener.onBodyChanged(body);

        boolean isSendToMe = addressControllerLayout.getLayoutType().isSentToMe();
        if (actionType == SEND_ACTION) {
            postEvent(new MailWriteEvent.SendEvent(isSendToMe));
            finish();
        } else if (actionType == SAVE_ACTION) {
            postEvent(new MailWriteEvent.SaveAsDraftEvent(isSendToMe));
            finish();
        }
    }


    private void showNotResendAlert() {
        final AlertDialog.Builder notResendAlertDialog = new AlertDialog.Builder(getBoundActivity());

        notResendAlertDialog.setTitle(getResources().getString(R.string.popup_default_title))
                .setMessage(getResources().getString(R.string.read_disallow_resending_caution))
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.popup_confirm), null);
        AlertDialog alert = notResendAlertDialog.create();
        alert.show();
    }


    /**
     * Gets the sticker manager once. If its metadata is not loaded, it is fetched from the
     * mail-server version and sticker XML URLs into the app's "stickers" folder, and the grid
     * opens from the completion callback; otherwise the grid opens directly.
     */
    private void showStickerGridLayout(View v) {
        final Context ctx = ContextProvider.getContext();
        mailWriteStickerButton.setSelected(true);
        if (stickerManager == null) {
            stickerManager = PWEStickerManagerProvider.getInstance();
            stickerManager.setDebugMode(true);

        }

        if (!stickerManager.isMetadataLoaded()) {

            String prefStoreUrl = AppConfiguration.onMailServer(ctx.getString(R.string.sticker_version_url), "/sticker/version");
            String prefStickerXmlUrl = AppConfiguration.onMailServer(ctx.getString(R.string.sticker_xml_url), "/sticker/sticker.xml");

            String prefStoreLocalPath = ctx.getFilesDir().getAbsolutePath() + File.separator + "stickers";

            // Download start shows progress and hides the keyboard; an error dismisses progress
            // and shows a toast; completion dismisses progress only when a remote check ran, then
            // builds the grid.
            class ShowStickerGridLayoutListener implements PWEStickerManagerMetadataEventListener {
                Context ctx;
                View view;

                public ShowStickerGridLayoutListener(View view) {
                    this.view = view;
                    ctx = ContextProvider.getContext();
                }

                @Override
                public void metadataDownloadStarted() {
                    showDialog(ctx.getString(R.string.write_sticker_metadata_download_progress_msg), null);
                    hideKeyboard();
                }

                @Override
                public void metadataDownloadError(int errorCode) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    MailToast.showToast(ctx,ctx.getResources().getString(R.string.write_failed_download_sticker_toast), Toast.LENGTH_SHORT);
                }

                @Override
                public void metadataDownloadCompleted(boolean remoteStickerCheckStarted) {
                    if (progressDialog != null && remoteStickerCheckStarted) {
                        progressDialog.dismiss();
                    }
                    initStickerGridLayout(view);
                }
            }

            stickerManager.checkMetadata(prefStoreLocalPath, prefStoreUrl, prefStickerXmlUrl, new ShowStickerGridLayoutListener(v), getBoundActivity());

        } else {
            initStickerGridLayout(v);
        }
    }

    /**
     * Shows progress, fixes the editor height above the panel, and on first use inflates the grid,
     * binds the adapter and creates one button per sticker set. It then sizes the spacer and
     * picker, hides the keyboard, slides the panel in and selects the adapter's current set; the
     * finally block dismisses progress even when setup throws.
     */
    public void initStickerGridLayout(View v) {
        try {
            final Context ctx = ContextProvider.getContext();

            showDialog(getString(R.string.write_sticker_metadata_download_progress_msg), null);
            resizeWriteBodyLayout( true);

            ViewGroup stickerGridLayout = (ViewGroup) findViewById(R.id.mail_write_sticker_grid_layout);
            if (stickerGridLayout == null) {
                stickerGridLayout = (ViewGroup) View.inflate(ctx, R.layout.mail_write_sticker_grid, null);
                writeRootLayout.addView(stickerGridLayout);


                resetStickerGridItemAdapter();

                {


                    LinearLayout stickerSetLayout = (LinearLayout) stickerGridLayout.findViewById(R.id.mail_write_stickerset);
                    final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    int stickercount = stickerManager.getStickerSetGroup().getStickerSetCount();
                    // Sizing the vector first lets each button be stored at its set index with
                    // set(catId, button).
                    stickerButtons.setSize(stickercount);
                    for (int i = 0; i < stickercount; i++) {
                        final int catId = i;
                        final ImageView button = new ImageView(ctx);
                        button.setBackgroundResource(R.drawable.selector_sticker_line_bg);
                        stickerButtons.set(catId, button);
                        stickerSetLayout.addView(button);
                        // Set images load asynchronously. The enabled bitmap serves the selected
                        // and pressed states and the disabled bitmap the default; the empty state
                        // set is added last because a StateListDrawable uses the first entry that
                        // matches, and an empty set matches every state. Buttons are 48.67 dp wide
                        // and the first set starts selected.
                        stickerManager.loadStickerSetImage(catId, 240, displayMetrics.densityDpi, displayMetrics, new StickerSetDownloadCallback() {
                            @Override
                            public void stickerSetImageLoaded(StickerSet stickerSet, Bitmap enableBitmap, Bitmap disableBitmap) {

                                StateListDrawable drawable = new StateListDrawable();
                                StickerSet stickerset = stickerManager.getStickerSet(catId);


                                BitmapDrawable bitmapDrawable = new BitmapDrawable(enableBitmap);
                                bitmapDrawable.setTargetDensity(displayMetrics);
                                drawable.addState(new int[]{android.R.attr.state_selected}, bitmapDrawable);
                                drawable.addState(new int[]{android.R.attr.state_pressed}, bitmapDrawable);

                                bitmapDrawable = new BitmapDrawable(disableBitmap);
                                bitmapDrawable.setTargetDensity(displayMetrics);
                                drawable.addState(new int[]{}, bitmapDrawable);

                                float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48.67f, displayMetrics);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) px, ViewGroup.LayoutParams.MATCH_PARENT);
                                button.setImageDrawable(drawable);
                                button.setOnClickListener(MailWriteContainer.this);
                                button.setAdjustViewBounds(true);
                                button.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                button.setLayoutParams(params);



                                if (catId == 0) button.setSelected(true);
                            }

                            @Override
                            public void stickerSetImageFailed(StickerSet stickerSet) {
                            }
                        });

                        GridView gridView = (GridView) findViewById(R.id.mail_write_sticker_grid);
                        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {

                                Picasso picasso = PWEStickerManagerProvider.getStickerPicasso();
                                // Picasso requests tagged with the context pause while the grid
                                // flings and resume when it is idle or touch-scrolling.
                                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                                    picasso.pauseTag(ctx);
                                } else {
                                    picasso.resumeTag(ctx);
                                }

                            }

                            @Override
                            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                            }
                        });

                    }
                }
            }
            {
                View stickerEmptyLayout = stickerGridLayout.findViewById(R.id.mail_write_sticker_empty);
                LinearLayout.LayoutParams stickerEmptyLayoutParams = (LinearLayout.LayoutParams) stickerEmptyLayout.getLayoutParams();
                // The spacer fills the space above the panel. On short screens it is the measured
                // root height plus keyboard height minus the fixed panel height: 1000 plus 700
                // minus 560 gives 1140; otherwise it matches the root height measured with the
                // keyboard up.
                if(isSmallHeight){
                    stickerEmptyLayout.getLayoutParams().height =keyboardExceptHeight + keyBoardHeight - smallStickerHeight;
                }else{
                    stickerEmptyLayout.getLayoutParams().height =keyboardExceptHeight ;
                }

                stickerEmptyLayout.setLayoutParams(stickerEmptyLayoutParams);
            }


            {
                ViewGroup insertPoint = (ViewGroup) findViewById(R.id.sticker_picker_layout);
                ViewGroup.LayoutParams params = insertPoint.getLayoutParams();
                // The picker takes the keyboard's place: the fixed small-screen height there,
                // otherwise the last measured keyboard height.
                if (isSmallHeight) {
                    params.height = smallStickerHeight;
                } else {
                    params.height = keyBoardHeight;
                }
                insertPoint.setLayoutParams(params);
            }

            hideKeyboard();
            stickerGridLayout.setVisibility(View.VISIBLE);
            Animation donloadAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_from_bottom);
            stickerGridLayout.setAnimation(donloadAnimation);
            stickerGridLayout.bringToFront();


            // Uses the adapter's stored category, so reopening the panel shows the set seen last.
            initStickerSet(stickerAdapter.getCategory());
        } finally {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The adapter is created once but rebound every time, because the grid view may have been
     * newly inflated.
     */
    private void resetStickerGridItemAdapter() {
        if (stickerAdapter == null) {
            stickerAdapter = new StickerAdapter(ContextProvider.getContext(), stickerManager);
        }
        GridView gridView = (GridView) findViewById(R.id.mail_write_sticker_grid);
        stickerAdapter.setGridView(gridView);
        gridView.setVisibility(View.VISIBLE);
        gridView.setAdapter(stickerAdapter);
        gridView.setOnItemClickListener(this);
        stickerAdapter.notifyDataSetChanged();
    }

    /**
     * Records the current set for onStickerDownloaded, clears the manager's cancel flag so loading
     * can proceed, switches the adapter and scrolls to the top.
     */
    private void initStickerSet(int catId) {
        currentStickerSetCatId = catId;
        stickerManager.resetCancelFlag();
        stickerAdapter.setCategory(catId);
        GridView gridView = (GridView) findViewById(R.id.mail_write_sticker_grid);
        gridView.setSelection(0);
    }



    /**
     * Exactly one set button ends up selected: the one whose index equals position.
     */
    private void changeStickerSet(int position) {
        initStickerSet(position);
        for (int i = 0; i < stickerManager.getStickerSetGroup().getStickerSetCount(); i++) {
            (stickerButtons.get(i)).setSelected(position == i);
        }
    }

    /**
     * Looks up the sticker from the current set and the tapped item id, and inserts it only when
     * its bitmap is already available.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String packageName = getResources().getString(R.string.line_packagename);
        StickerSet stickerset = stickerManager.getStickerSet(stickerAdapter.getCategory());
        int stickerno = (int) stickerAdapter.getItemId(position);
        String stickerId = stickerManager.getStickerIdByStickerSetSeq(stickerAdapter.getCategory(), stickerno);
        Sticker stickerInfo = stickerManager.getSticker(stickerId);
        Bitmap bmp = stickerManager.getStickerBitmap(stickerInfo);
        if (bmp != null) {
            addSticker(stickerInfo);
        }

    }

    /**
     * Inserts the placeholder character at the selection start and covers it with a span showing
     * the sticker at half its bitmap size; selected text is not replaced. The whole editor text is
     * reset and the cursor placed after the sticker: with the cursor at 5 the span covers 5 to 6
     * and the cursor moves to 6. The panel then closes with the keyboard back.
     */
    private void addSticker(Sticker stickerInfo) {
        int startPosition = mailWriteRichEdit.getSelectionStart();
        int endpositon = mailWriteRichEdit.getSelectionEnd();

        mailWriteRichEdit.registerImage(stickerInfo);



        Editable editable = mailWriteRichEdit.getEditableText();
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(editable);
        strBuilder.insert(startPosition, IMAGE_REPLACEMENT_CHARACTER);


        Bitmap stickerBitmap = stickerManager.getStickerBitmap(stickerInfo);
        if (stickerBitmap != null) {
            BitmapDrawable stickerDrawable = new BitmapDrawable(stickerBitmap);

            int width = stickerBitmap.getWidth();
            int height = stickerBitmap.getHeight();
            stickerDrawable.setBounds(0, 0, width, height);
            StickerImageSpan span = new StickerImageSpan(stickerDrawable, stickerInfo.getImageurl(), DynamicDrawableSpan.ALIGN_BASELINE, width / 2, height / 2);
            strBuilder.setSpan(span, startPosition, startPosition + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        mailWriteRichEdit.setText(strBuilder);
        mailWriteRichEdit.setSelection(startPosition + 1);

        hideStickerListLayout(true);
    }

    /**
     * The dialog is created once and reused; it can be cancelled with back only when a listener is
     * passed.
     */
    private void showDialog(String message, PWEAlertDialog.Listener backPressedListener) {
        if (progressDialog == null) progressDialog = new PWEAlertDialog(getBoundActivity());
        progressDialog.setProgressMode(null, message, R.drawable.icon_loading_spinner, R.anim.rotate_loading, backPressedListener != null);
        progressDialog.setBackPressedListener(backPressedListener);
        progressDialog.show();
    }

    /**
     * Closes the panel and asks for the keyboard on the editor.
     */
    private boolean hideStickerListLayout(boolean isStickerButtonActivated) {
        return hideStickerListLayout(isStickerButtonActivated, true);
    }

    /**
     * Selected and enabled are always set together, so the button looks active only when it can be
     * pressed.
     */
    private void setStickerButtonEnabled(boolean enabled) {
        mailWriteStickerButton.setSelected(enabled);
        mailWriteStickerButton.setEnabled(enabled);

    }

    /**
     * Returns true only if the panel was visible and is now hidden; then the editor height returns
     * to MATCH_PARENT, the sticker button takes the given state, and the keyboard reopens if
     * requested. With the panel already hidden nothing changes.
     */
    private boolean hideStickerListLayout(boolean isStickerButtonActivated, boolean showKeyboard) {
        ViewGroup stickerGridLayout = (ViewGroup) findViewById(R.id.mail_write_sticker_grid_layout);
        boolean isStickerLayoutVisible = false;
        if (stickerGridLayout != null && stickerGridLayout.getVisibility() == View.VISIBLE) {
            stickerGridLayout.setVisibility(View.GONE);
            resizeWriteBodyLayout( false);

            setStickerButtonEnabled(isStickerButtonActivated);
            if (showKeyboard) {
                showKeyboardOnRichEditer();
            }
            isStickerLayoutVisible = true;
        }
        return isStickerLayoutVisible;
    }

    private boolean isStickerLayoutVisible() {
        ViewGroup stickerGridLayout = (ViewGroup) findViewById(R.id.mail_write_sticker_grid_layout);
        boolean isStickerLayoutVisible = stickerGridLayout != null && stickerGridLayout.getVisibility() == View.VISIBLE;
        return isStickerLayoutVisible;
    }


    /**
     * With the panel shown and a measured height, the editor and floating button layouts are fixed
     * to the space above the panel: a root height of 1000 gives 1000, or on short screens 1000
     * plus 700 minus 560 gives 1140. Otherwise both go back to MATCH_PARENT.
     */
    private void resizeWriteBodyLayout( boolean isStickerLayoutVisible) {
        if (isStickerLayoutVisible && keyboardExceptHeight > 0) {
            if (isSmallHeight) {
                stickerFloatingLayout.getLayoutParams().height = keyboardExceptHeight + keyBoardHeight - smallStickerHeight;
                writeLayout.getLayoutParams().height = keyboardExceptHeight + keyBoardHeight  - smallStickerHeight;
            } else {
                stickerFloatingLayout.getLayoutParams().height = keyboardExceptHeight;
                writeLayout.getLayoutParams().height = keyboardExceptHeight;
            }
        } else {
            stickerFloatingLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            writeLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

        }
    }




    private int getEndPointY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1] + view.getHeight();
    }


    /**
     * Expects a JSON object with a "files" array; each entry becomes an attachment model through
     * the delegator with the given idc value, null results are dropped, and the rest are added
     * together. Malformed JSON adds nothing and prints the stack trace.
     */
    private void addNdriveAttachmentFiles(String fileInfos, String idcNo) {
        try {
            JSONObject info = new JSONObject(fileInfos);
            JSONArray files = info.getJSONArray("files");
            List<AttachmentModel> attachmentModels = new ArrayList<AttachmentModel>();

            for (int i = 0; i < files.length(); i++) {
                JSONObject jsonObject = (JSONObject) files.get(i);
                String uriString = jsonObject.optString("fileUri");
                NdriveAttachmentModel attachmentModel = driveAppDelegator.convertNdriveAttachmentModel(jsonObject, idcNo);
                if (attachmentModel != null) {
                    attachmentModels.add(attachmentModel);
                }
            }
            mailAttachContainer.addAttachmentIfValid(attachmentModels);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Skips AttachInfo entries that are deleted or have no filename. Any model the container
     * rejects is removed from the list inside mailExtensionData, so afterwards that list holds the
     * accepted and the skipped entries.
     */
    private void addAttachmentModels(MailExtensionData mailExtensionData) {

        List<AttachmentModel> attachmentModelList = mailExtensionData.getAttachmentModelList();

        for (Iterator<AttachmentModel> iterator = attachmentModelList.iterator(); iterator.hasNext(); ) {
            AttachmentModel attachmentModel = iterator.next();
            if (attachmentModel instanceof AttachInfo) {
                AttachInfo attachInfo = (AttachInfo) attachmentModel;
                if (attachInfo.isDeleted() || StringUtils.isEmpty(attachInfo.getFilename())) {
                    continue;
                }
            }
            AddFileResult result = mailAttachContainer.addAttachment(attachmentModel);
            if (result != AddFileResult.SUCCESS) {
                iterator.remove();
            }
        }
    }

    @Override
    public void setMailWriteModelChangeListener(MailWriteModelChangeListener mailWriteModelChangeListener) {
        this.mailWriteModelChangeListener = mailWriteModelChangeListener;
    }

    @Override
    public void onStickerDownloaded(Sticker sticker, int catId, int rowIndex, Bitmap bitmap) {

        // Only bitmaps for the set on screen are drawn, and only into cells currently visible.
        if (currentStickerSetCatId == catId) {
            GridView gridView = (GridView) findViewById(R.id.mail_write_sticker_grid);
            ImageView imageView = getStickerViewHolder(gridView, rowIndex);
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Converts the adapter position to a child index: with the first visible position 12, index 15
     * is child 3. Off-screen positions give null.
     */
    private ImageView getStickerViewHolder(GridView gridView, int index) {
        ImageView viewHolder = null;

        if (isStickerValidPosition(gridView, index)) {

            View view = gridView.getChildAt(index - gridView.getFirstVisiblePosition());
            viewHolder = (ImageView) view;
        }
        return viewHolder;
    }

    private boolean isStickerValidPosition(GridView gridView, int index) {
        if (gridView.getFirstVisiblePosition() <= index && gridView.getLastVisiblePosition() >= index) {
            return true;
        }
        return false;
    }

    @Override
    public void onAttachWaitingLoaded(List<? extends AttachmentModel> attachList) {
        // Waiting-list updates reach the attachment container only while the drawer is open.
        if(mailAttachContainer != null && isDrawerOpened()) {
            mailAttachContainer.onAttachWaitingLoaded((List) attachList);
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onAttachWaitingListAdded(int mailSN, String attachInfoString) {
        if(mailAttachContainer != null && isDrawerOpened()) {
            mailAttachContainer.onAttachWaitAdded(mailSN, attachInfoString);
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onAttachDownloadStarted(int tempSeq, String attachInfoString) {
        // Download progress is forwarded whether or not the drawer is open.
        if(mailAttachContainer != null) {
            mailAttachContainer.onAttachDownloadStarted(tempSeq, attachInfoString);
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onAttachDownloadInProgress(int tempSeq, String attachInfoString, int progress) {
        if(mailAttachContainer != null) {
            mailAttachContainer.onAttachDownloadInProgress(progress, tempSeq);
        }
    }

    @Override
    public void onAttachDownloadFinished(int tempSeq, String attachInfoString, int downloadResultCode,boolean isRemain) {
        if(mailAttachContainer != null) {
            mailAttachContainer.onAttachDownloadFinished(tempSeq, attachInfoString, downloadResultCode, isRemain);
            // The menu is rebuilt only once no downloads remain.
            if (!isRemain) {
                invalidateOptionsMenu();
            }
        }
    }


    /**
     * Converts the screen height to dp and treats anything under 450 dp as small, giving the panel
     * 35 percent of the pixel height: 800 px at density 2 is 400 dp, so the panel gets 280 px.
     * Larger screens keep the defaults of false and 0.
     */
    private void getSmallScreenStickerLayoutHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int pixelDeviceHeight = metrics.heightPixels;
        float dpDeviceHeight = pixelDeviceHeight / metrics.density;

        if (dpDeviceHeight < 450) {
            isSmallHeight = true;
            smallStickerHeight = (int) (pixelDeviceHeight * 0.35);
        }
    }

    /**
     * Dismisses every snackbar still alive and empties the list; references already cleared are
     * simply dropped.
     */
    private void hideSnackBar() {
        if (weakSnackbarAdapterList != null) {
            Iterator<WeakReference<SnackbarAdapter>> iterator = weakSnackbarAdapterList.iterator();
            while (iterator.hasNext()) {
                WeakReference<SnackbarAdapter> snakbarRef = iterator.next();
                SnackbarAdapter snackbar = snakbarRef.get();
                if (snackbar == null) {
                    iterator.remove();
                    continue;
                }

                snackbar.dismiss();
                iterator.remove();
            }
        }
    }
}
