package com.nhn.pwe.android.mail.core.write;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.works.android.mail.SignedInApp;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The attachment drawer of the write screen as the attachment tests use it: files on the device,
 * the drawer's source buttons, the file manager's answer, and the attachments of a mail on the server.
 */
final class Attach {

    private Attach() {
    }

    /** A file of this size on the device's storage (sparse: only its length is real). */
    static File file(String name, long size) {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.write(name.getBytes());
            out.setLength(size);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** Opens the attachment drawer with the clip button and presses one of its source buttons. */
    static void press(MailMainActivity activity, int sourceButton) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WriteScreen.fragment(activity).getView().findViewById(R.id.attachClip).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        WriteScreen.fragment(activity).getView().findViewById(sourceButton).performClick();
        SignedInApp.idle();
    }

    /** Picks the files (one, or several at once) in the file manager that the storage button opened. */
    static void pickFromStorage(MailMainActivity activity, File... files) {
        press(activity, R.id.attachFromStorageButton);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent result = new Intent();
        if (files.length == 1) {
            result.setData(Uri.fromFile(files[0]));
        } else {
            ClipData clip = ClipData.newRawUri(null, Uri.fromFile(files[0]));
            for (int i = 1; i < files.length; i++) {
                clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
            }
            result.setClipData(clip);
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        SignedInApp.idle();
    }

    /** Sends the mail; off Wi-Fi (the device is on mobile data) the app asks first, and the user goes on. */
    static void send(MailMainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.actionSend);
        SignedInApp.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.write_caution_addition_network_charge_popup), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInApp.idle();
    }

    /** The attachments (file name to size) of the mail with this subject in the folder on the server. */
    static Map<String, Long> onServer(int folderSN, String subject) {
        Map<String, Long> files = new HashMap<>();
        for (JsonElement mail : SignedInApp.serverMails(folderSN)) {
            if (subject.equals(mail.getAsJsonObject().get("subject").getAsString())) {
                for (JsonElement att : mail.getAsJsonObject().getAsJsonArray("attachInfo")) {
                    JsonObject a = att.getAsJsonObject();
                    files.put(a.get("filename").getAsString(), a.get("decodedContentSize").getAsLong());
                }
            }
        }
        return files;
    }
}
