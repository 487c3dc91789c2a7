/*
 * Identifies a mail by its serial number, thread ID and folder serial number. An instance can be
 * read from a database cursor row, copied, or passed between Android components as a Parcelable.
 * Equality and hashing depend on mailSN alone, so copies of one mail with different folders or
 * threads count as the same key in sets and maps. writeToParcel and the private Parcel constructor
 * must read and write the fields in the same order.
 */
package com.nhn.pwe.android.mail.core.list.mail.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class MailID implements Parcelable {
    private int mailSN;
    private String threadId;
    private int folderSN;

    public MailID(int mailSN, String threadId, int folderSN) {
            this.mailSN = mailSN;
            this.threadId = threadId;
            this.folderSN = folderSN;
    }

    public int getMailSN() {
            return mailSN;
    }

    public void setMailSN(int mailSN) {
            this.mailSN = mailSN;
    }

    public String getThreadId() {
            return threadId;
    }

    public int getFolderSN() {
            return folderSN;
    }

    public void setFolderSN(int folderSN) {
            this.folderSN = folderSN;
    }

    @Override
    public boolean equals(Object o) {
            // Only mailSN is compared, so MailID(5, "a", 1) equals MailID(5, "b", 2).
            return (this == o) || (o instanceof MailID && mailSN == ((MailID) o).mailSN);
    }

    @Override
    public int hashCode() {
            // Returning mailSN keeps hashCode consistent with equals, which also looks at mailSN
            // only.
            return mailSN;
    }

    @Override
    public String toString() {
            return "FolderSN : " + folderSN + " MailSN : " + mailSN;
    }

    /**
     * The cursor must already be positioned on a row that has the mailSN, threadId and folderSN
     * columns.
     */
    public static MailID ofCursor(Cursor cursor) {
            int mailSN = cursor.getInt(cursor.getColumnIndex("mailSN"));
            String threadId = cursor.getString(cursor.getColumnIndex("threadId"));
            int folderSN = cursor.getInt(cursor.getColumnIndex("folderSN"));

            return new MailID(mailSN, threadId, folderSN);
    }

    public static MailID ofMailID(MailID mailID) {
            // Copies the values field by field into a new instance, so later setMailSN or
            // setFolderSN calls on the copy do not affect the source.
            return new MailID(mailID.getMailSN(), mailID.getThreadId(), mailID.getFolderSN());
    }

              @Override
      public int describeContents() {
              return 0;
      }

      @Override
      public void writeToParcel(Parcel dest, int flags) {
              // The write order mailSN, threadId, folderSN must match the read order in the Parcel
              // constructor below, or the fields are restored into the wrong slots.
              dest.writeInt(this.mailSN);
              dest.writeString(this.threadId);
              dest.writeInt(this.folderSN);
      }

    private MailID(Parcel in) {
            this.mailSN = in.readInt();
            this.threadId = in.readString();
            this.folderSN = in.readInt();
    }

    public static final Parcelable.Creator<MailID> CREATOR = new Parcelable.Creator<MailID>() {
            public MailID createFromParcel(Parcel source) {
                    return new MailID(source);
            }

            public MailID[] newArray(int size) {
                    return new MailID[size];
            }
    };
    }
