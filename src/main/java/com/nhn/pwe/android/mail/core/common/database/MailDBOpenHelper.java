/*
 * Opens the SQLite file named by storeKey through SQLiteOpenHelper and defines its schema: Folder,
 * Mail, Attachment, NDriveAttachment, AttachmentThumbnail and Sender tables, Mail indexes from
 * MailDBScheme, and two triggers that delete attachment rows along with their Mail row. A first
 * open runs onCreate, and a version change runs onUpgrade, which drops everything and recreates it
 * empty. Every open also attaches an in-memory database holding a SendingStatus table, whose
 * contents never reach disk. The static cloneDBScheme writes the same tables and triggers, without
 * the indexes, into any other database handed to it.
 */
package com.nhn.pwe.android.mail.core.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MailDBOpenHelper extends SQLiteOpenHelper {

    /**
     * getWritableDatabase opens or creates the file during construction, so onCreate, onUpgrade
     * and onOpen all run inside this constructor and any SQLite error surfaces from it; WAL lets
     * readers proceed while a write is in progress.
     */
    public MailDBOpenHelper(String storeKey, Context context) {
        // Any schema change must raise MailDBScheme.DB_VERSION. onUpgrade then drops every table,
        // so all locally stored mail is discarded and rebuilt empty.
        super(context, storeKey, null,
                MailDBScheme.DB_VERSION);  // 버전 변경 시 onUpgrade 에서 테이블 Drop 후 신규 생성함

        // DB WAL mode 설정
        getWritableDatabase().enableWriteAheadLogging();
    }

    /**
     * SQLiteOpenHelper calls this only when the file has no schema version yet, i.e. on first
     * open.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createDB(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both version numbers are ignored, so an upgrade of any size ends in the same empty
        // schema; the drop must come first because the CREATE statements have no IF NOT EXISTS and
        // would fail on existing tables.
        dropDB(db);
        createDB(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // The superclass runs first, then the in-memory database is attached.
        super.onOpen(db);
        // An in-memory database starts empty each time it is attached and vanishes when the
        // connection closes, so these ATTACH and CREATE statements never clash with a previous
        // open.
        db.execSQL("ATTACH \':memory:\' AS memdb");
        // Tables here are reached as memdb.SendingStatus, one row per mailSN; sendingRetryCount
        // defaults to 1 and sendingOperationType to 1, whereas the Mail table's
        // sendingOperationType defaults to 0.
        db.execSQL("CREATE TABLE memdb.SendingStatus(" +
                "mailSN INTEGER PRIMARY KEY, " +
                "sendingStatus INTEGER, " +
                "savedTime LONG DEFAULT 0, " +
                "sendingRetryCount INTEGER DEFAULT 1, " +
                "sendingPriority LONG DEFAULT 0, " +
                "sendingOperationType INTEGER DEFAULT 1" +
                ")");
    }

    /**
     * Mail has to exist before its indexes and the triggers attached to it, so the tables are
     * created first.
     */
    private void createDB(SQLiteDatabase db) {
        // folderSN is an INTEGER PRIMARY KEY and so aliases SQLite's rowid; inserting an existing
        // folderSN fails unless a conflict algorithm such as replace is used.
        db.execSQL("CREATE TABLE Folder(" +
                "folderSN INTEGER PRIMARY KEY, " +
                "parentFolderSN INTEGER, " +
                "hasChildFolder INTEGER, " +
                "folderType TEXT, " +
                "folderName TEXT, " +
                "unreadMailCount INTEGER DEFAULT 0, " +
                "totalMailCount INTEGER DEFAULT 0, " +
                "sortKey INTEGER default 0, " +
                "idomain INTEGER default 0, " +
                "folderDepth INTEGER default 0, " +
                "listType INTEGER default 0" +
                ")");

        // mailSN is also a rowid alias. SQLite has no LONG type, so LONG columns get NUMERIC
        // affinity and still store whole numbers as integers; threadFolderSN defaults to -1 while
        // the other numeric columns default to 0.
        db.execSQL("CREATE TABLE Mail(" +
                "mailSN INTEGER PRIMARY KEY," +
                "folderSN INTEGER default 0, " +
                "threadId TEXT, " +
                "threadFolderSN INTEGER default -1, " +
                "threadUnreadCount INTEGER default 0, " +
                "threadTotalCount INTEGER default 0, " +
                "fromAddress TEXT, " +
                "fromInfo TEXT, " +
                "toList TEXT, " +
                "ccList TEXT, " +
                "bccList TEXT, " +
                "replyTo TEXT, " +
                "subject TEXT, " +
                "preview TEXT, " +
                "htmlbody TEXT, " +
                "mimeSN TEXT, " +
                "messageId TEXT, " +
                "toKeywords TEXT, " +
                "bodyKeywords TEXT, " +
                "searchBody TEXT, " +
                "searchAll TEXT, " +
                "attachCount INTEGER DEFAULT 0, " +
                "attachTotalSize TEXT, " +
                "attachSimpleList TEXT, " +
                "status LONG DEFAULT 0, " +
                "priority INTEGER DEFAULT 0, " +
                "securityLevel TEXT, " +
                "size LONG DEFAULT 0, " +
                "toMe INTEGER DEFAULT 0, " +
                "receiverCount INTEGER DEFAULT 0, " +
                "readCount INTEGER DEFAULT 0, " +
                "totalStatus TEXT, " +
                "receivedTime LONG DEFAULT 0, " +
                "sentTime LONG DEFAULT 0, " +
                "firstLocatedTime LONG DEFAULT 0, " +
                "fullySynced INTEGER DEFAULT 0, " +
                "pendingStatus INTEGER DEFAULT 0, " +
                "sendingOperationType INTEGER DEFAULT 0, " +
                "retry INTEGER DEFAULT 0, " +
                "sendType TEXT, " +
                "fromVip INTEGER DEFAULT 0, " +
                "originalSN INTEGER DEFAULT 0, " +
                "temporary INTEGER DEFAULT 0, " +
                "searchNameCardKeyword TEXT, " +
                "hideImage INTEGER DEFAULT 0, " +
                "sendKey TEXT" +
                ")");

        // The composite key (mailSN, contentSN) lets one mail own many attachments, but a
        // contentSN appears only once per mail; contentSN is TEXT here but INTEGER in
        // NDriveAttachment.
        db.execSQL("CREATE TABLE Attachment(" +
                "mailSN INTEGER, " +
                "contentSN TEXT, " +
                "attachType INTEGER, " +
                "contentType TEXT, " +
                "contentSize LONG DEFAULT 0, " +
                "decodedContentSize LONG DEFAULT 0, " +
                "fileUri TEXT, " +
                "fileName TEXT, " +
                "storedPath TEXT, " +
                "deleted INTEGER, " +
                "contentOffset TEXT, " +
                "mimeSN TEXT, " +
                "folderSN INTEGER, " +
                "subject TEXT, " +
                "fromAddress TEXT, " +
                "PRIMARY KEY(mailSN, " +
                "contentSN)" +
                ")");

        // Keyed like Attachment, but the size columns have no default, so omitted values are
        // stored as NULL rather than 0.
        db.execSQL("CREATE TABLE NDriveAttachment(" +
                "mailSN INTEGER, " +
                "contentSN INTEGER, " +
                "attachType INTEGER, " +
                "contentType TEXT, " +
                "contentSize LONG, " +
                "decodedContentSize LONG, " +
                "fileUri TEXT, " +
                "fileName TEXT, " +
                "filePath TEXT, " +
                "thumbUrl TEXT, " +
                "useridx INTEGER, " +
                "ownerid TEXT, " +
                "owneridx INTEGER, " +
                "owneridcnum INTEGER, " +
                "shareno INTEGER, " +
                "subpath TEXT, " +
                "PRIMARY KEY(mailSN, " +
                "contentSN)" +
                ")");

        // Thumbnails are stored as BLOBs under the same key as Attachment, but neither trigger
        // below touches this table, so deleting a Mail row leaves its thumbnail rows in place.
        db.execSQL("CREATE TABLE AttachmentThumbnail(" +
                "mailSN INTEGER, " +
                "contentSN TEXT, " +
                "headerTypeThumbnail BLOB, " +
                "bodyTypeThumbnail BLOB, " +
                "PRIMARY KEY(mailSN, " +
                "contentSN)" +
                ")");

        // Holds one row per sender address per folder; the sender prefix keeps every column name
        // distinct from Mail's, so unqualified names in a join with Mail stay unambiguous.
        db.execSQL("CREATE TABLE Sender(" +
                "senderFolderSN INTEGER, " +
                "senderFromAddress TEXT, " +
                "senderFromInfo TEXT, " +
                "senderLastReceivedTime LONG, " +
                "senderImportantContactYn TEXT, " +
                "senderTotalMailCount INTEGER DEFAULT 0, " +
                "senderUnreadMailCount INTEGER DEFAULT 0, " +
                "PRIMARY KEY(senderFromAddress, " +
                "senderFolderSN)" +
                ")");

        // The index statements come from MailDBScheme.Mail, and dropDB reads that scheme's drop
        // list, so the two lists must stay in step.
        for (String indexCreateStatement : MailDBScheme.Mail.INDEX_CREATE_STATEMENTS) {
            db.execSQL(indexCreateStatement);
        }

        // Any delete on Mail, whatever issues it, removes the matching Attachment rows in the same
        // statement, so callers need not delete them separately.
        db.execSQL("CREATE TRIGGER " +
                "trigger_Attachment_after_delete_on_mail AFTER DELETE ON " +
                "Mail BEGIN " +
                " DELETE FROM Attachment" +
                " WHERE mailSN" +
                " = old.mailSN" +
                ";" +
                " END;");

        // Does the same for NDriveAttachment rows keyed by the deleted mailSN.
        db.execSQL("CREATE TRIGGER " +
                "trigger_NDriveAttachment_after_delete_on_mail AFTER DELETE ON " +
                "Mail BEGIN " +
                " DELETE FROM NDriveAttachment" +
                " WHERE mailSN" +
                " = old.mailSN" +
                ";" +
                " END;");
    }

    /**
     * Triggers and indexes go before their tables and the child tables before Mail and Folder; IF
     * EXISTS on each DROP written here lets it run even when some objects were never created.
     */
    private void dropDB(SQLiteDatabase db) {
        db.execSQL("DROP TRIGGER IF EXISTS trigger_Attachment_after_delete_on_mail");
        db.execSQL("DROP TRIGGER IF EXISTS trigger_NDriveAttachment_after_delete_on_mail");

        for (String indexDropStatement : MailDBScheme.Mail.INDEX_DROP_STATEMENTS) {
            db.execSQL(indexDropStatement);
        }

        // memdb.SendingStatus is not dropped here; it lives only in memory and is rebuilt by
        // onOpen.
        db.execSQL("DROP TABLE IF EXISTS Sender");

        db.execSQL("DROP TABLE IF EXISTS AttachmentThumbnail");

        db.execSQL("DROP TABLE IF EXISTS NDriveAttachment");

        db.execSQL("DROP TABLE IF EXISTS Attachment");

        db.execSQL("DROP TABLE IF EXISTS Mail");

        db.execSQL("DROP TABLE IF EXISTS Folder");
    }

    /**
     * Writes the same tables and triggers as createDB into the given database but creates none of
     * the Mail indexes and no memdb; the statements are copies, so any column change in createDB
     * must be repeated here by hand.
     */
    public static void cloneDBScheme(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Folder(" +
                "folderSN INTEGER PRIMARY KEY, " +
                "parentFolderSN INTEGER, " +
                "hasChildFolder INTEGER, " +
                "folderType TEXT, " +
                "folderName TEXT, " +
                "unreadMailCount INTEGER DEFAULT 0, " +
                "totalMailCount INTEGER DEFAULT 0, " +
                "sortKey INTEGER default 0, " +
                "idomain INTEGER default 0, " +
                "folderDepth INTEGER default 0, " +
                "listType INTEGER default 0" +
                ")");

        // Must match the Mail table in createDB column for column, defaults included, or the two
        // schemas drift apart.
        db.execSQL("CREATE TABLE Mail(" +
                "mailSN INTEGER PRIMARY KEY," +
                "folderSN INTEGER default 0, " +
                "threadId TEXT, " +
                "threadFolderSN INTEGER default -1, " +
                "threadUnreadCount INTEGER default 0, " +
                "threadTotalCount INTEGER default 0, " +
                "fromAddress TEXT, " +
                "fromInfo TEXT, " +
                "toList TEXT, " +
                "ccList TEXT, " +
                "bccList TEXT, " +
                "replyTo TEXT, " +
                "subject TEXT, " +
                "preview TEXT, " +
                "htmlbody TEXT, " +
                "mimeSN TEXT, " +
                "messageId TEXT, " +
                "toKeywords TEXT, " +
                "bodyKeywords TEXT, " +
                "searchBody TEXT, " +
                "searchAll TEXT, " +
                "attachCount INTEGER DEFAULT 0, " +
                "attachTotalSize TEXT, " +
                "attachSimpleList TEXT, " +
                "status LONG DEFAULT 0, " +
                "priority INTEGER DEFAULT 0, " +
                "securityLevel TEXT, " +
                "size LONG DEFAULT 0, " +
                "toMe INTEGER DEFAULT 0, " +
                "receiverCount INTEGER DEFAULT 0, " +
                "readCount INTEGER DEFAULT 0, " +
                "totalStatus TEXT, " +
                "receivedTime LONG DEFAULT 0, " +
                "sentTime LONG DEFAULT 0, " +
                "firstLocatedTime LONG DEFAULT 0, " +
                "fullySynced INTEGER DEFAULT 0, " +
                "pendingStatus INTEGER DEFAULT 0, " +
                "sendingOperationType INTEGER DEFAULT 0, " +
                "retry INTEGER DEFAULT 0, " +
                "sendType TEXT, " +
                "fromVip INTEGER DEFAULT 0, " +
                "originalSN INTEGER DEFAULT 0, " +
                "temporary INTEGER DEFAULT 0, " +
                "searchNameCardKeyword TEXT, " +
                "hideImage INTEGER DEFAULT 0, " +
                "sendKey TEXT" +
                ")");

        // Same composite key and columns as the Attachment table in createDB.
        db.execSQL("CREATE TABLE Attachment(" +
                "mailSN INTEGER, " +
                "contentSN TEXT, " +
                "attachType INTEGER, " +
                "contentType TEXT, " +
                "contentSize LONG DEFAULT 0, " +
                "decodedContentSize LONG DEFAULT 0, " +
                "fileUri TEXT, " +
                "fileName TEXT, " +
                "storedPath TEXT, " +
                "deleted INTEGER, " +
                "contentOffset TEXT, " +
                "mimeSN TEXT, " +
                "folderSN INTEGER, " +
                "subject TEXT, " +
                "fromAddress TEXT, " +
                "PRIMARY KEY(mailSN, " +
                "contentSN)" +
                ")");

        db.execSQL("CREATE TABLE NDriveAttachment(" +
                "mailSN INTEGER, " +
                "contentSN INTEGER, " +
                "attachType INTEGER, " +
                "contentType TEXT, " +
                "contentSize LONG, " +
                "decodedContentSize LONG, " +
                "fileUri TEXT, " +
                "fileName TEXT, " +
                "filePath TEXT, " +
                "thumbUrl TEXT, " +
                "useridx INTEGER, " +
                "ownerid TEXT, " +
                "owneridx INTEGER, " +
                "owneridcnum INTEGER, " +
                "shareno INTEGER, " +
                "subpath TEXT, " +
                "PRIMARY KEY(mailSN, " +
                "contentSN)" +
                ")");

        db.execSQL("CREATE TABLE AttachmentThumbnail(" +
                "mailSN INTEGER, " +
                "contentSN TEXT, " +
                "headerTypeThumbnail BLOB, " +
                "bodyTypeThumbnail BLOB, " +
                "PRIMARY KEY(mailSN, " +
                "contentSN)" +
                ")");

        db.execSQL("CREATE TABLE Sender(" +
                "senderFolderSN INTEGER, " +
                "senderFromAddress TEXT, " +
                "senderFromInfo TEXT, " +
                "senderLastReceivedTime LONG, " +
                "senderImportantContactYn TEXT, " +
                "senderTotalMailCount INTEGER DEFAULT 0, " +
                "senderUnreadMailCount INTEGER DEFAULT 0, " +
                "PRIMARY KEY(senderFromAddress, " +
                "senderFolderSN)" +
                ")");

        // The cloned database gets the same cascade, so deleting a Mail row there also clears its
        // Attachment rows and, through the next trigger, its NDriveAttachment rows.
        db.execSQL("CREATE TRIGGER " +
                "trigger_Attachment_after_delete_on_mail AFTER DELETE ON " +
                "Mail BEGIN " +
                " DELETE FROM Attachment" +
                " WHERE mailSN" +
                " = old.mailSN" +
                ";" +
                " END;");

        db.execSQL("CREATE TRIGGER " +
                "trigger_NDriveAttachment_after_delete_on_mail AFTER DELETE ON " +
                "Mail BEGIN " +
                " DELETE FROM NDriveAttachment" +
                " WHERE mailSN" +
                " = old.mailSN" +
                ";" +
                " END;");
    }
}
