/*
 * Stand-in for the mail server (a small working replacement): writing mail. Write info with an
 * attachment session, attachment upload and delete, send, draft save, and big-file upload with
 * the download link that the sent mail carries (MailWriteRemoteStoreInterface,
 * MailWriteBigFileRemoteStoreInterface, MailWriteBigFileServerInfoRemoteStoreInterface).
 */
package mailserver;

import mailserver.MailServer.Handler;
import mailserver.MailServer.Raw;
import mailserver.MailServer.Req;
import mailserver.Store.Att;
import mailserver.Store.Mail;
import mailserver.Store.Upload;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class WriteHandlers {

    /** The ErrorCode of a send refused because the account reached its sends of the day. */
    private static final int SEND_COUNT_OVER_OF_DAY = -240;

    static void register(Map<String, Handler> routes, Store s) {
        routes.put("/json/write", q -> writeInfo(s, q));
        routes.put("/json/write/send", q -> send(s, q, false));
        routes.put("/json/write/save", q -> send(s, q, true));
        routes.put("/json/write/file/uploadByXHR", q -> upload(s, q));
        routes.put("/json/write/file/delete", q -> deleteUpload(s, q));
        // The big-file server given to the app is this same host, so big-file uploads come back to
        // this stub rather than to a separate upload server.
        routes.put("/bigfileupload/getserver.nhn", q -> Raw.text(q.host()));
        routes.put("/bigfileupload/getsession.nhn", q -> Raw.text(s.newSession(s.bigFileSessions)));
        routes.put("/bigfileupload/precheck.nhn", q -> precheck(s, q));
        routes.put("/bigfileupload/upload.nhn", q -> bigUpload(s, q));
        routes.put("/bigfileupload/ndriveupload.nhn", q -> ndriveUpload(s, q));
        routes.put("/bigfileupload/download.nhn", q -> bigDownload(s, q));
    }

    private static String readable(long size) {
        return size < 1024 ? size + "B" : size < 1048576 ? (size / 1024) + "KB" : (size / 1048576) + "MB";
    }

    /**
     * Opens an attachment session. A forward or a draft brings the original mail's attachments into
     * it, so the send keeps them unless the app deletes them from the session.
     */
    private static Object writeInfo(Store s, Req q) {
        String type = q.s("orderType");
        String attachId = s.newSession(s.attachSessions);
        Map<Integer, Upload> session = s.attachSessions.get(attachId);
        List<Map<String, Object>> attachList = new ArrayList<>();
        List<Map<String, Object>> attachInfo = new ArrayList<>();
        if (type.equals("forward") || type.equals("draft")) {
            for (Mail origin : s.expand(q.s("lists"))) {
                attachInfo.addAll(s.attInfo(origin));
                for (Att a : origin.atts) {
                    Upload u = new Upload();
                    u.index = session.size() + 1;
                    u.name = a.filename;
                    u.type = a.contentType;
                    u.data = a.data;
                    session.put(u.index, u);
                    Map<String, Object> j = new LinkedHashMap<>();
                    j.put("name", u.name);
                    j.put("ext", u.name.contains(".") ? u.name.substring(u.name.lastIndexOf('.') + 1) : "");
                    j.put("realIndex", u.index);
                    j.put("shortName", u.name.length() > 20 ? u.name.substring(0, 20) + "..." : u.name);
                    j.put("size", u.data.length);
                    j.put("sizeReadable", readable(u.data.length));
                    attachList.add(j);
                }
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("attachId", attachId);
        body.put("selectedFromName", s.settings.selectedFromName);
        body.put("autoSaveMailSN", "");
        body.put("attachInfo", attachInfo);
        body.put("attachList", attachList);
        body.put("securityPeriod", "NO");
        Map<String, Object> r = Store.ok();
        r.put("writeBody", body);
        String key = q.s("appSendKey");
        r.put("appSent", !key.isEmpty() && s.mails.values().stream().anyMatch(m -> key.equals(m.sendKey)));
        return r;
    }

    /**
     * Send files the mail in Sent (with a read receipt for each recipient) and delivers a copy to
     * this account's mailbox when it is among the recipients; fromMe files one copy in the inbox.
     * Save keeps it as a draft, replacing the draft it was opened from; a draft sent (type draft)
     * leaves Drafts. A send past the day's limit (settings.sendCountPerDay) is refused as a send
     * that failed completely (SendMode 40) with ErrorCode -240; a FAIL result would not reach the
     * app's send result.
     */
    private static Object send(Store s, Req q, boolean save) {
        List<Store.Addr> to = ReadHandlers.addresses(q.s("to"));
        List<Store.Addr> cc = ReadHandlers.addresses(q.s("cc"));
        List<Store.Addr> bcc = ReadHandlers.addresses(q.s("bcc"));
        if (!save && to.isEmpty() && cc.isEmpty() && bcc.isEmpty() && !q.flag("fromMe")) {
            return Store.fail("NO_RECIPIENT");
        }
        String key = q.s("appSendKey");
        if (!save && !key.isEmpty() && s.mails.values().stream().anyMatch(m -> key.equals(m.sendKey))) {
            return Store.ok();
        }
        if (!save && !s.countSend()) {
            Map<String, Object> r = Store.ok();
            r.put("SendMode", 40);
            r.put("ErrorCode", SEND_COUNT_OVER_OF_DAY);
            return r;
        }
        Map<Integer, Upload> session = s.attachSessions.getOrDefault(q.s("attachID"), Map.of());
        List<Upload> bigFiles = new ArrayList<>();
        if (q.i("bigfile", 0) == 1) {
            Map<Integer, Upload> big = s.bigFileSessions.getOrDefault(q.s("sessionID"), Map.of());
            for (int seq : Store.intList(q.s("seqNums"))) {
                if (big.containsKey(seq)) {
                    bigFiles.add(big.get(seq));
                }
            }
        }
        Mail draft = s.mail(Store.parseInt(q.s("autoSaveMailSN"), -1));
        if (draft != null && draft.folder == Store.DRAFTS) {
            s.mails.remove(draft.sn);
        }
        boolean fromMe = q.i("fromMe", 0) == 1;
        Store.Addr from = new Store.Addr(q.has("senderName") ? q.s("senderName") : s.settings.selectedFromName, s.address);
        Mail m = s.newMail(save ? Store.DRAFTS : fromMe ? Store.INBOX : Store.SENT, from, q.s("subject"), q.s("body"), Store.now());
        if (save && draft != null) {
            s.mails.remove(m.sn);
            m.sn = draft.sn;
            s.mails.put(m.sn, m);
        }
        m.to.addAll(to);
        m.cc.addAll(cc);
        m.bcc.addAll(bcc);
        m.priority = q.i("priority", 0);
        m.sendKey = save || key.isEmpty() ? null : key;
        m.set(Store.READ, save || !fromMe);
        m.set(Store.SEND, !save);
        m.set(Store.TOME, fromMe);
        for (Upload u : session.values()) {
            m.addAtt(new Att(u.name, u.type, u.data));
        }
        for (Upload u : bigFiles) {
            m.addAtt(new Att(u.name, u.type, u.data));
            m.body += "<p><a href=\"http://" + q.host() + "/bigfileupload/download.nhn?sessionid=" + q.s("sessionID")
                    + "&amp;seqno=" + u.index + "\">" + u.name + "</a></p>";
        }
        m.set(Store.BIG_ATTACH, !bigFiles.isEmpty());
        List<Mail> originals = s.expand(q.s("lists"));
        String type = q.s("type");
        if (!save && (type.startsWith("reply") || type.equals("forward"))) {
            for (Mail o : originals) {
                o.set(type.equals("forward") ? Store.FORWARDED : Store.REPLIED, true);
            }
        }
        if (!save && type.equals("draft")) {
            originals.stream().filter(o -> o.folder == Store.DRAFTS).forEach(o -> s.mails.remove(o.sn));
        }
        if (!originals.isEmpty() && type.startsWith("reply")) {
            m.threadId = originals.get(0).threadId;
        }
        Map<String, Object> r = Store.ok();
        r.put("SendMode", save ? 10 : fromMe ? 50 : 20);
        if (save || fromMe) {
            return r;
        }
        List<Store.Addr> all = new ArrayList<>(to);
        all.addAll(cc);
        all.addAll(bcc);
        for (Store.Addr a : all) {
            Store.Receipt rc = new Store.Receipt();
            rc.address = a.email;
            rc.name = a.name;
            rc.status = "NOT_READ";
            m.receipts.add(rc);
        }
        if (all.stream().anyMatch(s::isMe)) {
            s.deliver(m);
        }
        s.attachSessions.remove(q.s("attachID"));
        return r;
    }

    private static Object upload(Store s, Req q) {
        Map<Integer, Upload> session = s.attachSessions.get(q.header("attachID"));
        if (session == null) {
            return Store.fail("INVALID_ATTACH_ID");
        }
        long total = q.body.length + session.values().stream().mapToLong(u -> u.data.length).sum();
        if (total > s.settings.attachFileMaxSize) {
            return Store.fail("ATTACH_SIZE_OVER");
        }
        Upload u = new Upload();
        u.index = Store.parseInt(q.header("indexNum"), session.size() + 1);
        u.name = q.header("fileName");
        u.type = q.header("type").isEmpty() ? "application/octet-stream" : q.header("type");
        u.data = q.body;
        session.put(u.index, u);
        return Store.ok();
    }

    private static Object deleteUpload(Store s, Req q) {
        Map<Integer, Upload> session = s.attachSessions.get(q.s("attachID"));
        return session != null && session.remove(q.i("actionParam", -1)) != null ? Store.ok() : Store.fail("FILE_NOT_EXIST");
    }

    /** 0 goes ahead, -2 is over the big-file limits, -1 an unknown session. */
    private static Object precheck(Store s, Req q) {
        Map<Integer, Upload> session = s.bigFileSessions.get(q.s("sessionid"));
        if (session == null) {
            return -1;
        }
        boolean over = !s.settings.bigFileUse || q.l("filesize", 0) > s.settings.bigFileMaxSize
                || (!session.containsKey(q.i("seqno", 0)) && session.size() >= s.settings.bigFileMaxCount);
        return over ? -2 : 0;
    }

    private static Object bigUpload(Store s, Req q) {
        Map<Integer, Upload> session = s.bigFileSessions.get(q.header("sessionid"));
        if (session == null || q.body.length > s.settings.bigFileMaxSize) {
            return -1;
        }
        Upload u = new Upload();
        u.index = Store.parseInt(q.header("seqno"), session.size() + 1);
        u.name = q.header("filename");
        u.type = q.header("content_type").isEmpty() ? "application/octet-stream" : q.header("content_type");
        u.data = q.body;
        session.put(u.index, u);
        return 0;
    }

    /** A drive file is taken by reference: the session keeps its name and size (no drive here to copy from). */
    private static Object ndriveUpload(Store s, Req q) {
        Map<Integer, Upload> session = s.bigFileSessions.get(q.s("sessionId"));
        if (session == null) {
            return Raw.text("-1");
        }
        Upload u = new Upload();
        u.index = q.i("seqno", session.size() + 1);
        u.name = q.s("filename");
        u.type = q.has("content_type") ? q.s("content_type") : "application/octet-stream";
        // A drive file is kept as a zero-filled array of the given size, so its download link
        // returns that many zero bytes, not the drive file's content.
        u.data = new byte[(int) q.l("filesize", 0)];
        session.put(u.index, u);
        return Raw.text("0");
    }

    /** The link that a mail with big files carries: the stored upload of its session. */
    private static Object bigDownload(Store s, Req q) {
        Upload u = s.bigFileSessions.getOrDefault(q.s("sessionid"), Map.of()).get(q.i("seqno", -1));
        return u == null ? Raw.notFound() : new Raw(200, u.type, u.name, u.data);
    }
}
