/*
 * Turns an SQLiteOpenHelper into a MailDatabase, wrapping the opened SQLiteDatabase in
 * ConnectedMailDatabase. When the helper is null or opening throws, it logs the cause and returns
 * a DisconnectedMailDatabase, so both methods return a non-null object on every path and never
 * pass the exception on.
 */
package com.nhn.pwe.android.mail.core.common.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nhn.pwe.android.mail.core.common.utils.NLog;

public class MailDatabaseFactory {

    /**
     * 인자로 전달된 SQLiteOpenHelper인스턴스가 정상적일 경우 writable database를 사용하는 ConnectedMailDatabase 객체를 반환하고
     * null이거나 database를 얻지 못할 경우 DisconnectedMailDatabase 객체를 반환한다.
     */
    public static MailDatabase getWritableDatabase(SQLiteOpenHelper sqliteOpenHelper) {
        MailDatabase mailDb;
        if (sqliteOpenHelper == null) {
        	NLog.d("Database","getWritableDatabase return DisconnectedMailDatabase. sqliteOpenHelper is null.");
            mailDb = new DisconnectedMailDatabase();
        } else {
        	try{
        		// Opening may run the helper's create or upgrade callbacks, so schema errors or a
        		// full disk surface here as exceptions and take the disconnected branch.
        		SQLiteDatabase db = sqliteOpenHelper.getWritableDatabase();
        		mailDb = new ConnectedMailDatabase(db);	
        	}
        	catch (Exception e) {
        		NLog.d("Database","getWritableDatabase return DisconnectedMailDatabase. Exception : %1$s", e.getMessage());
        		e.printStackTrace();
        		mailDb = new DisconnectedMailDatabase();
			}
        }

        return mailDb;
    }

    /**
     * 인자로 전달된 SQLiteOpenHelper인스턴스가 정상적일 경우 readable database를 사용하는 ConnectedMailDatabase 객체를 반환하고
     * null이거나 database를 얻지 못할 경우 DisconnectedMailDatabase 객체를 반환한다.
     */
    public static MailDatabase getReadableDatabase(SQLiteOpenHelper sqliteOpenHelper) {
        MailDatabase mailDb;
        if (sqliteOpenHelper == null) {
        	NLog.d("Database","getReadableDatabase return DisconnectedMailDatabase. sqliteOpenHelper is null.");
            mailDb = new DisconnectedMailDatabase();
        } else {
        	try{
        		// Android returns the writable database here when it can be opened for writing,
        		// falling back to read-only otherwise, so failures occur in the same cases as the
        		// writable path.
        		SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        		mailDb = new ConnectedMailDatabase(db);	
        	}
        	catch (Exception e) {
        		NLog.d("Database","getReadableDatabase return DisconnectedMailDatabase. Exception : %1$s", e.getMessage());
        		e.printStackTrace();
        		mailDb = new DisconnectedMailDatabase();
			}
        } 

        return mailDb;
    }
}
