/*
 * Stand-in for the mail server (a small working replacement): the account side. Login check,
 * push devices, settings, external POP3 accounts (LoginRemoteStore, MailSettingRemoteStore) and
 * folders (MailFolderRemoteStore).
 */
package mailserver;

import mailserver.MailServer.Handler;
import mailserver.MailServer.Req;
import mailserver.Store.Device;
import mailserver.Store.Folder;
import mailserver.Store.Mail;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class AccountHandlers {

    static void register(Map<String, Handler> routes, Store s) {
        routes.put("/json/checkLogin", q -> with("Referer", "http://" + q.host() + "/"));
        routes.put("/json/app/registerDeviceInfo", q -> register(s, q));
        routes.put("/json/app/updateDeviceInfo", q -> update(s, q));
        routes.put("/json/app/expireDeviceInfo", q -> s.devices.remove(q.s("deviceToken")) != null ? Store.ok()
                : Store.fail("DEVICE_NOT_REGISTERED"));
        routes.put("/json/app/getDeviceInfoList", q -> with("deviceInfoList", new ArrayList<>(s.devices.values())));
        routes.put("/json/option/imap/get", q -> with("isImapSmtp", true));
        routes.put("/json/option/app/getInit", q -> init(s, q));
        routes.put("/json/option/app/singularSet", q -> singularSet(s, q));
        routes.put("/json/option/read/get", q -> with("firstFolderSN", s.settings.firstFolder));
        routes.put("/json/option/read/set", q -> readSet(s, q));
        routes.put("/json/option/mobileNoti/get", q -> notification(s));
        routes.put("/json/option/mobileNoti/set", q -> notificationSet(s, q));
        routes.put("/json/pop3/list", q -> pop3List(s));
        routes.put("/json/pop3/import", q -> pop3Import(s, q));
        routes.put("/json/folder/list", q -> folderList(s));
        routes.put("/json/folder/add", q -> addFolder(s, q));
        routes.put("/json/folder/delete", q -> deleteFolder(s, q));
        routes.put("/json/folder/setOrder", q -> setOrder(s, q));
        routes.put("/json/folder/empty/all", q -> emptyFolder(s, q));
        routes.put("/json/unreadCount", q -> with("unreadCount", notificationUnread(s)));
    }

    static Map<String, Object> with(String key, Object value) {
        Map<String, Object> r = Store.ok();
        r.put(key, value);
        return r;
    }

    private static Map<String, Object> deviceResult(Device d, String actionType) {
        Map<String, Object> r = with("actionType", actionType);
        r.put("showMessage", d.showMessage);
        r.put("deviceInfo", d);
        return r;
    }

    private static Object register(Store s, Req q) {
        if (!q.has("deviceToken")) {
            return Store.fail("INVALID_PARAMETER");
        }
        Device d = s.devices.get(q.s("deviceToken"));
        String action = d == null ? "Register" : "AlreadyRegistered";
        if (d == null) {
            d = new Device();
            d.deviceToken = q.s("deviceToken");
            s.devices.put(d.deviceToken, d);
        }
        d.deviceType = q.s("deviceType");
        d.deviceId = q.s("deviceId");
        d.showMessage = q.flag("showMessage") ? "Y" : "N";
        s.settings.newMessage = d.showMessage;
        return deviceResult(d, action);
    }

    /** An unknown device answers actionType NotRegistered, which makes the app register it. */
    private static Object update(Store s, Req q) {
        Device d = s.devices.get(q.s("deviceToken"));
        Device shown = d;
        if (d == null) {
            shown = new Device();
            shown.deviceToken = q.s("deviceToken");
        } else {
            d.showMessage = q.flag("showMessage") ? "Y" : "N";
            s.settings.newMessage = d.showMessage;
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("deviceType", q.s("deviceType"));
        info.put("deviceToken", shown.deviceToken);
        info.put("deviceId", q.s("deviceId"));
        info.put("showMessage", shown.showMessage);
        info.put("actionType", d == null ? "NotRegistered" : "");
        return with("updateDeviceInfo", info);
    }

    private static Object init(Store s, Req q) {
        Store.Settings st = s.settings;
        Map<String, Object> r = Store.ok();
        r.put("userName", st.userName);
        r.put("userEmail", s.address);
        r.put("primaryEmailAddr", s.address);
        r.put("selectedFromName", st.selectedFromName);
        r.put("useMultidepth", "N");
        r.put("newMessage", st.newMessage);
        r.put("receiveBlock", "N");
        r.put("spamMoveType", st.spamMoveType);
        List<Map<String, Object>> names = new ArrayList<>();
        for (int i = 0; i < st.fromNames.size(); i++) {
            names.add(Map.of("fromName", st.fromNames.get(i), "fromSN", String.valueOf(i + 1), "deleteKey", i == 0 ? "N" : "Y"));
        }
        r.put("FromNameList", names);
        r.put("attachFileMaxSize", st.attachFileMaxSize);
        r.put("bigFileUse", st.bigFileUse);
        r.put("bigFileMaxSize", st.bigFileMaxSize);
        r.put("bigFileMaxCount", st.bigFileMaxCount);
        r.put("hideImageUse", st.hideImageUse);
        r.put("idomainInUse", "N");
        r.put("idomainInfos", List.of());
        r.put("docThumbServer", q.host());
        r.put("externalPop3Use", st.externalPop3Use);
        r.put("notiType", st.notiType);
        r.put("notiMailBox", st.notiMailBox);
        r.put("ndriveServer", q.host());
        r.put("appFirstScreen", st.firstFolder);
        r.put("hasAppAuth", st.hasAppAuth);
        r.put("hasDriveAppAuth", true);
        r.put("hasOfficeAppAuth", true);
        r.put("downloadRestricted", st.downloadRestricted);
        return r;
    }

    private static Object singularSet(Store s, Req q) {
        String key = q.s("className") + "." + q.s("keyName");
        String value = q.s("value");
        if (key.equals("Write.FromName")) {
            if (value.isBlank()) {
                return Store.fail("INVALID_PARAMETER");
            }
            s.settings.selectedFromName = value;
            if (!s.settings.fromNames.contains(value)) {
                s.settings.fromNames.add(value);
            }
        }
        s.settings.singular.put(key, value);
        return Store.ok();
    }

    /** A mailbox name ("all", "unread", "idomain" ...) or a folder SN, as FolderUtils reads it. */
    private static boolean mailbox(Store s, String box) {
        return List.of("all", "unread", "mark", "idomain", "tome", "attach").contains(box)
                || s.folders.containsKey(Store.parseInt(box, Integer.MIN_VALUE));
    }

    private static Object readSet(Store s, Req q) {
        if (!mailbox(s, q.s("firstFolderSN"))) {
            return Store.fail("INVALID_PARAMETER");
        }
        s.settings.firstFolder = q.s("firstFolderSN");
        return Store.ok();
    }

    private static Object notification(Store s) {
        Map<String, Object> r = with("notiType", s.settings.notiType);
        r.put("notiMailBox", s.settings.notiMailBox);
        r.put("lineUse", false);
        return r;
    }

    private static Object notificationSet(Store s, Req q) {
        String type = q.s("notiType");
        List<String> boxes = List.of(q.s("notiMailBox").split(","));
        if (!List.of("mailbox", "address").contains(type) || boxes.stream().anyMatch(b -> !b.isEmpty() && !mailbox(s, b))) {
            return Store.fail("INVALID_PARAMETER");
        }
        s.settings.notiType = type;
        s.settings.notiMailBox = q.s("notiMailBox");
        return Store.ok();
    }

    /** Unread mail in the folders that notify: receiving folders for "all", else those named. */
    private static long notificationUnread(Store s) {
        List<String> boxes = List.of(s.settings.notiMailBox.split(","));
        return s.mails.values().stream().filter(m -> !m.is(Store.READ))
                .filter(m -> boxes.contains(String.valueOf(m.folder))
                        || (Store.receiving(m.folder) && (boxes.contains("all") || boxes.contains("unread")))
                        || (m.folder == Store.INBOX && boxes.contains("idomain"))
                        || (boxes.contains("mark") && m.is(Store.FLAGGED) && Store.receiving(m.folder))
                        || (boxes.contains("tome") && s.toMe(m) && Store.receiving(m.folder)))
                .count();
    }

    private static Object pop3List(Store s) {
        Map<String, Object> r = with("ExtPop3OptionList", s.pop3);
        r.put("isImportingPop3Mails", false);
        r.put("lastRetriveTime", s.pop3.stream().map(p -> String.valueOf(p.getOrDefault("lastRetriveTime", "")))
                .max(String::compareTo).orElse(""));
        return r;
    }

    /** Fetches the named open accounts; there is no outside POP3 server here, so each finds no new mail. */
    private static Object pop3Import(Store s, Req q) {
        List<Integer> sns = Store.intList(q.s("pop3SnList"));
        String time = new java.text.SimpleDateFormat("yyyy.MM.dd HH:mm").format(new java.util.Date());
        int fetched = 0;
        for (Map<String, Object> p : s.pop3) {
            if (sns.contains(((Number) p.get("pop3Sn")).intValue()) && !Boolean.TRUE.equals(p.get("closed"))) {
                p.put("lastRetriveTime", time);
                p.put("lastStatus", Map.of("addressCount", 0, "mailCount", 0, "message", "OK", "status", true));
                fetched++;
            }
        }
        return fetched > 0 ? Store.ok() : Store.fail("POP3_NOT_EXIST");
    }

    private static Map<String, Object> folderList(Store s) {
        Map<String, Object> r = s.withFolders(Store.ok());
        r.put("domainUnreadCount", s.count(Store.INBOX, true));
        return r;
    }

    private static Object addFolder(Store s, Req q) {
        String name = q.s("folderName").trim();
        if (name.isEmpty() || s.folders.values().stream().anyMatch(f -> f.name.equalsIgnoreCase(name))) {
            return Store.fail(name.isEmpty() ? "INVALID_PARAMETER" : "FOLDER_NAME_EXIST");
        }
        Folder f = new Folder();
        f.sn = Math.max(13, s.folders.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1);
        f.name = name;
        f.order = f.sn;
        s.folders.put(f.sn, f);
        Map<String, Object> r = folderList(s);
        r.put("folderSN", f.sn);
        return r;
    }

    /** Only a user folder can be deleted; its mails go to trash. */
    private static Object deleteFolder(Store s, Req q) {
        Folder f = s.folders.get(q.i("folderSN", Integer.MIN_VALUE));
        if (f == null || !"U".equals(f.type)) {
            return Store.fail(f == null ? "FOLDER_NOT_EXIST" : "SYSTEM_FOLDER");
        }
        s.folders.remove(f.sn);
        s.mails.values().stream().filter(m -> m.folder == f.sn).forEach(m -> s.move(m, Store.TRASH));
        s.moveRules.values().removeIf(sn -> sn == f.sn);
        return folderList(s);
    }

    private static Object setOrder(Store s, Req q) {
        Folder f = s.folders.get(q.i("folderSN", Integer.MIN_VALUE));
        if (f == null || !"U".equals(f.type)) {
            return Store.fail(f == null ? "FOLDER_NOT_EXIST" : "SYSTEM_FOLDER");
        }
        List<Folder> users = s.folderList().stream().filter(x -> "U".equals(x.type) && x != f).collect(Collectors.toList());
        users.add(Math.max(0, Math.min(users.size(), q.i("folderOrder", users.size()))), f);
        for (int i = 0; i < users.size(); i++) {
            users.get(i).order = i;
        }
        return folderList(s);
    }

    /** Emptying trash or spam removes the mails for good; any other folder's mails go to trash. */
    private static Object emptyFolder(Store s, Req q) {
        int sn = q.i("folderSN", Integer.MIN_VALUE);
        if (!s.folders.containsKey(sn)) {
            return Store.fail("FOLDER_NOT_EXIST");
        }
        for (Mail m : s.sorted(m -> m.folder == sn)) {
            s.delete(m);
        }
        return folderList(s);
    }
}
