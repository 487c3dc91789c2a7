/*
 * Narrows offset-based sync to mail from one address, or also mail whose toList contains it when
 * includingToAddresses is set. The same filter is added in three places: the local count that sets
 * the offset, the page selection and the full selection, so the offset and the local queries cover
 * the same rows. Both fields go through copy and the Parcel after the parent's fields.
 */
package com.nhn.pwe.android.mail.core.common.service.sync;

import android.os.Parcel;
import android.os.Parcelable;

import com.nhn.pwe.android.mail.core.activity.ListFilter;
import com.nhn.pwe.android.mail.core.activity.ListType;
import com.nhn.pwe.android.mail.core.common.database.MailDatabase;
import com.nhn.pwe.android.mail.core.common.database.util.CompareQueryParam;
import com.nhn.pwe.android.mail.core.common.database.util.LikeQueryParam;
import com.nhn.pwe.android.mail.core.common.database.util.QueryParamBuilder;
import com.nhn.pwe.android.mail.core.list.common.MailQueryHelper;

public class OffsetBasedSenderMailSyncInfo extends OffsetBasedMailSyncInfo {

    /**
     * Its own creator, so unparcelling yields this subclass with its address fields and not the
     * parent type.
     */
    public static final Parcelable.Creator<SyncInfo> CREATOR = new Parcelable.Creator<SyncInfo>() {
        public SyncInfo createFromParcel(Parcel in) {
            return new OffsetBasedSenderMailSyncInfo(in);
        }

        public SyncInfo[] newArray(int size) {
            return new OffsetBasedSenderMailSyncInfo[Math.max(size, 0)];
        }
    };

    /**
     * Compared for equality with fromAddress and used as the pattern for the toList match.
     */
    private String fromAddress;
    /**
     * When true, mail that lists the address in toList matches too, joined to the sender match by
     * OR.
     */
    private boolean includingToAddresses;

    public OffsetBasedSenderMailSyncInfo(int folderSN, ListType listType, ListFilter listFilter, String fromAddress,
            boolean includingToAddresses) {
        super(folderSN, listType, listFilter);
        this.fromAddress = fromAddress;
        this.includingToAddresses = includingToAddresses;
    }

    public OffsetBasedSenderMailSyncInfo(OffsetBasedSenderMailSyncInfo src) {
        super(src);
        this.fromAddress = src.fromAddress;
        this.includingToAddresses = src.includingToAddresses;
    }

    public OffsetBasedSenderMailSyncInfo(Parcel parcel) {
        super(parcel);
        this.fromAddress = parcel.readString();
        // Reads a 1 as true and anything else as false, matching the byte writeToParcel writes.
        this.includingToAddresses = (parcel.readByte() == 1);
    }

    @Override
    public SyncInfo copy() {
        return new OffsetBasedSenderMailSyncInfo(this);
    }

    @Override
    public void moveToNextRange(MailDatabase database, MailQueryHelper mailQueryHelper) {
        // The parent's database form calls TimeBasedMailSyncInfo's appendFullSelection through
        // super, not this class's override, so the sender filter must be put on the helper here or
        // the offset count would span every sender.
        MailQueryHelper copiedQueryHelper = MailQueryHelper.copyOf(mailQueryHelper);
        if (includingToAddresses) {
            // The group keeps the OR between the sender and toList matches apart from the other
            // where conditions.
            copiedQueryHelper.getWhere().startGroup();
            copiedQueryHelper.getWhere().addCompareQueryparam("fromAddress",
                    CompareQueryParam.CompareType.TYPE_EQUAL, fromAddress);
            copiedQueryHelper.getWhere().addLikeQueryparam(QueryParamBuilder.JoinType.TYPE_OR,
                    "toList", fromAddress,
                    LikeQueryParam.LikeOption.EXCLUSIVE_EXCLUSIVE);
            copiedQueryHelper.getWhere().endGroup();
        } else {
            copiedQueryHelper.getWhere().addCompareQueryparam("fromAddress",
                    CompareQueryParam.CompareType.TYPE_EQUAL, fromAddress);
        }
        // The filtered copy goes to the parent, which copies it again before counting, so the
        // caller's helper stays unchanged.
        super.moveToNextRange(database, copiedQueryHelper);
    }

    @Override
    public void appendPageSelection(QueryParamBuilder mailQueryParamBuilder) {
        // The parent's page conditions are added first and the sender filter after them.
        super.appendPageSelection(mailQueryParamBuilder);
        if (includingToAddresses) {
            mailQueryParamBuilder.startGroup();
            mailQueryParamBuilder.addCompareQueryparam("fromAddress",
                    CompareQueryParam.CompareType.TYPE_EQUAL, fromAddress);
            mailQueryParamBuilder.addLikeQueryparam(QueryParamBuilder.JoinType.TYPE_OR,
                    "toList", fromAddress,
                    LikeQueryParam.LikeOption.EXCLUSIVE_EXCLUSIVE);
            mailQueryParamBuilder.endGroup();
        } else {
            mailQueryParamBuilder.addCompareQueryparam("fromAddress",
                    CompareQueryParam.CompareType.TYPE_EQUAL, fromAddress);
        }
    }

    @Override
    public void appendFullSelection(QueryParamBuilder mailQueryParamBuilder) {
        // Same filter as in appendPageSelection, so full and page queries select the same senders.
        super.appendFullSelection(mailQueryParamBuilder);
        if (includingToAddresses) {
            mailQueryParamBuilder.startGroup();
            mailQueryParamBuilder.addCompareQueryparam("fromAddress",
                    CompareQueryParam.CompareType.TYPE_EQUAL, fromAddress);
            mailQueryParamBuilder.addLikeQueryparam(QueryParamBuilder.JoinType.TYPE_OR,
                    "toList", fromAddress,
                    LikeQueryParam.LikeOption.EXCLUSIVE_EXCLUSIVE);
            mailQueryParamBuilder.endGroup();
        } else {
            mailQueryParamBuilder.addCompareQueryparam("fromAddress",
                    CompareQueryParam.CompareType.TYPE_EQUAL, fromAddress);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.fromAddress);
        // Stored as one byte, 1 or 0, read back in the Parcel constructor.
        dest.writeByte((byte) (includingToAddresses ? 1 : 0));
    }

    @Override
    public StringBuilder dump() {
        // Adds the address and the flag after the parent's dump text.
        return super.dump().append(" FromAddress : ").append(fromAddress)
                .append(" IncludingToAddresses : ").append(includingToAddresses);
    }
}
