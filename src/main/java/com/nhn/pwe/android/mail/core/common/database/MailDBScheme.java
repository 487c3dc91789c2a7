/*
 * Holds the SQLite schema for the mail store as string constants, with one nested interface per
 * table giving its column names, CREATE and DROP statements and the column lists (projections)
 * that queries pass to select. Several projections add an alias named _id, which Android's
 * CursorAdapter requires, or a computed SQL expression, so cursors carry derived columns that no
 * table stores. The statements depend on order: the Attachment and NDriveAttachment triggers name
 * the Mail table, so Mail must be created first. SendingStatus is created in a database attached
 * under the name memdb, so that database must be attached before its CREATE runs.
 */
package com.nhn.pwe.android.mail.core.common.database;

public interface MailDBScheme {
    public static final int DB_VERSION = 1056;

    /**
     * Used as the schema prefix in SendingStatus.ACCESSIBLE_TABLE_NAME, so that table is addressed
     * as memdb.SendingStatus in a separately attached database rather than in the main file.
     */
    public static final String MEMORY_DATABASE_NAME = "memdb";

    /**
     * One row per folder, keyed by folderSN as an INTEGER PRIMARY KEY (an alias of the rowid);
     * parentFolderSN, folderDepth and sortKey store the folder tree and its display order, and the
     * two mail counts start at 0 when no value is given on insert.
     */
    public interface Folder {
        static final String TABLE_NAME = "Folder";
        static final String COLUMN_FOLDER_SN = "folderSN";

        static final String COLUMN_IDOMAIN = "idomain";

        static final String COLUMN_PARENT_FOLDER_SN = "parentFolderSN";
        static final String COLUMN_HAS_CHILD_FOLDER = "hasChildFolder";
        static final String COLUMN_FOLDER_TYPE = "folderType";
        static final String COLUMN_FOLDER_NAME = "folderName";
        static final String COLUMN_UNREAD_MAIL_COUNT = "unreadMailCount";
        static final String COLUMN_TOTAL_MAIL_COUNT = "totalMailCount";

        static final String COLUMN_SORT_KEY = "sortKey";
        static final String COLUMN_FOLDER_DEPTH = "folderDepth";

        static final String COLUMN_LIST_TYPE = "listType";

        /**
         * Repeats folderSN under the alias _id, so a cursor from PROJECTION holds the same value
         * twice, once under each name, which satisfies Android cursor adapters that look up a
         * column called _id.
         */
        static final String VCOLUMN_ID = COLUMN_FOLDER_SN + " AS _id";

        /**
         * Selects every column that CREATE_STATEMENT defines plus the _id alias; column indexes in
         * a returned cursor follow this order, so code reading by index depends on it.
         */
        static final String[] PROJECTION = {
                COLUMN_FOLDER_SN,
                VCOLUMN_ID,
                COLUMN_PARENT_FOLDER_SN,
                COLUMN_HAS_CHILD_FOLDER,
                COLUMN_FOLDER_TYPE,
                COLUMN_FOLDER_NAME,
                COLUMN_UNREAD_MAIL_COUNT,
                COLUMN_TOTAL_MAIL_COUNT,
                COLUMN_SORT_KEY,
                COLUMN_IDOMAIN,
                COLUMN_FOLDER_DEPTH,
                COLUMN_LIST_TYPE
        };

        // @formatter:off
		static final String CREATE_STATEMENT = "CREATE TABLE "
			 + TABLE_NAME
			 + "("
			 + COLUMN_FOLDER_SN          	+ " INTEGER PRIMARY KEY, "
			 + COLUMN_PARENT_FOLDER_SN   	+ " INTEGER, "
			 + COLUMN_HAS_CHILD_FOLDER   	+ " INTEGER, "
			 + COLUMN_FOLDER_TYPE        	+ " TEXT, "
			 + COLUMN_FOLDER_NAME        	+ " TEXT, "
			 + COLUMN_UNREAD_MAIL_COUNT  	+ " INTEGER DEFAULT 0, "
			 + COLUMN_TOTAL_MAIL_COUNT   	+ " INTEGER DEFAULT 0, "
			 + COLUMN_SORT_KEY         	+ " INTEGER default 0, "
			 + COLUMN_IDOMAIN         	+ " INTEGER default 0, "
			 + COLUMN_FOLDER_DEPTH    		+ " INTEGER default 0, "
			 + COLUMN_LIST_TYPE       		+ " INTEGER default 0"
			 + ")";
		// @formatter:on

        static final String DROP_STATEMENT = "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * One summary row per sender per folder; the composite primary key (senderFromAddress,
     * senderFolderSN) lets the same address appear once in each folder, and a second plain insert
     * for the same pair fails with a constraint error.
     */
    public interface Sender {
        static final String TABLE_NAME = "Sender";
        static final String COLUMN_FOLDER_SN = "senderFolderSN";
        static final String COLUMN_FROM_ADDRESS = "senderFromAddress";
        static final String COLUMN_FROM_INFO = "senderFromInfo";
        /**
         * Declared with type LONG, which SQLite maps to NUMERIC affinity because the name contains
         * none of INT, CHAR, TEXT, BLOB, REAL, FLOA or DOUB; whole-number times are still stored
         * as integers.
         */
        static final String COLUMN_LAST_RECEIVED_TIME = "senderLastReceivedTime";
        static final String COLUMN_IMPORTANT_CONTACT_YN = "senderImportantContactYn";
        static final String COLUMN_TOTAL_COUNT = "senderTotalMailCount";
        static final String COLUMN_UNREAD_COUNT = "senderUnreadMailCount";

        static final String VCOLUMN_PRIORITY = "senderPriority";
        /**
         * Computes senderPriority in SQL instead of storing it: 1 only when the important-contact
         * flag is exactly 'Y' and the unread count is above 0, otherwise 0. For example 'Y' with 3
         * unread gives 1, 'Y' with 0 unread gives 0, and 'N' with 5 unread gives 0. A NULL flag
         * falls to the outer ELSE and a NULL unread count makes the inner test NULL, so both yield
         * 0.
         */
        static final String VCOLUMN_PRIORITY_PROJECTION = "CASE"
                + " WHEN " + COLUMN_IMPORTANT_CONTACT_YN + " = 'Y'"
                + " THEN CASE WHEN " + COLUMN_UNREAD_COUNT + " > 0 THEN 1 ELSE 0 END"
                + " ELSE 0 END AS " + VCOLUMN_PRIORITY;

        /**
         * Sender has a two-column text key and no single integer key, so the implicit rowid that
         * every ordinary SQLite table keeps is exposed as _id instead.
         */
        static final String VCOLUMN_ID = "rowid AS _id";

        /**
         * Ends with the CASE expression, so each cursor row carries senderPriority as its last
         * column and a query can sort on that alias.
         */
        static final String[] PROJECTION = {
                VCOLUMN_ID,
                COLUMN_FOLDER_SN,
                COLUMN_FROM_ADDRESS,
                COLUMN_FROM_INFO,
                COLUMN_LAST_RECEIVED_TIME,
                COLUMN_IMPORTANT_CONTACT_YN,
                COLUMN_TOTAL_COUNT,
                COLUMN_UNREAD_COUNT,
                VCOLUMN_PRIORITY_PROJECTION
        };

		// @formatter:off
		static final String CREATE_STATEMENT = "CREATE TABLE "
			 + TABLE_NAME
			 + "("
			 + COLUMN_FOLDER_SN                	+ " INTEGER, "
			 + COLUMN_FROM_ADDRESS             	+ " TEXT, "
			 + COLUMN_FROM_INFO                	+ " TEXT, "
			 + COLUMN_LAST_RECEIVED_TIME       	+ " LONG, "
			 + COLUMN_IMPORTANT_CONTACT_YN     	+ " TEXT, "
			 + COLUMN_TOTAL_COUNT				+ " INTEGER DEFAULT 0, "
			 + COLUMN_UNREAD_COUNT				+ " INTEGER DEFAULT 0, "
			 + "PRIMARY KEY(" + COLUMN_FROM_ADDRESS + ", " + COLUMN_FOLDER_SN + ")"
			 +")";
		// @formatter:on

        static final String DROP_STATEMENT = "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * One row per message, keyed by mailSN as INTEGER PRIMARY KEY; the table holds headers, body,
     * search text, thread counts and sync and sending state, and most numeric columns default to 0
     * while threadFolderSN defaults to -1.
     */
    public interface Mail {
        static final String TABLE_NAME = "Mail";

        static final String COLUMN_MAIL_SN = "mailSN";
        static final String COLUMN_FOLDER_SN = "folderSN";
        static final String COLUMN_THREAD_ID = "threadId";
        static final String COLUMN_THREAD_FOLDER_SN = "threadFolderSN";
        static final String COLUMN_THREAD_UNREAD_COUNT = "threadUnreadCount";
        static final String COLUMN_THREAD_TOTAL_COUNT = "threadTotalCount";
        static final String COLUMN_FROM_ADDRESS = "fromAddress";
        static final String COLUMN_FROM_INFO = "fromInfo";
        static final String COLUMN_TO_LIST = "toList";
        static final String COLUMN_CC_LIST = "ccList";
        static final String COLUMN_BCC_LIST = "bccList";
        static final String COLUMN_REPLY_TO = "replyTo";
        static final String COLUMN_SUBJECT = "subject";
        static final String COLUMN_PREVIEW = "preview";
        static final String COLUMN_BODY = "htmlbody";
        static final String COLUMN_MIME_SN = "mimeSN";
        static final String COLUMN_MESSAGE_ID = "messageId";
        static final String COLUMN_SEARCH_TO_KEYWORD = "toKeywords";
        static final String COLUMN_SEARCH_BODY_KEYWORD = "bodyKeywords";
        static final String COLUMN_SEARCH_BODY = "searchBody";
        static final String COLUMN_SEARCH_ALL_KEYWORD = "searchAll";
        static final String COLUMN_ATTACH_COUNT = "attachCount";
        static final String COLUMN_ATTACH_TOTAL_SIZE = "attachTotalSize";

        static final String COLUMN_ATTACH_SIMPLEINFO_LIST = "attachSimpleList";

        /**
         * Interface fields are implicitly public, static and final, so the explicit public here
         * behaves exactly like its neighbours.
         */
        public static final String COLUMN_HIDEIMAGE = "hideImage";

        static final String COLUMN_STATUS = "status";
        static final String COLUMN_PRIORITY = "priority";
        static final String COLUMN_SECURITY_LEVEL = "securityLevel";
        static final String COLUMN_MESSAGE_SIZE = "size";

        static final String COLUMN_TOME = "toMe";

        static final String COLUMN_RECEIVER_COUNT = "receiverCount";
        static final String COLUMN_READ_COUNT = "readCount";
        static final String COLUMN_TOTAL_READ_STATUS = "totalStatus";

        static final String COLUMN_RECEIVED_TIME = "receivedTime";
        static final String COLUMN_SENT_TIME = "sentTime";
        static final String COLUMN_FIRST_LOCATED_TIME = "firstLocatedTime";

        static final String COLUMN_FULLY_SYNCED = "fullySynced";
        static final String COLUMN_PENDING_STATUS = "pendingStatus";
        static final String COLUMN_SENDING_OP_TYPE = "sendingOperationType";

        static final String COLUMN_RETRY = "retry";

        static final String COLUMN_SENDTYPE = "sendType";
        static final String COLUMN_PENDING_ORIGINAL_MAILSN = "originalSN";

        static final String COLUMN_FROM_VIP = "fromVip";

        static final String COLUMN_TEMPORARY = "temporary";

        static final String COLUMN_SEARCH_NAMECARD_KEYWORD = "searchNameCardKeyword";

        static final String COLUMN_SEND_KEY = "sendKey";

        static final String VCOLUMN_SEARCH_TARGET = "virtualColumnSearchTarget";
        /**
         * Joins fromInfo, subject, preview and htmlbody with SQLite's || operator, each qualified
         * with the Mail table name so the expression stays unambiguous when other tables are
         * joined in. No separator is inserted, so a sender text ending "ab" and a subject starting
         * "cd" produce "abcd" and a term can match across the boundary. If any of the four is
         * NULL, || yields NULL for the whole value, so such a row has no search target at all.
         */
        static final String VCOLUMN_SEARCH_TARGET_EXP = "(" + Mail.TABLE_NAME + "."
                + Mail.COLUMN_FROM_INFO + " || " + Mail.TABLE_NAME
                + "." + Mail.COLUMN_SUBJECT + " || " + Mail.TABLE_NAME
                + "." + Mail.COLUMN_PREVIEW + " || " + Mail.TABLE_NAME
                + "." + Mail.COLUMN_BODY + ") AS " + VCOLUMN_SEARCH_TARGET;

        /**
         * Aliases mailSN as _id; the projections below list both, so cursors carry the key under
         * each name.
         */
        static final String VCOLUMN_ID = COLUMN_MAIL_SN + " AS _id";

        /**
         * IF NOT EXISTS makes this statement harmless to repeat on a database that already has the
         * index.
         */
        static final String IDX_RECEIVED_TIME_CREATE_STATEMENT = "CREATE INDEX IF NOT EXISTS "
                + "IDX_MAIL_RECEIVED_TIME ON " + TABLE_NAME + " ( " + COLUMN_RECEIVED_TIME + " )";
        static final String IDX_SENT_TIME_CREATE_STATEMENT = "CREATE INDEX IF NOT EXISTS "
                + "IDX_MAIL_SENT_TIME ON " + TABLE_NAME + " ( " + COLUMN_SENT_TIME + " )";
        /**
         * Unlike the two statements above it has no IF NOT EXISTS, so it raises an error when
         * IDX_FROM_ADDRESS already exists and may run only when the index is absent.
         */
        static final String IDX_FROM_ADDRESS_CREATE_STATEMENT = "CREATE INDEX IDX_FROM_ADDRESS ON " +
                TABLE_NAME + " ( " + COLUMN_FROM_ADDRESS + " )";

        /**
         * IF EXISTS lets each drop run on a database where the index was never created.
         */
        static final String IDX_RECEIVED_TIME_DROP_STATEMENT = "DROP INDEX IF EXISTS " + "IDX_MAIL_RECEIVED_TIME";
        static final String IDX_SENT_TIME_DROP_STATEMENT = "DROP INDEX IF EXISTS " + "IDX_MAIL_SENT_TIME";
        static final String IDX_FROM_ADDRESS_DROP_STATEMENT = "DROP INDEX IF EXISTS " + "IDX_FROM_ADDRESS";

        /**
         * Groups the three index creations so a caller can run them in a loop;
         * INDEX_DROP_STATEMENTS lists the same three indexes in the same order.
         */
        static final String[] INDEX_CREATE_STATEMENTS = {
                IDX_RECEIVED_TIME_CREATE_STATEMENT,
                IDX_SENT_TIME_CREATE_STATEMENT,
                IDX_FROM_ADDRESS_CREATE_STATEMENT
        };

        static final String[] INDEX_DROP_STATEMENTS = {
                IDX_RECEIVED_TIME_DROP_STATEMENT,
                IDX_SENT_TIME_DROP_STATEMENT,
                IDX_FROM_ADDRESS_DROP_STATEMENT
        };

		// @formatter:off
		static final String CREATE_STATEMENT = "CREATE TABLE "
			 + TABLE_NAME
			 + "("
			 + COLUMN_MAIL_SN               			+ " INTEGER PRIMARY KEY,"
			 + COLUMN_FOLDER_SN             			+ " INTEGER default 0, "
			 + COLUMN_THREAD_ID						+ " TEXT, "
			 + COLUMN_THREAD_FOLDER_SN				+ " INTEGER default -1, "
			 + COLUMN_THREAD_UNREAD_COUNT				+ " INTEGER default 0, "
			 + COLUMN_THREAD_TOTAL_COUNT				+ " INTEGER default 0, "
			 + COLUMN_FROM_ADDRESS              		+ " TEXT, "
			 + COLUMN_FROM_INFO              			+ " TEXT, "
			 + COLUMN_TO_LIST 						+ " TEXT, "
			 + COLUMN_CC_LIST 						+ " TEXT, "
			 + COLUMN_BCC_LIST 						+ " TEXT, "
			 + COLUMN_REPLY_TO						+ " TEXT, "
			 + COLUMN_SUBJECT 						+ " TEXT, "
			 + COLUMN_PREVIEW 						+ " TEXT, "
			 + COLUMN_BODY							+ " TEXT, "
			 + COLUMN_MIME_SN 						+ " TEXT, "
			 + COLUMN_MESSAGE_ID 						+ " TEXT, "
			 + COLUMN_SEARCH_TO_KEYWORD				+ " TEXT, "
			 + COLUMN_SEARCH_BODY_KEYWORD			+ " TEXT, "
			 + COLUMN_SEARCH_BODY 					+ " TEXT, "
			 + COLUMN_SEARCH_ALL_KEYWORD			+ " TEXT, "
			 + COLUMN_ATTACH_COUNT					+ " INTEGER DEFAULT 0, "
			 + COLUMN_ATTACH_TOTAL_SIZE				+ " TEXT, "
			 + COLUMN_ATTACH_SIMPLEINFO_LIST 			+ " TEXT, "
			 + COLUMN_STATUS							+ " LONG DEFAULT 0, "
			 + COLUMN_PRIORITY						+ " INTEGER DEFAULT 0, "
			 + COLUMN_SECURITY_LEVEL 					+ " TEXT, "
			 + COLUMN_MESSAGE_SIZE 					+ " LONG DEFAULT 0, "
			 + COLUMN_TOME							+ " INTEGER DEFAULT 0, "
			 + COLUMN_RECEIVER_COUNT					+ " INTEGER DEFAULT 0, "
			 + COLUMN_READ_COUNT						+ " INTEGER DEFAULT 0, "
			 + COLUMN_TOTAL_READ_STATUS				+ " TEXT, "
			 + COLUMN_RECEIVED_TIME 					+ " LONG DEFAULT 0, "
			 + COLUMN_SENT_TIME 						+ " LONG DEFAULT 0, "
			 + COLUMN_FIRST_LOCATED_TIME				+ " LONG DEFAULT 0, "
			 + COLUMN_FULLY_SYNCED					+ " INTEGER DEFAULT 0, "
			 + COLUMN_PENDING_STATUS 					+ " INTEGER DEFAULT 0, "
			 + COLUMN_SENDING_OP_TYPE                   + " INTEGER DEFAULT 0, "
			 + COLUMN_RETRY							+ " INTEGER DEFAULT 0, "
			 + COLUMN_SENDTYPE                          + " TEXT, "
			 + COLUMN_FROM_VIP                          + " INTEGER DEFAULT 0, "
			 + COLUMN_PENDING_ORIGINAL_MAILSN			+ " INTEGER DEFAULT 0, "
			 + COLUMN_TEMPORARY                         + " INTEGER DEFAULT 0, "
             + COLUMN_SEARCH_NAMECARD_KEYWORD           + " TEXT, "
			 + COLUMN_HIDEIMAGE                         + " INTEGER DEFAULT 0, "
			 + COLUMN_SEND_KEY                          + " TEXT"
			 + ")";
		// @formatter:on

        static final String DROP_STATEMENT = "DROP TABLE IF EXISTS " + TABLE_NAME;

        /**
         * Column list without cc, bcc, htmlbody, messageId, fromAddress or the search text
         * columns, so rows stay small; it does include searchNameCardKeyword, which the
         * conversation and extension projections leave out.
         */
        static final String[] PROJECTION_BASIC_DATA = {
                Mail.COLUMN_MAIL_SN,
                Mail.VCOLUMN_ID,
                Mail.COLUMN_FOLDER_SN,
                Mail.COLUMN_THREAD_ID,
                Mail.COLUMN_THREAD_FOLDER_SN,
                Mail.COLUMN_THREAD_UNREAD_COUNT,
                Mail.COLUMN_THREAD_TOTAL_COUNT,
                Mail.COLUMN_FROM_INFO,
                Mail.COLUMN_TO_LIST,
                Mail.COLUMN_REPLY_TO,
                Mail.COLUMN_SUBJECT,
                Mail.COLUMN_PREVIEW,
                Mail.COLUMN_MIME_SN,
                Mail.COLUMN_ATTACH_COUNT,
                Mail.COLUMN_ATTACH_SIMPLEINFO_LIST,
                Mail.COLUMN_STATUS,
                Mail.COLUMN_PRIORITY,
                Mail.COLUMN_SECURITY_LEVEL,
                Mail.COLUMN_TOME,
                Mail.COLUMN_RECEIVED_TIME,
                Mail.COLUMN_SENT_TIME,
                Mail.COLUMN_FIRST_LOCATED_TIME,
                Mail.COLUMN_FULLY_SYNCED,
                Mail.COLUMN_PENDING_STATUS,
                Mail.COLUMN_SENDING_OP_TYPE,
                Mail.COLUMN_RETRY,
                Mail.COLUMN_SENDTYPE,
                Mail.COLUMN_READ_COUNT,
                Mail.COLUMN_TOTAL_READ_STATUS,
                Mail.COLUMN_RECEIVER_COUNT,
                Mail.COLUMN_FROM_VIP,
                Mail.COLUMN_PENDING_ORIGINAL_MAILSN,
                Mail.COLUMN_SEARCH_NAMECARD_KEYWORD
        };

        /**
         * Ends with the aggregate MAX(mailSN); with a GROUP BY on the thread, SQLite takes the
         * plain columns from the row holding that maximum. For a thread with mailSN 10, 12 and 15
         * the result is one row whose columns come from mail 15. Without a GROUP BY the aggregate
         * collapses the whole result into a single row.
         */
        static final String[] PROJECTION_CONVERSATION_GROUP_DATA = {
                Mail.COLUMN_MAIL_SN,
                Mail.VCOLUMN_ID,
                Mail.COLUMN_FOLDER_SN,
                Mail.COLUMN_THREAD_ID,
                Mail.COLUMN_THREAD_FOLDER_SN,
                Mail.COLUMN_THREAD_UNREAD_COUNT,
                Mail.COLUMN_THREAD_TOTAL_COUNT,
                Mail.COLUMN_FROM_INFO,
                Mail.COLUMN_TO_LIST,
                Mail.COLUMN_REPLY_TO,
                Mail.COLUMN_SUBJECT,
                Mail.COLUMN_PREVIEW,
                Mail.COLUMN_MIME_SN,
                Mail.COLUMN_ATTACH_COUNT,
                Mail.COLUMN_ATTACH_SIMPLEINFO_LIST,
                Mail.COLUMN_STATUS,
                Mail.COLUMN_PRIORITY,
                Mail.COLUMN_SECURITY_LEVEL,
                Mail.COLUMN_TOME,
                Mail.COLUMN_RECEIVED_TIME,
                Mail.COLUMN_SENT_TIME,
                Mail.COLUMN_FIRST_LOCATED_TIME,
                Mail.COLUMN_FULLY_SYNCED,
                Mail.COLUMN_PENDING_STATUS,
                Mail.COLUMN_SENDING_OP_TYPE,
                Mail.COLUMN_RETRY,
                Mail.COLUMN_SENDTYPE,
                Mail.COLUMN_READ_COUNT,
                Mail.COLUMN_TOTAL_READ_STATUS,
                Mail.COLUMN_RECEIVER_COUNT,
                Mail.COLUMN_PENDING_ORIGINAL_MAILSN,
                Mail.COLUMN_FROM_VIP,
                "MAX(" + Mail.COLUMN_MAIL_SN + ")"
        };

        /**
         * Basic columns plus ccList, bccList, htmlbody, messageId, hideImage and sendKey, so one
         * query returns everything needed to show or resend a single message; the body text makes
         * these rows the largest of all the projections.
         */
        static final String[] PROJECTION_EXTENSION_DATA = {
                Mail.COLUMN_MAIL_SN,
                Mail.VCOLUMN_ID,
                Mail.COLUMN_FOLDER_SN,
                Mail.COLUMN_THREAD_ID,
                Mail.COLUMN_THREAD_FOLDER_SN,
                Mail.COLUMN_THREAD_UNREAD_COUNT,
                Mail.COLUMN_THREAD_TOTAL_COUNT,
                Mail.COLUMN_FROM_INFO,
                Mail.COLUMN_TO_LIST,
                Mail.COLUMN_REPLY_TO,
                Mail.COLUMN_SUBJECT,
                Mail.COLUMN_PREVIEW,
                Mail.COLUMN_MIME_SN,
                Mail.COLUMN_ATTACH_COUNT,
                Mail.COLUMN_ATTACH_SIMPLEINFO_LIST,
                Mail.COLUMN_STATUS,
                Mail.COLUMN_PRIORITY,
                Mail.COLUMN_SECURITY_LEVEL,
                Mail.COLUMN_TOME,
                Mail.COLUMN_RECEIVED_TIME,
                Mail.COLUMN_SENT_TIME,
                Mail.COLUMN_FIRST_LOCATED_TIME,
                Mail.COLUMN_FULLY_SYNCED,
                Mail.COLUMN_PENDING_STATUS,
                Mail.COLUMN_SENDING_OP_TYPE,
                Mail.COLUMN_RETRY,
                Mail.COLUMN_SENDTYPE,
                Mail.COLUMN_READ_COUNT,
                Mail.COLUMN_TOTAL_READ_STATUS,
                Mail.COLUMN_RECEIVER_COUNT,
                Mail.COLUMN_FROM_VIP,
                Mail.COLUMN_PENDING_ORIGINAL_MAILSN,
                Mail.COLUMN_CC_LIST,
                Mail.COLUMN_BCC_LIST,
                Mail.COLUMN_BODY,
                Mail.COLUMN_MESSAGE_ID,
                Mail.COLUMN_HIDEIMAGE,
                Mail.COLUMN_SEND_KEY
        };

        /**
         * Drops threadFolderSN, adds the four stored search columns and appends
         * VCOLUMN_SEARCH_TARGET_EXP, so each row also carries the concatenated sender, subject,
         * preview and body text as virtualColumnSearchTarget.
         */
        static final String[] PROJECTION_SEARCH_DATA = {
                Mail.COLUMN_MAIL_SN,
                Mail.VCOLUMN_ID,
                Mail.COLUMN_FOLDER_SN,
                Mail.COLUMN_THREAD_ID,
                Mail.COLUMN_THREAD_UNREAD_COUNT,
                Mail.COLUMN_THREAD_TOTAL_COUNT,
                Mail.COLUMN_FROM_INFO,
                Mail.COLUMN_TO_LIST,
                Mail.COLUMN_REPLY_TO,
                Mail.COLUMN_SUBJECT,
                Mail.COLUMN_PREVIEW,
                Mail.COLUMN_MIME_SN,
                Mail.COLUMN_SEARCH_TO_KEYWORD,
                Mail.COLUMN_SEARCH_BODY_KEYWORD,
                Mail.COLUMN_SEARCH_BODY,
                Mail.COLUMN_SEARCH_ALL_KEYWORD,
                Mail.COLUMN_ATTACH_COUNT,
                Mail.COLUMN_ATTACH_SIMPLEINFO_LIST,
                Mail.COLUMN_STATUS,
                Mail.COLUMN_PRIORITY,
                Mail.COLUMN_SECURITY_LEVEL,
                Mail.COLUMN_TOME,
                Mail.COLUMN_RECEIVED_TIME,
                Mail.COLUMN_SENT_TIME,
                Mail.COLUMN_FIRST_LOCATED_TIME,
                Mail.COLUMN_FULLY_SYNCED,
                Mail.COLUMN_PENDING_STATUS,
                Mail.COLUMN_SENDING_OP_TYPE,
                Mail.COLUMN_RETRY,
                Mail.COLUMN_SENDTYPE,
                Mail.COLUMN_READ_COUNT,
                Mail.COLUMN_TOTAL_READ_STATUS,
                Mail.COLUMN_RECEIVER_COUNT,
                Mail.COLUMN_FROM_VIP,
                Mail.COLUMN_PENDING_ORIGINAL_MAILSN,
                Mail.VCOLUMN_SEARCH_TARGET_EXP
        };

        /**
         * Only the key, its _id alias, threadId and folderSN, for queries that locate messages
         * without reading any content.
         */
        static final String[] PROJECTION_MAILID_DATA = {Mail.COLUMN_MAIL_SN, Mail.VCOLUMN_ID, Mail.COLUMN_THREAD_ID, Mail.COLUMN_FOLDER_SN};
    }

    /**
     * One row per attachment of a message, keyed by (mailSN, contentSN) with contentSN stored as
     * TEXT; folderSN, subject and fromAddress repeat values also present in Mail, so attachment
     * rows can be filtered and shown without a join.
     */
    public interface Attachment {
        static final String TABLE_NAME = "Attachment";

        static final String COLUMN_ATTACH_TYPE = "attachType";
        static final String COLUMN_MAIL_SN = "mailSN";
        static final String COLUMN_CONTENT_SN = "contentSN";
        static final String COLUMN_CONTENT_TYPE = "contentType";
        static final String COLUMN_CONTENT_SIZE = "contentSize";
        static final String COLUMN_DECODED_CONTENT_SIZE = "decodedContentSize";
        static final String COLUMN_FILE_URI = "fileUri";
        static final String COLUMN_FILE_NAME = "fileName";
        static final String COLUMN_STORED_PATH = "storedPath";
        static final String COLUMN_DELETED = "deleted";
        static final String COLUMN_CONTENT_OFFSET = "contentOffset";
        static final String COLUMN_MIME_SN = "mimeSN";

        static final String COLUMN_FOLDER_SN = "folderSN";
        static final String COLUMN_SUBJECT = "subject";
        static final String COLUMN_FROM = "fromAddress";

        static final String VCOLUMN_FIRST_ATTACH = "firstAttach";

		static final String CREATE_STATEMENT = "CREATE TABLE "
			 + TABLE_NAME + "("
			 + COLUMN_MAIL_SN + " INTEGER, "
			 + COLUMN_CONTENT_SN + " TEXT, "
			 + COLUMN_ATTACH_TYPE + " INTEGER, "
			 + COLUMN_CONTENT_TYPE + " TEXT, "
			 + COLUMN_CONTENT_SIZE + " LONG DEFAULT 0, "
			 + COLUMN_DECODED_CONTENT_SIZE + " LONG DEFAULT 0, "
			 + COLUMN_FILE_URI + " TEXT, "
			 + COLUMN_FILE_NAME + " TEXT, "
			 + COLUMN_STORED_PATH + " TEXT, "
			 + COLUMN_DELETED + " INTEGER, "
			 + COLUMN_CONTENT_OFFSET + " TEXT, "
			 + COLUMN_MIME_SN + " TEXT, "
			 + COLUMN_FOLDER_SN + " INTEGER, "
			 + COLUMN_SUBJECT + " TEXT, "
			 + COLUMN_FROM + " TEXT"
			 + ", PRIMARY KEY(" + COLUMN_MAIL_SN + ", " + COLUMN_CONTENT_SN + ")"
			 + ")";

		/**
		 * After each delete on Mail, removes every attachment row whose mailSN equals the deleted
		 * row's key (old.mailSN). It must be created after the Mail table exists, and it only
		 * deletes rows, leaving any file at storedPath on disk.
		 */
		static final String CREATE_DELETE_TRIGGER_STATEMENT = "CREATE TRIGGER "
			 + "trigger_Attachment_after_delete_on_mail"
			 + " AFTER DELETE ON " + Mail.TABLE_NAME
			 + " BEGIN"
			 + "  DELETE FROM " + TABLE_NAME
			 + " WHERE " + COLUMN_MAIL_SN + " = old." + Mail.COLUMN_MAIL_SN + ";"
			 + " END;";

        /**
         * The same literal is written out in CREATE_DELETE_TRIGGER_STATEMENT and
         * DROP_DELETE_TRIGGER_STATEMENT rather than taken from this constant, so a rename has to
         * change all three.
         */
        static final String DELETE_TRIGGER_NAME = "trigger_Attachment_after_delete_on_mail";


        static final String DROP_STATEMENT = "DROP TABLE IF EXISTS " + TABLE_NAME;
        static final String DROP_DELETE_TRIGGER_STATEMENT = "DROP TRIGGER IF EXISTS "
                + "trigger_Attachment_after_delete_on_mail";

        static final String[] PROJECTION = {
                COLUMN_ATTACH_TYPE,
                COLUMN_MAIL_SN,
                COLUMN_CONTENT_SN,
                COLUMN_CONTENT_TYPE,
                COLUMN_CONTENT_SIZE,
                COLUMN_DECODED_CONTENT_SIZE,
                COLUMN_FILE_URI,
                COLUMN_FILE_NAME,
                COLUMN_STORED_PATH,
                COLUMN_DELETED,
                COLUMN_CONTENT_OFFSET,
                COLUMN_MIME_SN,
                COLUMN_FOLDER_SN,
                COLUMN_SUBJECT,
                COLUMN_FROM
        };
    }

    /**
     * Thumbnail images stored as BLOBs under the same (mailSN, contentSN) key as Attachment; each
     * projection below picks exactly one of the two image columns, so a query loads only the kind
     * it needs.
     */
    public interface AttachmentThumbnail {
        static final String TABLE_NAME = "AttachmentThumbnail";

        static final String COLUMN_MAIL_SN = "mailSN";
        static final String COLUMN_CONTENT_SN = "contentSN";
        static final String COLUMN_HEADER_TYPE_THUMBNAIL = "headerTypeThumbnail";
        static final String COLUMN_BODY_TYPE_THUMBNAIL = "bodyTypeThumbnail";

        static final String CREATE_STATEMENT = "CREATE TABLE "
                + TABLE_NAME + "("
                + COLUMN_MAIL_SN + " INTEGER, "
                + COLUMN_CONTENT_SN + " TEXT, "
                + COLUMN_HEADER_TYPE_THUMBNAIL + " BLOB, "
                + COLUMN_BODY_TYPE_THUMBNAIL + " BLOB, "
                + "PRIMARY KEY(" + COLUMN_MAIL_SN + ", " + COLUMN_CONTENT_SN + ")"
                + ")";

        static final String DROP_STATEMENT = "DROP TABLE IF EXISTS " + TABLE_NAME;

        static final String[] PROJECTION_HEADER_TYPE = {
                COLUMN_MAIL_SN,
                COLUMN_CONTENT_SN,
                COLUMN_HEADER_TYPE_THUMBNAIL
        };

        static final String[] PROJECTION_BODY_TYPE = {
                COLUMN_MAIL_SN,
                COLUMN_CONTENT_SN,
                COLUMN_BODY_TYPE_THUMBNAIL
        };
    }

    /**
     * Same (mailSN, contentSN) key as Attachment, but contentSN is declared INTEGER here, so the
     * same value is stored with different affinity in the two tables; the owner, share and subpath
     * columns hold the extra fields for these remote files.
     */
    public interface NDriveAttachment {
        static final String TABLE_NAME = "NDriveAttachment";

        static final String COLUMN_ATTACH_TYPE = "attachType";

        static final String COLUMN_MAIL_SN = "mailSN";
        static final String COLUMN_CONTENT_SN = "contentSN";
        static final String COLUMN_CONTENT_TYPE = "contentType";
        static final String COLUMN_CONTENT_SIZE = "contentSize";
        static final String COLUMN_DECODED_CONTENT_SIZE = "decodedContentSize";
        static final String COLUMN_FILE_URI = "fileUri";
        static final String COLUMN_FILE_NAME = "fileName";
        static final String COLUMN_FILE_PATH = "filePath";
        static final String COLUMN_THUMB_URL = "thumbUrl";

        static final String COLUMN_USER_IDX = "useridx";
        static final String COLUMN_OWNER_ID = "ownerid";
        static final String COLUMN_OWNER_IDX = "owneridx";
        static final String COLUMN_OWNER_IDC_NUM = "owneridcnum";
        static final String COLUMN_SHARE_NO = "shareno";
        static final String COLUMN_SUBPATH = "subpath";

        static final String CREATE_STATEMENT = "CREATE TABLE "
                + TABLE_NAME + "("
                + COLUMN_MAIL_SN + " INTEGER, "
                + COLUMN_CONTENT_SN + " INTEGER, "
                + COLUMN_ATTACH_TYPE + " INTEGER, "
                + COLUMN_CONTENT_TYPE + " TEXT, "
                + COLUMN_CONTENT_SIZE + " LONG, "
                + COLUMN_DECODED_CONTENT_SIZE + " LONG, "
                + COLUMN_FILE_URI + " TEXT, "
                + COLUMN_FILE_NAME + " TEXT, "
                + COLUMN_FILE_PATH + " TEXT, "
                + COLUMN_THUMB_URL + " TEXT, "
                + COLUMN_USER_IDX + " INTEGER, "
                + COLUMN_OWNER_ID + " TEXT, "
                + COLUMN_OWNER_IDX + " INTEGER, "
                + COLUMN_OWNER_IDC_NUM + " INTEGER, "
                + COLUMN_SHARE_NO + " INTEGER, "
                + COLUMN_SUBPATH + " TEXT"
                + ", PRIMARY KEY(" + COLUMN_MAIL_SN
                + ", " + COLUMN_CONTENT_SN + ")"
                + ")";

        /**
         * Like the Attachment trigger, deletes every row of this table whose mailSN matches a
         * deleted Mail row, and requires the Mail table to exist when it is created.
         */
        static final String CREATE_DELETE_TRIGGER_STATEMENT = "CREATE TRIGGER "
                + "trigger_NDriveAttachment_after_delete_on_mail"
                + " AFTER DELETE ON " + Mail.TABLE_NAME
                + " BEGIN"
                + "  DELETE FROM " + TABLE_NAME
                + " WHERE " + COLUMN_MAIL_SN + " = old." + Mail.COLUMN_MAIL_SN + ";"
                + " END;";

        static final String DELETE_TRIGGER_NAME = "trigger_NDriveAttachment_after_delete_on_mail";


        static final String DROP_STATEMENT = "DROP TABLE IF EXISTS " + TABLE_NAME;
        /**
         * Built from DELETE_TRIGGER_NAME, while the create statement repeats the literal, so both
         * must stay equal for the drop to find the trigger.
         */
        static final String DROP_DELETE_TRIGGER_STATEMENT = "DROP TRIGGER IF EXISTS "
                + DELETE_TRIGGER_NAME;

        static final String[] PROJECTION = {
                COLUMN_ATTACH_TYPE,
                COLUMN_MAIL_SN,
                COLUMN_CONTENT_SN,
                COLUMN_CONTENT_TYPE,
                COLUMN_CONTENT_SIZE,
                COLUMN_DECODED_CONTENT_SIZE,
                COLUMN_FILE_URI,
                COLUMN_FILE_NAME,
                COLUMN_FILE_PATH,
                COLUMN_THUMB_URL,
                COLUMN_USER_IDX,
                COLUMN_OWNER_ID,
                COLUMN_OWNER_IDX,
                COLUMN_OWNER_IDC_NUM,
                COLUMN_SHARE_NO,
                COLUMN_SUBPATH
        };
    }

    /**
     * Per-message sending state kept in the database attached as memdb; mailSN and
     * sendingOperationType reuse Mail's column names, so a join with Mail must qualify both of
     * them.
     */
    public interface SendingStatus {
        static final String TABLE_NAME = "SendingStatus";
        /**
         * Every statement that touches this table must use this qualified name, because an
         * unqualified name resolves to a table in the main database first.
         */
        static final String ACCESSIBLE_TABLE_NAME = MEMORY_DATABASE_NAME + "." + TABLE_NAME;
        static final String COLUMN_MAIL_SN = Mail.COLUMN_MAIL_SN;
        static final String COLUMN_SENDING_STATUS = "sendingStatus";
        static final String COLUMN_SAVED_TIME = "savedTime";
        static final String COLUMN_SENDING_RETRY_COUNT = "sendingRetryCount";
        static final String COLUMN_SENDING_PRIORITY = "sendingPriority";
        static final String COLUMN_SENDING_OP_TYPE = Mail.COLUMN_SENDING_OP_TYPE;

        static final String[] PROJECTION = {
                COLUMN_MAIL_SN,
                COLUMN_SENDING_STATUS,
                COLUMN_SAVED_TIME,
                COLUMN_SENDING_RETRY_COUNT,
                COLUMN_SENDING_PRIORITY,
                COLUMN_SENDING_OP_TYPE
        };

		/**
		 * Fails with an unknown-database error unless memdb is attached beforehand; a row inserted
		 * without explicit values starts with retry count 1, operation type 1, and saved time and
		 * priority 0.
		 */
		static final String CREATE_STATEMENT = "CREATE TABLE "
			 + ACCESSIBLE_TABLE_NAME
			 + "("
			 + COLUMN_MAIL_SN + " INTEGER PRIMARY KEY, "
             + COLUMN_SENDING_STATUS + " INTEGER, "
             + COLUMN_SAVED_TIME + " LONG DEFAULT 0, "
             + COLUMN_SENDING_RETRY_COUNT + " INTEGER DEFAULT 1, "
             + COLUMN_SENDING_PRIORITY + " LONG DEFAULT 0, "
			 + COLUMN_SENDING_OP_TYPE + " INTEGER DEFAULT 1"
			 + ")";

        static final String DROP_STATEMENT = "DROP TABLE IF EXISTS " + TABLE_NAME;
    }
}
