/*
 * Fills a mail list row holder from one mail's basic data in three parts. The first row shows the
 * sender or recipient name, read styling, a VIP label, a date and the flag state. The second row
 * shows status bubbles, the reply, to-me, importance and attachment icons, and the subject; the
 * third row shows the preview. Four setters switch read styling, recipient display, the "me" label
 * and sent-time display. Names are cached per mail serial number for as long as the binder lives,
 * and the account address, colors, strings and padding are read once at construction.
 */
package com.nhn.pwe.android.mail.core.list.mail.front;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseArray;
import android.view.View;

import com.nhn.pwe.android.mail.core.Configuration;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.model.MailStatusUtil;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.utils.ApiCompatUtils;
import com.nhn.pwe.android.mail.core.common.utils.DateUtils;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.TextUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MailListItemViewBinder {

    private Context context;

    /**
     * Primary address of the current account, read once in the constructor and compared exactly
     * with a mail's from address to detect mail the user sent.
     */
    private String accountEmailAddress;

    private boolean showReadStatus = true;

    private boolean useRecipientAddress = false;  // if true, display to_address instead of from_address

    private boolean useMyNameAsMe = false;  // if true, display mail sender name as "me" if transmitted by me

    private boolean useSentTime = false;  // if true, display sent time instead of received time

    /**
     * Horizontal padding in pixels, applied to each status and type bubble.
     */
    private int mailInfoPadding;

    private String NO_RECIPIENT_STRING;

    private String SENDER_IS_ME_STRING;

    private int readTextColor;

    private int unreadTextColor;

    /**
     * Display names keyed by mail serial number, filled by getNameOrAddress and read for every
     * folder except drafts. Nothing in this class clears it, so a name cached before a setter
     * changes the recipient or "me" mode keeps its old value.
     */
    private SparseArray<String> displayNameCache = new SparseArray<String>();

    private String noSubjectText;

    public MailListItemViewBinder(Context context) {
        this.context = context;

        // Resolved once, so this binder keeps showing results for the account that was current
        // when it was built.
        accountEmailAddress = AccountServiceProvider.getAccountService().getAccount().getPrimaryEmail();
        readTextColor = context.getResources().getColor(R.color.textItemColor_7A);
        unreadTextColor = context.getResources().getColor(R.color.list_sender_name);
        NO_RECIPIENT_STRING = context.getResources().getString(R.string.maillist_no_receiver);
        SENDER_IS_ME_STRING = context.getResources().getString(R.string.maillist_thread_me);
        mailInfoPadding = context.getResources().getDimensionPixelSize(R.dimen.mailinfo_padding);
        noSubjectText = context.getResources().getString(R.string.maillist_no_subject);
    }

    public void setShowReadStatus(boolean showReadStatus) {
        this.showReadStatus = showReadStatus;
    }

    public void setUseRecipientAddress(boolean useRecipientAddress) {
        this.useRecipientAddress = useRecipientAddress;
    }

    public void setUseMyNameAsMe(boolean useMyNameAsMe) {
        this.useMyNameAsMe = useMyNameAsMe;
    }

    public void setUseSentTime(boolean useSentTime) {
        this.useSentTime = useSentTime;
    }

    public void bindFirstRow(MailListBaseAdapter.MailBaseItemViewHolder itemViewHolder, MailBasicData mailBasicData) {
        // With read status shown, read mail loses fake bold, gets the read color and hides the
        // unread marker, while unread mail gets bold, the unread color and the marker. With it
        // off, every row is styled as unread but without the marker. The bold flag is set or
        // cleared explicitly in each case because the holder may still carry an earlier mail's
        // style.
        if (showReadStatus) {
            if (MailStatusUtil.isRead(mailBasicData)) { //읽음
                itemViewHolder.unReadImage.setVisibility(View.INVISIBLE);
                itemViewHolder.mailSenderNameText.setPaintFlags(itemViewHolder.mailSenderNameText.getPaintFlags() & (~Paint.FAKE_BOLD_TEXT_FLAG));
                itemViewHolder.mailSenderNameText.setTextColor(readTextColor);
            } else { //안읽음
                itemViewHolder.unReadImage.setVisibility(View.VISIBLE);
                itemViewHolder.mailSenderNameText.setPaintFlags(itemViewHolder.mailSenderNameText.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
                itemViewHolder.mailSenderNameText.setTextColor(unreadTextColor);
            }
        } else {
            itemViewHolder.unReadImage.setVisibility(View.INVISIBLE);
            itemViewHolder.mailSenderNameText.setPaintFlags(itemViewHolder.mailSenderNameText.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
            itemViewHolder.mailSenderNameText.setTextColor(unreadTextColor);
        }

        // May be answered from the name cache; see getNameOrAddress.
        String senderName = getNameOrAddress(mailBasicData);
        itemViewHolder.mailSenderNameText.setText(senderName);

        //VIP 썸네일
        if (mailBasicData.isFromVip() && !useRecipientAddress && !FolderUtils.isSentFolder(mailBasicData.getFolderSN())
                && !FolderUtils.isDraftFolder(mailBasicData.getFolderSN())) {
            // The VIP label describes the sender, so it appears only when the row shows a sender:
            // not in recipient mode and not in sent or draft folders.
            itemViewHolder.vipTypeText.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.vipTypeText.setVisibility(View.GONE);
        }

        long displayTime;
        // Either the setter or a folder that FolderUtils marks as using sent time selects the sent
        // timestamp; otherwise the received one is formatted.
        if (useSentTime || FolderUtils.isSentTimeUseFolder(mailBasicData.getFolderSN())) {
            displayTime = mailBasicData.getSentDateTime();
        } else {
            displayTime = mailBasicData.getReceivedDateTime();
        }
        itemViewHolder.mailSendDateText.setText(DateUtils.formatDate(displayTime));

        // The flag view carries the mail serial number as a boxed Integer, and its selected state
        // mirrors the flagged status.
        itemViewHolder.markInformation.setTag(Integer.valueOf(mailBasicData.getMailSN()));
        if (MailStatusUtil.isFlagged(mailBasicData)) {
            itemViewHolder.markInformation.setSelected(true);
        } else {
            itemViewHolder.markInformation.setSelected(false);
        }
    }

    /**
     * Resets every status view first, then applies the bubbles in a fixed order. Outside drafts,
     * an approval bubble wins over a security label when both bits are set. A mail being sent or
     * saved then overwrites the same status text; otherwise the normal icons are set. The normal
     * step reads the security label's visibility, so it must run after the security step.
     */
    public void bindSecondRow(MailListBaseAdapter.MailBaseItemViewHolder itemViewHolder, MailBasicData mailBasicData,
            boolean isDraftFolder) {
        //mail info
        setAllstateInfoClear(itemViewHolder);

        if (!isDraftFolder) { // 임시보관함이 아닌 경우
            if (MailStatusUtil.isSecurityMail(mailBasicData.getMailMessageStatus())) {
                if (MailStatusUtil.isApprovalMail(mailBasicData.getMailMessageStatus())) {
                    setApprovalStatusBubble(itemViewHolder, mailBasicData);
                } else {
                    setSecurityStatusBubble(itemViewHolder, mailBasicData);
                }
            } else if (MailStatusUtil.isApprovalMail(mailBasicData.getMailMessageStatus())) {
                setApprovalStatusBubble(itemViewHolder, mailBasicData);
            }
        }

        if (MailStatusUtil.isSendingMail(mailBasicData.getSendingOperationType())) {
            setSendStatusBubble(itemViewHolder, mailBasicData);
        } else {
            setNormalstatusInfo(itemViewHolder, mailBasicData);
        }

        // The attachment icon appears for any nonzero count.
        if (mailBasicData.getAttachCount() == 0) {
            itemViewHolder.mailAttachImage.setVisibility(View.GONE);
        } else {
            itemViewHolder.mailAttachImage.setVisibility(View.VISIBLE);
        }

        //subject
        itemViewHolder.mailSubjectText.setPaintFlags(itemViewHolder.mailSubjectText.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        // A null, empty or whitespace-only subject shows the no-subject text; otherwise the
        // untrimmed subject is shown. For example, "  Hi " is shown unchanged, while "   " trims
        // to empty and becomes the placeholder.
        if (StringUtils.isEmpty(mailBasicData.getSubject())) {
            itemViewHolder.mailSubjectText.setText(noSubjectText);
        } else {
            String subject = mailBasicData.getSubject().trim();
            itemViewHolder.mailSubjectText.setText(StringUtils.isNotEmpty(subject) ? mailBasicData.getSubject() : noSubjectText);
        }
        // Same read rule as for the sender name; the subject stays bold in every case.
        if (showReadStatus) {
            if (MailStatusUtil.isRead(mailBasicData)) {
                itemViewHolder.mailSubjectText.setTextColor(readTextColor);
            } else {
                itemViewHolder.mailSubjectText.setTextColor(unreadTextColor);
            }
        } else {
            itemViewHolder.mailSubjectText.setTextColor(unreadTextColor);
        }
    }

    public void bindThirdRow(MailListBaseAdapter.MailBaseItemViewHolder itemViewHolder, MailBasicData mailBasicData) {
        // Setting an empty string for a missing preview keeps a previous mail's text from staying
        // on the holder.
        itemViewHolder.mailPreviewText.setMaxLines(2);
        if (!StringUtils.isEmpty(mailBasicData.getPreview())) {
            itemViewHolder.mailPreviewText.setText(mailBasicData.getPreview());
        } else {
            itemViewHolder.mailPreviewText.setText("");
        }
    }

    /**
     * Outside drafts, a non-empty cached name is returned at once after escape stripping.
     * Otherwise received-mail mode uses the from address. Recipient mode or a sent folder uses the
     * first To address, then the reply-to address, and falls back to the no-recipient text when
     * the result is empty. The "me" text may then replace the result, and the HTML-stripped name
     * is cached, drafts included, although drafts never read it back.
     */
    public String getNameOrAddress(MailBasicData mailBasicData) {
        String displayName = NO_RECIPIENT_STRING;

        // the cached name is not used for folder 3 (FOLDER_DRAFT)
        if (mailBasicData.getFolderSN() != FolderUtils.FOLDER_DRAFT) {
            displayName = displayNameCache.get(mailBasicData.getMailSN());
            displayName = TextUtils.stripEscapeCharactor(displayName);
            if (StringUtils.isNotEmpty(displayName)) {
                return displayName;
            }
        }

        if (!useRecipientAddress && !FolderUtils.isSentFolder(mailBasicData.getFolderSN())) { // 받은 메일을 표시
            Address fromAddress = mailBasicData.getFromAddress();
            if (fromAddress != null) {
                displayName = fromAddress.getNameOrAddress();
            }
        } else { // 보낸 메일을 표시
            Address displayAddress = getFirstToAddress(mailBasicData);
            if (displayAddress == null) {
                displayAddress = getReplyToAddress(mailBasicData);
            }

            if (displayAddress != null) {
                displayName = displayAddress.getNameOrAddress();
            }

            if (StringUtils.isEmpty(displayName)) {
                displayName = NO_RECIPIENT_STRING;
            }
        }

        // Example: with useMyNameAsMe on, a sent-folder mail whose from address equals the account
        // address shows the "me" text instead of the recipient's name.
        if (useMyNameAsMe && isFromMeMail(mailBasicData)) {
            displayName = SENDER_IS_ME_STRING;
        }

        displayName = TextUtils.stripHtmlSpecialChrs(displayName);
        displayNameCache.put(mailBasicData.getMailSN(), displayName);

        return displayName;
    }

    private Address getFirstToAddress(MailBasicData mailBasicData) {
        List<Address> toList = mailBasicData.getToList();
        // Null when the To list is empty, which sends getNameOrAddress on to the reply-to address.
        return Utils.isEmpty(toList) ? null : toList.get(0);
    }

    private Address getReplyToAddress(MailBasicData mailBasicData) {
        return mailBasicData.getReplyToAddress();
    }

    protected boolean isFromMeMail(MailBasicData mailBasicData) {
        // True only for a mail in a sent folder whose from address is present and exactly equal,
        // case included, to the account's primary address; every other folder yields false.
        return mailBasicData.getFromAddress() != null && FolderUtils.isSentFolder(mailBasicData.getFolderSN()) ? accountEmailAddress.equals(
                mailBasicData.getFromAddress().getAddress()) : false;
    }

    /**
     * Shows the approval bubble on the status text: green for accepted, red for rejected, yellow
     * for waiting, checked in that order. Padding is set after the background because setting a
     * background drawable can replace the view's padding with the drawable's own.
     */
    private void setApprovalStatusBubble(final MailListBaseAdapter.MailBaseItemViewHolder itemViewHolder, MailBasicData mailBasicData) {
        itemViewHolder.mailSendStatusText.setVisibility(View.VISIBLE);
        long mailStatus = mailBasicData.getMailMessageStatus();

        if (MailStatusUtil.isApprovalAccepted(mailStatus)) {
            itemViewHolder.mailSendStatusText.setText(R.string.approval_accepted_state);
            ApiCompatUtils.setBackgroundDrawable(itemViewHolder.mailSendStatusText,
                    context.getResources().getDrawable(R.drawable.list_bubblegreen));
        } else if (MailStatusUtil.isApprovalRejected(mailStatus)) {
            itemViewHolder.mailSendStatusText.setText(R.string.approval_reject_state);
            ApiCompatUtils.setBackgroundDrawable(itemViewHolder.mailSendStatusText, context.getResources()
                    .getDrawable(R.drawable.list_bubblered));
        } else if (MailStatusUtil.isApprovalWaiting(mailStatus)) {
            itemViewHolder.mailSendStatusText.setText(R.string.approval_wait_state);
            ApiCompatUtils.setBackgroundDrawable(itemViewHolder.mailSendStatusText, context.getResources()
                    .getDrawable(R.drawable.list_bubbleyellow));
        }
        itemViewHolder.mailSendStatusText.setPadding(mailInfoPadding, 0, mailInfoPadding, 0);
    }

    private void setSecurityStatusBubble(final MailListBaseAdapter.MailBaseItemViewHolder itemViewHolder,
            MailBasicData mailBasicData) {
        // The security label uses a separate view from the status bubble, so both can be visible
        // at once. Confidential takes precedence over restricted, shown in red and blue
        // respectively.
        itemViewHolder.mailTypeInfomationText.setVisibility(View.VISIBLE);
        itemViewHolder.mailTypeInfomationText.setTextColor(Color.WHITE);
        itemViewHolder.mailTypeInfomationText.setPadding(mailInfoPadding, 0, mailInfoPadding, 0);
        if (MailStatusUtil.isConfidential(mailBasicData)) {
            itemViewHolder.mailTypeInfomationText.setText(R.string.maillist_confidential_mail);
            itemViewHolder.mailTypeInfomationText.setBackgroundResource(R.drawable.list_bubblered);
        } else if (MailStatusUtil.isRestricted(mailBasicData)) {
            itemViewHolder.mailTypeInfomationText.setText(R.string.maillist_restricted_mail);
            itemViewHolder.mailTypeInfomationText.setBackgroundResource(R.drawable.list_bubbleblue);
        }
    }

    private void setSendStatusBubble(final MailListBaseAdapter.MailBaseItemViewHolder itemViewHolder, MailBasicData mailBasicData) {
        itemViewHolder.mailSendStatusText.setVisibility(View.VISIBLE);
        // Each text chooses between send wording and draft-save wording by the operation type.
        // Sending is green, and waiting or marking is yellow. Any other status shows red failure
        // once the retry count reaches 3 (retry 3 or 4, say) and yellow pending below that (retry
        // 0 to 2).
        switch (mailBasicData.getSendingStatus()) {
            case STATUS_SENDING:
                itemViewHolder.mailSendStatusText.setText(mailBasicData.getSendingOperationType().isSendOperation() ?
                        R.string.maillist_sending : R.string.write_draft_saving);
                ApiCompatUtils.setBackgroundDrawable(itemViewHolder.mailSendStatusText,
                        context.getResources().getDrawable(R.drawable.list_bubblegreen));
                break;
            case STATUS_WAITING:
            case STATUS_MARKING:
                itemViewHolder.mailSendStatusText.setText(mailBasicData.getSendingOperationType().isSendOperation() ?
                        R.string.maillist_pending_send : R.string.write_draft_pending_save);
                ApiCompatUtils.setBackgroundDrawable(itemViewHolder.mailSendStatusText,
                        context.getResources().getDrawable(R.drawable.list_bubbleyellow));
                break;
            default:
                // failed after 3 or more retries
                if (mailBasicData.getRetry() >= 3) {
                    itemViewHolder.mailSendStatusText.setText(mailBasicData.getSendingOperationType().isSendOperation() ?
                            R.string.noti_failed : R.string.write_draft_saving_failed);
                    ApiCompatUtils.setBackgroundDrawable(itemViewHolder.mailSendStatusText,
                            context.getResources().getDrawable(R.drawable.list_bubblered));
                } else {
                    itemViewHolder.mailSendStatusText.setText(mailBasicData.getSendingOperationType().isSendOperation() ?
                            R.string.maillist_pending_send : R.string.write_draft_pending_save);
                    ApiCompatUtils.setBackgroundDrawable(itemViewHolder.mailSendStatusText,
                            context.getResources().getDrawable(R.drawable.list_bubbleyellow));
                }
                break;
        }
        // Applied last, for the same padding reason as in the approval bubble.
        itemViewHolder.mailSendStatusText.setPadding(mailInfoPadding, 0, mailInfoPadding, 0);
    }

    private void setNormalstatusInfo(MailListBaseAdapter.MailBaseItemViewHolder itemViewHolder, MailBasicData mailBasicData) {
        // A replied or forwarded mail shows the reply icon and leaves the to-me icon hidden from
        // the reset. Otherwise the to-me icon needs a to-me mail, an app type other than the one
        // excluded here, and no visible security label.
        if (MailStatusUtil.isReplied(mailBasicData) || MailStatusUtil.isForwarded(mailBasicData)) { // 답장/전달메일
            itemViewHolder.mailReplyImage.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.mailReplyImage.setVisibility(View.INVISIBLE);
            if (MailStatusUtil.isToMe(mailBasicData) && (ContextProvider.getApplication().getConfiguration().getAppType()
                    != Configuration.AppType.Naver_APP)  && itemViewHolder.mailTypeInfomationText.getVisibility() != View.VISIBLE) {
                itemViewHolder.mailSendtoMEImage.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.mailSendtoMEImage.setVisibility(View.GONE);
            }
        }

        // priority 1 marks an important mail
        if (mailBasicData.getPriority() == 1) {
            itemViewHolder.mailImportantImage.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.mailImportantImage.setVisibility(View.GONE);
        }
    }

    /**
     * Returns every second-row indicator to hidden; the reply icon uses INVISIBLE so it keeps its
     * space, and the others use GONE.
     */
    private void setAllstateInfoClear(MailListBaseAdapter.MailBaseItemViewHolder itemViewHolder) {
        itemViewHolder.mailReplyImage.setVisibility(View.INVISIBLE);
        itemViewHolder.mailTypeInfomationText.setVisibility(View.GONE);
        itemViewHolder.mailImportantImage.setVisibility(View.GONE);
        itemViewHolder.mailSendStatusText.setVisibility(View.GONE);
        itemViewHolder.mailSendtoMEImage.setVisibility(View.GONE);
    }
}
