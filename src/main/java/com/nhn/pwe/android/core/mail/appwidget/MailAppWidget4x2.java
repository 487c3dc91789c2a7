/*
 * Draws and drives a 4x2 home-screen mail widget. Broadcasts arrive in onReceive, which either
 * redraws widgets or turns a tapped control into an action: opening a mail, opening the compose
 * screen, showing the folder list or starting a sync. Each redraw builds a fresh RemoteViews for
 * one widget id and page, and picks logout, empty or normal mode from the login status and the
 * widget cursor. It then fills five mail slots and the paging arrows and pushes the result through
 * the AppWidgetManager. Paging and mail taps are broadcasts built with this class, so they come
 * back through onReceive with their extras.
 */
package com.nhn.pwe.android.core.mail.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.RemoteViews;

import com.nhn.pwe.android.core.mail.appwidget.front.MailAppWidgetConstant;
import com.nhn.pwe.android.core.mail.appwidget.front.MailAppWidgetUtils;
import com.nhn.pwe.android.mail.core.activity.ListFilter;
import com.nhn.pwe.android.mail.core.activity.ListType;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.model.MailStatusUtil;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.list.mail.service.MailListService;
import com.nhn.pwe.android.mail.core.list.mail.service.MailListServiceCallback;
import com.nhn.pwe.android.mail.core.provider.ServiceToolsProvider;
import com.nhn.pwe.android.mail.core.provider.store.MailServiceProvider;
import com.nhn.works.android.mail.R;

import org.apache.commons.lang3.StringUtils;

/**
 * Home-screen provider for the 4x2 mail widget. It lists up to APPWIDGET_MAIL_MAX_ITEM_COUNT (25)
 * mails of the widget folder, APPWIDGET_MAIL_ITEM_COUNT_PER_PAGE (5) per page, and turns taps into
 * broadcasts back to this class.
 */
public class MailAppWidget4x2 extends AppWidgetProvider {

    /**
     * Cached by getAppWidgetManager and also set by onUpdate. A manifest-declared receiver gets a
     * new instance per broadcast, so this cache and noSubjectText last for one broadcast at most.
     */
    private AppWidgetManager appWidgetManager;
    /**
     * Lazily loaded placeholder for mails whose subject is empty. It is read from resources only
     * the first time setMailItemView needs it on this instance.
     */
    private String noSubjectText;

    /**
     * Chooses which panels, title text and arrow images setMailListViewMode applies. The logout
     * and empty modes both reuse the logout panel for their message.
     */
    private enum WidgetMode {
        MODE_NORMAL, MODE_LOGOUT, MODE_EMPTY
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Storing the manager first lets getAppWidgetManager skip AppWidgetManager.getInstance
        // during the redraw below.
        this.appWidgetManager = appWidgetManager;
        // Redraws every widget id of this provider at page 0, not only the ids passed in.
        updateAllWidgets(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    @Override
    public void onEnabled(Context context) {

    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class already routes standard widget broadcasts such as updates to onUpdate.
        // The chain below then handles this class's own actions.
        super.onReceive(context, intent);

        if (context != null) {
            final String action = intent.getAction();

            // The standard update action redraws only the ids listed in the intent's
            // EXTRA_APPWIDGET_IDS, each at page 0.
            if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                updateAllWidgets(context, intent);
            } else if (action.equals(MailAppWidgetConstant.APPWIDGET_NEXT_MESSAGES)) {
                // Page-arrow taps carry the widget id and target page as extras set by
                // makePageMovePendingIntent.
                moveWidgetPage(context, intent);
            } else if (action.equals(MailAppWidgetConstant.ACTION_FOLDER_CHANGED)
                    || action.equals(MailAppWidgetConstant.ACTION_SYNCHRONIZED)
                    || action.equals(MailAppWidgetConstant.ACTION_LOGOUT)
                    || action.equals(MailAppWidgetConstant.ACTION_LOGIN)) {
                // Folder change, sync completion, login and logout all change what the widget must
                // show, so each one redraws every widget from page 0.
                updateAllWidgets(context);
            } else if (action.equals(MailAppWidgetConstant.APPWIDGET_SELECTED_MESSAGE)) {
                selectWidgetMail(context, intent);
            } else if (action.equals(MailAppWidgetConstant.APPWIDGET_WRITE_MESSAGE)) {
                writeNewMail(context);
            } else if (action.equals(MailAppWidgetConstant.APPWIDGET_SYNC_MESSAGE)) {
                // The sync button only syncs when logged in. Otherwise the tap opens the folder
                // list.
                if (MailAppWidgetUtils.getLoginStatus()) {
                    syncMailList();
                } else {
                    showFolderList(context);
                }
            } else if (action.equals(MailAppWidgetConstant.APPWIDGET_FOLDER_OPEN)) {
                showFolderList(context);
            }
        }
    }

    private void updateAllWidgets(Context context) {
        updateAllWidgets(context, null);
    }

    /**
     * With an intent, the ids come only from its extra, and a missing extra means nothing is
     * redrawn. Without one, the ids are asked from the manager for this provider's ComponentName.
     * If no manager is available, the method returns without drawing.
     */
    private void updateAllWidgets(Context context, Intent intent) {
        int[] allWidgetIds;
        if (intent != null) {
            allWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        } else {
            AppWidgetManager appWidgetManager = getAppWidgetManager(context);
            if (appWidgetManager == null) {
                return;
            }

            ComponentName thisWidget = new ComponentName(context, getClass());
            allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        }

        if (allWidgetIds != null) {
            for (int widgetId : allWidgetIds) {
                // Each widget is reset to page 0, so a full redraw drops any page the user had
                // moved to.
                updateAppWidgetViews(context, widgetId, 0);
            }
        }
    }

    private void moveWidgetPage(Context context, Intent intent) {
        MailAppWidgetUtils.sendNClicksData("wgl_lst.more");
        // Both extras default to -1 when absent. Only the widget id is checked, so a missing page
        // index is passed on as -1.
        int widgetID = intent.getIntExtra("appwidgetExtraWidgetID", -1);
        int index = intent.getIntExtra("appwidgetExtraPageIndex", -1);
        if (widgetID > 0) {
            updateAppWidgetViews(context, widgetID, index);
        }
    }

    private void selectWidgetMail(Context context, Intent intent) {
        MailAppWidgetUtils.sendNClicksData("wgl_lst.read");
        // Reads the serial number put by makeMailSelectedPendingIntent. Zero or a missing extra
        // means no mail is opened.
        int mailSN = intent.getIntExtra("appwidgetExtraMailSN", 0);
        if (mailSN > 0) {
            String list = "";
            // Stays -1 when the tapped mail is no longer in the widget cursor, and that -1 is
            // passed on to the read scheme.
            Integer initPos = -1;

            Cursor cursor = MailServiceProvider.getWidgetService().getWidgetMailList();
            if (!MailDBUtil.isEmpty(cursor)) {
                StringBuilder sb = new StringBuilder();
                int mailSNIndex, value;
                // Rewinds before the loop so moveToNext starts at row 0 whatever position the
                // cursor was left at.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    // If the cursor has no mailSN column, the loop stops and the list built so far
                    // is used.
                    mailSNIndex = cursor.getColumnIndex("mailSN");
                    if (mailSNIndex < 0) {
                        break;
                    }
                    value = cursor.getInt(mailSNIndex);
                    if (value == mailSN) {
                        // With duplicate serial numbers, the last matching row wins.
                        initPos = cursor.getPosition();
                    }
                    // Builds the whole widget list in cursor order, e.g. serials 12, 15 and 20
                    // give "12;15;20;". With 15 tapped, initPos is 1.
                    sb.append(value).append(";");
                }

                list = sb.toString();
            }
            // Closed after the loop so the read screen is started without holding the widget
            // cursor.
            MailDBUtil.closeSilently(cursor);

            // The read and list schemes both use the first-screen folder, the folder the widget
            // shows.
            int folderSN = MailServiceProvider.getWidgetService().getFirstScreenFolderSN();
            String scheme = MailAppWidgetUtils.getReadUrlSchemeWithList(folderSN, mailSN,
                    1, list, initPos);

            MailAppWidgetUtils.startMailActivity(context, MailAppWidgetUtils.SchemeTargetPage.Read, scheme);
        }
    }

    private void writeNewMail(Context context) {
        MailAppWidgetUtils.sendNClicksData("wgl_lst.compose");
        MailAppWidgetUtils.startMailActivity(context, MailAppWidgetUtils.SchemeTargetPage.Write, null);
    }

    private void showFolderList(Context context) {
        MailAppWidgetUtils.sendNClicksData("wgl_lst.list");
        int folderSN = MailServiceProvider.getWidgetService().getFirstScreenFolderSN();
        String scheme = MailAppWidgetUtils.getListUrlScheme(folderSN,
                1);
        MailAppWidgetUtils.startMailActivity(context, MailAppWidgetUtils.SchemeTargetPage.List, scheme);
    }

    private void syncMailList() {
        MailAppWidgetUtils.sendNClicksData("wgl_lst.refresh");
        // The sync covers the widget's first-screen folder in time order with no filter. Its
        // result is not awaited here, because the callback is MailListServiceCallback.EMPTY; the
        // widget redraws when a synchronized broadcast arrives.
        SyncInfo syncInfo = SyncInfo.createMailSyncInfo(
                MailServiceProvider.getWidgetService().getFirstScreenFolderSN(),
                ListType.MODE_TIME, ListFilter.FILTER_NONE);

        final MailListService mailListService = MailServiceProvider.getMailListService();
        mailListService.syncMailList(syncInfo, true, MailListServiceCallback.EMPTY);
    }

    public void updateAppWidgetViews(Context context, int appWidgetId, int pageIndex) {
        // A new RemoteViews is built per redraw, so every view state the layout default does not
        // cover has to be set again below.
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.appwidget_4x2);
        // Request code for the title bar and the logout or empty panel clicks. Widget 7 on page 2
        // gives 9.
        int uniqueIdForPageMovingButton = appWidgetId + pageIndex;

        AppWidgetManager appWidgetManager = getAppWidgetManager(context);
        if (appWidgetManager != null) {
            setPendingIntent(context, rv, R.id.widget_titlebar,
                    uniqueIdForPageMovingButton,
                    MailAppWidgetConstant.APPWIDGET_FOLDER_OPEN);

            if (!MailAppWidgetUtils.getLoginStatus()) {
                setMailListViewMode(context, rv, WidgetMode.MODE_LOGOUT);
                setPendingIntent(context, rv, R.id.widget_maillist_logout,
                        uniqueIdForPageMovingButton,
                        MailAppWidgetConstant.APPWIDGET_FOLDER_OPEN);
                // The logged-out path pushes the view without touching the mail cursor.
                appWidgetManager.updateAppWidget(appWidgetId, rv);
            } else {
                Cursor cursor = MailServiceProvider.getWidgetService().getWidgetMailList();
                // The unread count is read even for an empty list but only shown in normal mode.
                int unRead = MailServiceProvider.getWidgetService().getWidgetMailBoxUnReadCount();

                if (MailDBUtil.isEmpty(cursor)) {
                    setMailListViewMode(context, rv,
                            WidgetMode.MODE_EMPTY);
                    setPendingIntent(context, rv,
                            R.id.widget_maillist_logout, uniqueIdForPageMovingButton,
                            MailAppWidgetConstant.APPWIDGET_FOLDER_OPEN);
                } else {
                    setMailListViewMode(context, rv, WidgetMode.MODE_NORMAL);

                    rv.setTextViewText(R.id.widget_titlebar_text, MailServiceProvider
                            .getWidgetService()
                            .getWidgetMailFolderName());

                    if (unRead > 0) {
                        rv.setTextViewText(R.id.widget_titlebar_mail_count,
                                "(" + unRead + ")");
                    } else {
                        rv.setTextViewText(R.id.widget_titlebar_mail_count, "");
                    }

                    // updateMailList runs first and sets the up-arrow image and some down-arrow
                    // images. updateUpdownButton then sets the down arrow again, so its image and
                    // target are the ones that stick.
                    updateMailList(context, rv, cursor, pageIndex);
                    // The full cursor count is passed; updateUpdownButton caps it at 25 itself.
                    updateUpdownButton(context, rv, appWidgetId, pageIndex, cursor.getCount());

                    // The sync and compose buttons use the bare widget id as request code, unlike
                    // the title bar, which adds the page index.
                    setPendingIntent(context, rv,
                            R.id.widget_titlebar_button_sync, appWidgetId,
                            MailAppWidgetConstant.APPWIDGET_SYNC_MESSAGE);

                    setPendingIntent(context, rv,
                            R.id.widget_titlebar_button_mailwrite, appWidgetId,
                            MailAppWidgetConstant.APPWIDGET_WRITE_MESSAGE);
                }
                // The cursor is closed on both the empty and normal paths before the views are
                // pushed.
                MailDBUtil.closeSilently(cursor);
                appWidgetManager.updateAppWidget(appWidgetId, rv);
            }
        }
    }

    /**
     * Sets the paging targets for at most 5 pages (APPWIDGET_MAIL_MAX_ITEM_COUNT = 25 mails,
     * APPWIDGET_MAIL_ITEM_COUNT_PER_PAGE = 5 per page). Down goes to pageIndex + 1 while capped
     * rows remain, else stays on the same page. Up goes to max(pageIndex - 1, 0).
     * With 12 mails, page 1 points down to 2, and page 2 points down to itself and up to 1.
     */
    private void updateUpdownButton(Context context, RemoteViews rv, int appWidgetId, int pageIndex,
            int totalCount) {

        // Caps the count at 25 so paging stops at page 4 (0-based) even when the cursor holds more
        // rows.
        totalCount = totalCount <= MailAppWidgetConstant.APPWIDGET_MAIL_MAX_ITEM_COUNT ? totalCount
                : MailAppWidgetConstant.APPWIDGET_MAIL_MAX_ITEM_COUNT;
        int currentIndex = 0;

        // pageIndex now holds the next page, and currentIndex the first row that page would show.
        // On page 0 with 12 mails, currentIndex is 5, which is below 12, so the down arrow points
        // to page 1.
        pageIndex = pageIndex + 1;
        currentIndex = pageIndex * MailAppWidgetConstant.APPWIDGET_MAIL_ITEM_COUNT_PER_PAGE;
        if (currentIndex < totalCount) {
            rv.setImageViewResource(R.id.widget_button_down,
                    R.drawable.appwidget_mail_btn_scroll_down);

            rv.setOnClickPendingIntent(R.id.widget_button_down, makePageMovePendingIntent(
                    context, getClass(),
                    appWidgetId,
                    pageIndex));
        } else {
            rv.setImageViewResource(R.id.widget_button_down,
                    R.drawable.appwidget_mail_btn_scroll_down_dim);
            // pageIndex - 1 is the page being shown, so tapping the dimmed arrow redraws the
            // current page.
            rv.setOnClickPendingIntent(R.id.widget_button_down, makePageMovePendingIntent(
                    context, getClass(),
                    appWidgetId,
                    pageIndex - 1));

        }

        // Subtracting 2 from the next-page value gives the previous page. On page 0, 1 - 2 is
        // below zero and clamps to 0.
        pageIndex = pageIndex - 2 >= 0 ? pageIndex - 2 : 0;
        rv.setOnClickPendingIntent(R.id.widget_button_up,
                makePageMovePendingIntent(context,
                        getClass(), appWidgetId, pageIndex));
    }

    /**
     * Fills the APPWIDGET_MAIL_ITEM_COUNT_PER_PAGE (5) slots of one page from the first
     * APPWIDGET_MAIL_MAX_ITEM_COUNT (25) cursor rows. Row index maps to slot index
     * % APPWIDGET_MAIL_ITEM_COUNT_PER_PAGE, so page 2 shows rows 10 to 14 in slots 0 to 4.
     */
    private void updateMailList(Context context, RemoteViews rv, Cursor cursor, int pageIndex) {

        // The three arrays are parallel by slot: entry i of each is the container, sender text and
        // subject text of slot i.
        final int[] containerIds = new int[] {
                R.id.widget_maillist_item1,
                R.id.widget_maillist_item2,
                R.id.widget_maillist_item3,
                R.id.widget_maillist_item4,
                R.id.widget_maillist_item5
        };
        final int[] senderIds = new int[] {
                R.id.widget_maillist_sender1,
                R.id.widget_maillist_sender2,
                R.id.widget_maillist_sender3,
                R.id.widget_maillist_sender4,
                R.id.widget_maillist_sender5
        };
        final int[] subjectIds = new int[] {
                R.id.widget_maillist_subject1,
                R.id.widget_maillist_subject2,
                R.id.widget_maillist_subject3,
                R.id.widget_maillist_subject4,
                R.id.widget_maillist_subject5
        };

        // The up arrow is dimmed only on the first page. updateUpdownButton still gives it a
        // target, which is page 0 itself.
        if (pageIndex == 0) {
            rv.setImageViewResource(R.id.widget_button_up,
                    R.drawable.appwidget_mail_btn_scroll_up_dim);
        } else {
            rv.setImageViewResource(R.id.widget_button_up,
                    R.drawable.appwidget_mail_btn_scroll_up);
        }

        int totalCount = cursor.getCount();

        // Rows past 25 are never shown, so a cursor of 40 mails pages like one of 25.
        totalCount = totalCount > MailAppWidgetConstant.APPWIDGET_MAIL_MAX_ITEM_COUNT
                ? MailAppWidgetConstant.APPWIDGET_MAIL_MAX_ITEM_COUNT
                : totalCount;

        int mainIndex = pageIndex * MailAppWidgetConstant.APPWIDGET_MAIL_ITEM_COUNT_PER_PAGE;

        // Uses <= so a page starting exactly at the count still enters and blanks its five slots.
        // With 25 rows and page 5, mainIndex 25 fills every slot blank.
        if (mainIndex <= totalCount) {

            // Resets slot 5 to a mail slot before the loop; only row 24 turns it back into the
            // load-more entry.
            setLoadMoreView(context, rv, false);

            int currentIndex;

            currentIndex = mainIndex + MailAppWidgetConstant.APPWIDGET_MAIL_ITEM_COUNT_PER_PAGE;
            for (int index = mainIndex; index < currentIndex; index++) {
                int mailListIndex;
                mailListIndex = index % MailAppWidgetConstant.APPWIDGET_MAIL_ITEM_COUNT_PER_PAGE;
                // A failed move leaves the slot blank. With 12 rows on page 2, rows 10 and 11 are
                // filled and slots 2 to 4 are blanked when their moves fail.
                if (!MailDBUtil.moveToPosition(cursor, index)) {
                    setBlankView(context, rv, mailListIndex, containerIds[mailListIndex],
                            senderIds[mailListIndex], subjectIds[mailListIndex]);
                } else {
                    // A row whose column 1 is null is drawn blank rather than as a mail.
                    if (cursor.isAfterLast() || cursor.isNull(1)) {
                        setBlankView(context, rv, mailListIndex, containerIds[mailListIndex],
                                senderIds[mailListIndex], subjectIds[mailListIndex]);
                    } else {
                        // the last slot of the last page shows the load-more entry instead of a mail
                        if (index == 24) {
                            setLoadMoreView(context, rv, true);
                        } else {
                            setMailItemView(context, rv, cursor, containerIds[mailListIndex],
                                    senderIds[mailListIndex], subjectIds[mailListIndex]);
                        }
                    }
                }
            }

            // Lights the down arrow when rows exist beyond this page. updateUpdownButton then sets
            // the arrow again from the same count.
            if (currentIndex < totalCount) {
                rv.setImageViewResource(R.id.widget_button_down,
                        R.drawable.appwidget_mail_btn_scroll_down);
            }
        }
    }

    private void setMailItemView(Context context, RemoteViews rv, Cursor cursor, int containerId,
            int senderId, int subjectId) {
        // Columns are looked up by name on each call, so the cursor must expose mailSN, status,
        // fromInfo and subject.
        final int mailSN = cursor.getInt(cursor.getColumnIndex("mailSN"));
        final int status = cursor.getInt(cursor.getColumnIndex("status"));
        final String addressStr = cursor.getString(cursor.getColumnIndex("fromInfo"));
        // fromInfo holds JSON that Gson maps to an Address. The sender shown is that address's
        // name, or the address itself when there is no name.
        Address address = ServiceToolsProvider.getGson().fromJson(addressStr,
                Address.class);
        String sender = address.getNameOrAddress();
        String subject = cursor.getString(cursor.getColumnIndex("subject"));

        if (StringUtils.isEmpty(subject)) {
            if (StringUtils.isEmpty(noSubjectText)){
                noSubjectText = context.getResources().getString(R.string.maillist_no_subject);
            }
            subject = noSubjectText;
        }

        // Made visible again, since setLoadMoreView can hide slot 5 and the container's visibility
        // is not reset anywhere else.
        rv.setViewVisibility(containerId, View.VISIBLE);
        rv.setTextViewText(senderId, sender);
        rv.setTextViewText(subjectId, subject);

        // The request code is the mail serial, so each mail slot gets its own PendingIntent and
        // the tap brings back the right mailSN.
        rv.setOnClickPendingIntent(containerId, makeMailSelectedPendingIntent(
                context, getClass(), mailSN));

        // Read and unread mails differ only in the colours of the subject and sender text.
        if (MailStatusUtil.isRead(status)) {
            rv.setTextColor(subjectId,
                    context.getResources().getColor(R.color.appwidget_mail_subject_read));
            rv.setTextColor(senderId,
                    context.getResources().getColor(R.color.appwidget_mail_sender_read));
        } else {
            rv.setTextColor(subjectId,
                    context.getResources().getColor(R.color.appwidget_mail_subject_unread));
            rv.setTextColor(senderId,
                    context.getResources().getColor(R.color.appwidget_mail_sender_unread));
        }

        // Restores the pressable background that setBlankView clears to 0.
        rv.setInt(containerId, "setBackgroundResource", R.drawable.appwidget_item_bkgrnd_selector);
    }

    private void setBlankView(Context context, RemoteViews rv, int mailListIndex, int containerId,
            int senderId, int subjectId) {

        rv.setTextViewText(senderId, "");
        rv.setTextViewText(subjectId, "");
        // A background resource of 0 removes the pressed-state selector, so a blank slot shows no
        // highlight.
        rv.setInt(containerId, "setBackgroundResource", 0);

        // A blank slot's tap sends APPWIDGET_DUMMY, which onReceive has no branch for, so nothing
        // happens. The slot index 0 to 4 is used as the request code.
        rv.setOnClickPendingIntent(containerId,
                MailAppWidgetUtils.makePendingIntent(
                        context, mailListIndex,
                        getClass(),
                        MailAppWidgetConstant.APPWIDGET_DUMMY));

        // Any blank slot dims the down arrow, since blanks mean the list ends on this page.
        rv.setImageViewResource(R.id.widget_button_down,
                R.drawable.appwidget_mail_btn_scroll_down_dim);
    }

    private void setLoadMoreView(Context context, RemoteViews rv, boolean loadMoreMode) {
        int loadMoreVisiblity = View.GONE;
        int mailListItem5Visiblity = View.VISIBLE;

        if (loadMoreMode) {
            loadMoreVisiblity = View.VISIBLE;
            mailListItem5Visiblity = View.GONE;
        }

        // Slot 5 and the load-more entry share a place, so exactly one of them is visible.
        rv.setViewVisibility(R.id.widget_maillist_item5, mailListItem5Visiblity);
        rv.setViewVisibility(R.id.widget_maillist_loadmore, loadMoreVisiblity);

        // Load-more opens the folder list, using its own view id as the request code.
        setPendingIntent(
                context, rv,
                R.id.widget_maillist_loadmore,
                R.id.widget_maillist_loadmore,
                MailAppWidgetConstant.APPWIDGET_FOLDER_OPEN);
    }

    private void setMailListViewMode(Context context, RemoteViews rv, WidgetMode mode) {

        // Logout mode hides the list and uses the spare panel for the press-to-login message. It
        // shows the title-bar logo instead of a folder name.
        if (mode == WidgetMode.MODE_LOGOUT) {
            rv.setTextViewText(R.id.widget_titlebar_text,
                    context.getString(R.string.profile_profile_mail));
            rv.setTextViewText(R.id.widget_titlebar_mail_count, "");
            rv.setTextViewText(R.id.widget_text_abnormal_message,
                    context.getString(R.string.appwidget_message_press_to_login));

            rv.setViewVisibility(R.id.widget_maillist, View.GONE);
            rv.setViewVisibility(R.id.widget_maillist_logout, View.VISIBLE);
            rv.setViewVisibility(R.id.widget_titlebar_naver_logo, View.VISIBLE);

            // Alpha 50 of 255 makes the compose button look disabled. Normal mode restores it to
            // 255.
            rv.setInt(R.id.widget_titlebar_button_mailwrite, "setAlpha", 50);

            rv.setImageViewResource(R.id.widget_button_down,
                    R.drawable.appwidget_mail_btn_scroll_down_dim);
            rv.setImageViewResource(R.id.widget_button_up,
                    R.drawable.appwidget_mail_btn_scroll_up_dim);
        } else if (mode == WidgetMode.MODE_NORMAL) {
            rv.setViewVisibility(R.id.widget_maillist, View.VISIBLE);
            rv.setViewVisibility(R.id.widget_maillist_logout, View.GONE);
            rv.setViewVisibility(R.id.widget_titlebar_naver_logo, View.GONE);

            rv.setInt(R.id.widget_titlebar_button_mailwrite, "setAlpha", 255);
        } else if (mode == WidgetMode.MODE_EMPTY) {
            rv.setTextViewText(R.id.widget_titlebar_text, MailServiceProvider.getWidgetService()
                    .getWidgetMailFolderName());
            rv.setTextViewText(R.id.widget_titlebar_mail_count, "");
            rv.setTextViewText(R.id.widget_text_abnormal_message,
                    context.getString(R.string.maillist_no_exists_mail));

            rv.setViewVisibility(R.id.widget_maillist, View.GONE);
            rv.setViewVisibility(R.id.widget_maillist_logout, View.VISIBLE);
            rv.setViewVisibility(R.id.widget_titlebar_naver_logo, View.GONE);

            rv.setImageViewResource(R.id.widget_button_down,
                    R.drawable.appwidget_mail_btn_scroll_down_dim);
            rv.setImageViewResource(R.id.widget_button_up,
                    R.drawable.appwidget_mail_btn_scroll_up_dim);
        }
    }

    /**
     * Asks AppWidgetManager only once per instance and returns the value stored by onUpdate when
     * there is one.
     */
    private AppWidgetManager getAppWidgetManager(Context context) {
        if (appWidgetManager == null) {
            appWidgetManager = AppWidgetManager.getInstance(context);
        }

        return appWidgetManager;
    }

    private PendingIntent makePageMovePendingIntent(Context context, Class<?> tag, int widgetID,
            int index) {
        Intent intent = MailAppWidgetUtils.makeInentInternals(context, tag,
                MailAppWidgetConstant.APPWIDGET_NEXT_MESSAGES);
        intent.putExtra("appwidgetExtraWidgetID", widgetID);
        intent.putExtra("appwidgetExtraPageIndex", index);
        // Extras are not part of a PendingIntent's identity, and every page button is built with
        // the same action, so only the request code tells them apart. FLAG_UPDATE_CURRENT rewrites
        // the extras of any live one with the same code. Widget 7 asking for page 2 uses code 37.
        return PendingIntent.getBroadcast(context, widgetID * 5 + index, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent makeMailSelectedPendingIntent(Context context, Class<?> tag, int mailSN) {
        // The extra is read back by selectWidgetMail to locate the mail in the widget list.
        Intent intent = MailAppWidgetUtils.makeInentInternals(context, tag,
                MailAppWidgetConstant.APPWIDGET_SELECTED_MESSAGE);
        intent.putExtra("appwidgetExtraMailSN", mailSN);
        // Keyed by mail serial, so FLAG_UPDATE_CURRENT only rewrites the intent of the same mail.
        return PendingIntent.getBroadcast(context, mailSN, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Wraps MailAppWidgetUtils.makePendingIntent so callers pass only the view, the request code
     * and the action for this class.
     */
    private void setPendingIntent(Context context, RemoteViews rv, int layoutId, int uniqueId,
            String action) {
        rv.setOnClickPendingIntent(layoutId, MailAppWidgetUtils.makePendingIntent(context,
                uniqueId,
                getClass(), action));
    }
}
