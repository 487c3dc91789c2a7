package com.nhn.works.android.mail;

import com.nhn.pwe.android.mail.core.AppConfiguration;

import mailserver.MailServer;

/**
 * Starts the mail server replacement on a free port, once per test JVM (surefire forks one JVM per
 * test class), and points the app's base URLs at it through its system property.
 */
public final class TestMailServer {
    private static MailServer server;

    private TestMailServer() {
    }

    public static synchronized MailServer start() throws java.io.IOException {
        if (server == null) {
            server = MailServer.start(0);
            System.setProperty(AppConfiguration.MAIL_SERVER_URL_PROPERTY, "http://127.0.0.1:" + server.port());
        }
        return server;
    }
}
