/*
 * Drives the push path end to end against the test mail server. Sign-in yields a registration
 * intent, and deliver runs it through the app's push intent service so the token reaches both the
 * account and the server's device list. A mail is then sent to the user's own address, and a
 * receive intent built by push announces it. The test waits for the notification and for the local
 * inbox to hold the mail, checks the notification's title and text, and fires its content intent
 * to see which activity and mail it opens. PushTokenChangeTest reuses deliver.
 */
package com.nhn.works.android.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.nhn.npush.BaseIntentService;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.provider.store.MailServiceProvider;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Runs once for the class, before any test signs in, because every call below goes to this
     * server.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void registersDeviceAndANewMailPushSyncsAndNotifies() throws Exception {
        SignedInApp.signedIn();
        final Application app = RuntimeEnvironment.getApplication();

        // Sign-in registers with the push stand-in, whose token comes to the app's push service
        // and from there to the server's device registration.
        Intent registration = SignedInApp.waitForService(BaseIntentService.ACTION_REGISTRATION);
        // The token is read before delivery so that the account check and the server check below
        // compare against the same value.
        final String token = registration.getStringExtra(BaseIntentService.EXTRA_REGISTRATION_ID);
        deliver(registration);
        // Registration finishes asynchronously, so this polls until the stored push id equals the
        // token; only then is the device list queried.
        SignedInApp.waitFor(100, () -> token.equals(AccountServiceProvider.getAccountService().getAccount().getNPushId()));
        // The device list is matched as raw response text, so the token appearing anywhere in it
        // passes.
        assertTrue(SignedInApp.post("/json/app/getDeviceInfoList", "").contains(token));

        // A new mail reaches the server and its push reaches the app.
        SignedInApp.post("/json/write/send", "to=user@example.com&fromMe=1&subject=Pushed+news&body=Fresh");
        int mailSN = serverMailSN("Pushed news");
        // The content carries sender, subject and body on separate lines; the assertions below
        // expect the first line as the notification title and the second as its text.
        deliver(push("Sam User\nPushed news\nFresh", mailSN, "6"));

        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both conditions are polled together because the notification and the sync into the local
        // store can finish in either order; size() == 1 also demands exactly one notification.
        SignedInApp.waitFor(100, () -> shadowOf(manager).size() == 1 && inboxHas("Pushed news"));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Sam User", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Pushed news", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Its tap opens the app on that mail.
        notification.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MailMainActivity.class.getName(), open.getComponent().getClassName());
        // The SN is matched together with the following "&", so a longer SN that merely begins
        // with it does not pass: for SN 12, "read?uid=123&" would not contain "read?uid=12&".
        assertTrue(open.getDataString(), open.getDataString().contains("read?uid=" + mailSN + "&"));
    }

    /** Runs the intent in the app's push intent service, as the system would. */
    static void deliver(Intent intent) {
        // create() followed by startCommand(0, 1) gives the service the lifecycle the system
        // would, with start id 1; SignedInApp.idle then lets the work the service queued proceed
        // before the caller's checks.
        Robolectric.buildService(com.nhn.works.android.mail.NPushIntentService.class, intent).create().startCommand(0, 1);
        SignedInApp.idle(100);
    }

    /**
     * Builds the receive intent for the push library's service: the payload sits in a Bundle under
     * "gcm_bundle", with the mail SN as a string, and the intent explicitly targets the app's
     * NPushIntentService.
     */
    static Intent push(String content, int mailSN, String badge) {
        Bundle data = new Bundle();
        data.putString("content", content);
        data.putString("mailsn", String.valueOf(mailSN));
        data.putString("badge", badge);
        return new Intent(BaseIntentService.ACTION_RECEIVE)
                .setClassName(RuntimeEnvironment.getApplication(), com.nhn.works.android.mail.NPushIntentService.class.getName())
                .putExtra("gcm_bundle", data);
    }

    /**
     * Reads the locally stored list that the widget uses, not the server, and returns on the first
     * row whose subject matches; a null cursor counts as not found, and the finally closes the
     * cursor on both paths.
     */
    static boolean inboxHas(String subject) {
        Cursor cursor = MailServiceProvider.getWidgetService().getWidgetMailList();
        try {
            while (cursor != null && cursor.moveToNext()) {
                if (subject.equals(cursor.getString(cursor.getColumnIndex("subject")))) {
                    return true;
                }
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The SN that the server gave the inbox mail with this subject. */
    static int serverMailSN(String subject) throws Exception {
        // The preview of folder 0, page 1, is searched recursively, so its nesting is not assumed;
        // assertNotNull fails the test when the subject is absent.
        JsonElement found = find(JsonParser.parseString(SignedInApp.post("/json/list/preview", "folderSN=0&page=1")), subject);
        assertNotNull(found);
        return found.getAsJsonObject().get("mailSN").getAsInt();
    }

    /**
     * A depth-first search. An object matches when it has a primitive "subject" equal to the one
     * sought and also a "mailSN" member. Otherwise its member values are searched in order, and
     * then array elements, and the first hit is returned. For example, {"list":[{"subject":"Pushed
     * news","mailSN":42}]} yields the inner object, while primitives and nulls give null.
     */
    private static JsonElement find(JsonElement element, String subject) {
        if (element.isJsonObject()) {
            JsonElement s = element.getAsJsonObject().get("subject");
            if (s != null && s.isJsonPrimitive() && subject.equals(s.getAsString()) && element.getAsJsonObject().has("mailSN")) {
                return element;
            }
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                JsonElement r = find(e.getValue(), subject);
                if (r != null) {
                    return r;
                }
            }
        } else if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) {
                JsonElement r = find(e, subject);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
