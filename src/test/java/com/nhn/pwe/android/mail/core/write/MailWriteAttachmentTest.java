/*
 * Fills a new mail, attaches one file from each drawer source, sends it and compares the server's
 * copy with a map of file names to sizes. The storage file goes through Attach directly. The photo
 * needs DeviceMedia registered under the media authority, so the folder grid and the photo grid
 * each have one row to click. The drive file needs a package with the drive app's name installed,
 * so that its button starts a picker, whose result the test then feeds back by hand. The sizes
 * given when the files are made are the sizes expected on the server.
 */
package com.nhn.pwe.android.mail.core.write;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Attachments from the three sources of the write screen's drawer: a file from the file manager, a
 * photo picked in the gallery-folder and gallery pickers, and a file chosen in the drive app. Each
 * is uploaded on send and the sent mail on the server carries all three.
 */
@RunWith(RobolectricTestRunner.class)
public class MailWriteAttachmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void filesFromStorageGalleryAndDriveGoOutWithTheMail() {
        MailMainActivity activity = WriteScreen.open();
        WriteScreen.addRecipient(activity, "friend@example.org");
        WriteScreen.type(activity, "Trip pictures", "Attached.");

        Attach.pickFromStorage(activity, Attach.file("notes.txt", 1200));

        File photo = Attach.file("beach.jpg", 3400);
        // One photo in one folder, so each of the two grids below ends up with exactly one item.
        Robolectric.setupContentProvider(DeviceMedia.class, "media").add(photo, 42, "Camera");
        Attach.press(activity, R.id.attachFromGalleryButton);
        GridView folders = (GridView) activity.findViewById(R.id.galleryFolderPickerGridView);
        // The folder grid fills only after its query returns, so the test waits for its single
        // folder before clicking position 0.
        SignedInApp.waitFor(50, () -> folders.getAdapter().getCount() == 1);
        folders.performItemClick(null, 0, 0);
        SignedInApp.idle();
        GridView photos = (GridView) activity.findViewById(R.id.galleryPickerGridView);
        SignedInApp.waitFor(50, () -> photos.getAdapter() != null && photos.getAdapter().getCount() == 1);
        // Passes the item's own view rather than null, as the folder click did. The attach button
        // below then adds the selected photo to the mail.
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        SignedInApp.idle();
        activity.findViewById(R.id.galleryPickerAttachButton).performClick();
        SignedInApp.idle();

        PackageInfo drive = new PackageInfo();
        drive.packageName = activity.getString(R.string.worksdrive_packagename);
        // Installs a package under the drive app's name before pressing its button, which then
        // starts an activity for a result with a worksdrive: data URI.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(drive);
        Attach.press(activity, R.id.attachFromNDriveButton);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("worksdrive", request.intent.getData().getScheme());
        // The reply lists one file. Its orgresource query names /Documents/plan.pdf in
        // percent-encoded form and its size is the string 5600, so the expected map holds plan.pdf
        // at 5600.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("fileInfos", "{\"files\":[{\"fileUri\":\"worksdrive://file?orgresource=%2FDocuments%2Fplan.pdf&useridx=7\","
                        + "\"fileSize\":\"5600\",\"thumbUrl\":\"\"}]}")
                .putExtra("userIdc", "1"));
        SignedInApp.idle();

        Attach.send(activity);
        WriteScreen.waitUntilOnServer(WriteScreen.SENT, "Trip pictures");
        // Keys are file names and values the sizes given above: 1200 for the storage file, 3400
        // for the photo and 5600 for the drive file.
        Map<String, Long> expected = new HashMap<>();
        expected.put("notes.txt", 1200L);
        expected.put("beach.jpg", 3400L);
        expected.put("plan.pdf", 5600L);
        assertEquals(expected, Attach.onServer(WriteScreen.SENT, "Trip pictures"));
    }

    /** The device's media store: the photos and videos of the gallery, by folder (bucket). */
    public static class DeviceMedia extends QueryOnlyProvider {
        /**
         * In-memory database made in onCreate; it lives as long as this provider instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) gives a database held in memory, so every run starts with an empty
            // files table.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, media_type INTEGER,"
                    + " mime_type TEXT, title TEXT, bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER)");
            return true;
        }

        /**
         * Inserts one image row for the file and returns this, so that calls can be chained. The
         * size column comes from the file's length, and date_added is the modification time in
         * seconds, e.g. 5000 ms becomes 5.
         */
        DeviceMedia add(File file, int bucket, String folder) {
            ContentValues row = new ContentValues();
            row.put("_data", file.getPath());
            row.put("_size", file.length());
            row.put("media_type", 1);
            row.put("mime_type", "image/jpeg");
            row.put("title", file.getName());
            row.put("bucket_id", bucket);
            row.put("bucket_display_name", folder);
            row.put("date_added", file.lastModified() / 1000);
            db.insert("files", null, row);
            return this;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri is ignored: every query against this provider reads the files table, with
            // the caller's projection, selection, arguments and sort order applied as given.
            return db.query("files", projection, selection, args, null, null, sortOrder);
        }
    }
}
