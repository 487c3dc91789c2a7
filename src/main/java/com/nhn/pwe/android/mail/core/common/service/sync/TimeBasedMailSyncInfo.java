/*
 * Pages a mail list by time. The range bounds are base times held by TimeBasedSyncInfo, and the
 * mailSN at each bound breaks ties between mails that share a time. After a server fetch,
 * applyResultToRange sets the bounds from the first and last mail of the result.
 * appendPageSelection and appendFullSelection turn those bounds into local query conditions. One
 * moveToNextRange overload advances the range by reading the next PAGE_SIZE local rows below the
 * bottom; the other makes the old bottom the new top. getRequestParams passes the top position to
 * the server. The two mailSNs go into the parcel after the superclass fields.
 */
package com.nhn.pwe.android.mail.core.common.service.sync;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.nhn.pwe.android.mail.core.activity.ListFilter;
import com.nhn.pwe.android.mail.core.activity.ListType;
import com.nhn.pwe.android.mail.core.common.database.MailDatabase;
import com.nhn.pwe.android.mail.core.common.database.util.CompareQueryParam;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.database.util.QueryParamBuilder;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.utils.MailUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.list.common.MailQueryHelper;
import com.nhn.pwe.android.mail.core.list.mail.model.MailHeaderRawData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailListModel;

import java.util.List;
import java.util.Map;

public class TimeBasedMailSyncInfo extends TimeBasedSyncInfo {

    /**
     * Rebuilds through the Parcel constructor, so read order matches writeToParcel.
     */
    public static final Parcelable.Creator<SyncInfo> CREATOR = new Parcelable.Creator<SyncInfo>() {
        @Override
        public SyncInfo createFromParcel(Parcel source) {
            return new TimeBasedMailSyncInfo(source);
        }

        @Override
        public SyncInfo[] newArray(int size) {
            return new TimeBasedMailSyncInfo[Math.max(size, 0)];
        }
    };

    /**
     * Integer.MAX_VALUE and Integer.MIN_VALUE mark unset values; reset() and the first constructor
     * restore them.
     */
    private int topMailSN;
    private int bottomMailSN;

    public TimeBasedMailSyncInfo(int folderSN, ListType listType, ListFilter listFilter) {
        super(folderSN, listType, listFilter);
        topMailSN = Integer.MAX_VALUE;
        bottomMailSN = Integer.MIN_VALUE;
    }

    public TimeBasedMailSyncInfo(TimeBasedMailSyncInfo syncInfo) {
        super(syncInfo);
        this.topMailSN = syncInfo.topMailSN;
        this.bottomMailSN = syncInfo.bottomMailSN;
    }

    /**
     * Reads after the superclass's two base times, in the order writeToParcel writes them.
     */
    public TimeBasedMailSyncInfo(Parcel in) {
        super(in);
        this.topMailSN = in.readInt();
        this.bottomMailSN = in.readInt();
    }

    @Override
    public void reset() {
        super.reset();
        this.topMailSN = Integer.MAX_VALUE;
        this.bottomMailSN = Integer.MIN_VALUE;
    }

    @Override
    public SyncInfo copy() {
        return new TimeBasedMailSyncInfo(this);
    }

    /**
     * Adds "base time < bottom" when a bottom is set, limits the query to PAGE_SIZE, and takes the
     * first row as the new top and the last row as the new bottom. Example: bottom 1000 and rows
     * with base times 990 down to 700 give top 990 and bottom 700, with the mailSNs of those two
     * rows.
     */
    @Override
    public void moveToNextRange(MailDatabase readableMailDatabase, MailQueryHelper lastQueryHelper) {
        // Reset before the query, so it stays true even when no rows are found.
        setRemotePageFullyFilled(true);

        Cursor cursor = null;

        MailQueryHelper mailQueryHelper = MailQueryHelper.copyOf(lastQueryHelper);
        if (!isDefaultBottom()) {
            mailQueryHelper.getWhere().addCompareQueryparam(MailUtils.getSyncInfoBaseTimeColumn(getFolderSN()),
                    CompareQueryParam.CompareType.TYPE_LESS, getBottom());
        }
        mailQueryHelper.limit(PAGE_SIZE);

        try {
            cursor = mailQueryHelper.query(readableMailDatabase);

            // When there are no rows the range is left as it was; the finally block still closes
            // the cursor.
            if (!MailDBUtil.moveToFirst(cursor)) {
                return;
            }

            long pageTopBaseTime = cursor.getLong(cursor.getColumnIndex(MailUtils.getSyncInfoBaseTimeColumn(getFolderSN())));
            int topSN = cursor.getInt(cursor.getColumnIndex("mailSN"));

            if (!MailDBUtil.moveToLast(cursor)) {
                return;
            }

            long pageBottomBaseTime = cursor.getLong(cursor.getColumnIndex(MailUtils.getSyncInfoBaseTimeColumn(getFolderSN())));
            int bottomSN = cursor.getInt(cursor.getColumnIndex("mailSN"));

            setPage(pageTopBaseTime, pageBottomBaseTime);
            this.topMailSN = topSN;
            this.bottomMailSN = bottomSN;

        } finally {
            MailDBUtil.closeSilently(cursor);
        }

    }

    /**
     * While mail remains, collapses the range to the old bottom. Example: bottom 700 gives top =
     * bottom = 700, and topMailSN becomes the old bottomMailSN. When the old bottom is 0 or
     * negative, Math.max yields 0, so the range is back to the initial state with topMailSN at its
     * sentinel. isDefaultBottom is checked after setPage, so it sees the new value.
     */
    @Override
    public void moveToNextRange() {
        setRemotePageFullyFilled(true);

        if (!hasNoMailToSync()) {
            long newTopBaseTime = Math.max(getBottom(), 0L);
            long newBottomBaseTime = newTopBaseTime;
            setPage(newTopBaseTime, newBottomBaseTime);
            topMailSN = isDefaultBottom() ? Integer.MAX_VALUE : bottomMailSN;
            bottomMailSN = Integer.MIN_VALUE;
        }
    }

    /**
     * Results that are not a MailListModel leave everything unchanged. The full flag is true only
     * when exactly PAGE_SIZE mails arrive; 24 mails mark the page as short.
     */
    @Override
    public void applyResultToRange(Result remoteResult) {
        if (remoteResult instanceof MailListModel) {

            List<MailHeaderRawData> remoteMailDataList = ((MailListModel) remoteResult).getMailDataList();
            setRemotePageFullyFilled(Utils.getCount(remoteMailDataList) == PAGE_SIZE);
            NLog.d("SMP", "Remote moveToNextRange : " + isRemotePageFullyFilled());

            if (Utils.isEmpty(remoteMailDataList)) {
                setHasNoMailToSync(true);

            } else {
                MailHeaderRawData newTopMail = MailUtils.getTopMail(getFolderSN(), remoteMailDataList);
                MailHeaderRawData newBottomMail = MailUtils.getBottomMail(getFolderSN(), remoteMailDataList);
                // If either mail cannot be found, the bounds and mailSNs stay as they were.
                if ((newTopMail != null) && (newBottomMail != null)) {

                    // isDefaultBottom still refers to the previous range here, so on the first
                    // page the top stays 0, which means unset. Example: starting from the initial
                    // range, 25 mails give top 0 and bottom = the base time of the bottom mail.
                    long newTopBaseTime = 0L;
                    if (!isDefaultBottom()) {
                        newTopBaseTime = MailUtils.getSyncInfoBaseTime(getFolderSN(), newTopMail);
                    }

                    long newBottomBaseTime = MailUtils.getSyncInfoBaseTime(getFolderSN(), newBottomMail);

                    setPage(newTopBaseTime, newBottomBaseTime);

                    topMailSN = newTopMail.getMailSN();
                    bottomMailSN = newBottomMail.getMailSN();
                }
            }
        }
    }

    /**
     * With a top set, adds "base time < top" and a group joined by AND NOT that holds "base time
     * == top" and "mailSN > topMailSN", so mails that share the top time are split by mailSN. The
     * bottom bound is added only after a full remote page. After a short page no lower limit
     * applies, so all older local mails fall in the page.
     */
    @Override
    public void appendPageSelection(QueryParamBuilder mailQueryParamBuilder) {
        if (!isDefaultTop()) {
            mailQueryParamBuilder.addCompareQueryparam(MailUtils.getSyncInfoBaseTimeColumn(getFolderSN()),
                    CompareQueryParam.CompareType.TYPE_LESS, getTop());
            mailQueryParamBuilder.startGroup(QueryParamBuilder.JoinType.TYPE_AND_NOT);
            mailQueryParamBuilder.addCompareQueryparam(MailUtils.getSyncInfoBaseTimeColumn(getFolderSN()),
                    CompareQueryParam.CompareType.TYPE_EQUAL, getTop());
            mailQueryParamBuilder.addCompareQueryparam("mailSN", CompareQueryParam.CompareType.TYPE_LARGER, topMailSN);
            mailQueryParamBuilder.endGroup();
        }

        NLog.d("SMP", "appendPageSelection : pageFullFilled : " + (isRemotePageFullyFilled()));
        if (!isDefaultBottom() && isRemotePageFullyFilled()) {
            mailQueryParamBuilder.addCompareQueryparam(MailUtils.getSyncInfoBaseTimeColumn(getFolderSN()),
                    CompareQueryParam.CompareType.TYPE_LARGER_OR_EQUAL, getBottom());
        }
    }

    /**
     * Bounds only from below: every mail at or after the bottom time, or no condition at all while
     * the bottom is unset.
     */
    @Override
    public void appendFullSelection(QueryParamBuilder mailQueryParamBuilder) {
        if (!isDefaultBottom()) {
            mailQueryParamBuilder.addCompareQueryparam(MailUtils.getSyncInfoBaseTimeColumn(getFolderSN()),
                    CompareQueryParam.CompareType.TYPE_LARGER_OR_EQUAL, getBottom());
        }
    }

    /**
     * Adds the start mailSN under the same condition that the superclass uses for the
     * first-located time, so the two are sent together.
     */
    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> params = super.getRequestParams();
        if (!isDefaultTop()) {
            params.put(OPTION_KEY_START_MAIL_SN, Integer.toString(topMailSN));
        }
        return params;
    }

    private boolean isDefaultTopSN() {
        return topMailSN == Integer.MAX_VALUE;
    }

    private boolean isDefaultBottomSN() {
        return bottomMailSN == Integer.MIN_VALUE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Appended after the superclass fields, in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(topMailSN);
        dest.writeInt(bottomMailSN);
    }

    @Override
    public StringBuilder dump() {
        return super.dump()
                .append(" TopMailSN : ")
                .append(topMailSN)
                .append(" BottomMailSN : ")
                .append(bottomMailSN);
    }

}
