/*
 * Stand-in for the mail server (a small working replacement): mail lists by time and by
 * conversation, sender lists, attachment lists, read receipts, search and search history
 * (MailListRemoteStoreInterface, SenderListRemoteStore, AttachmentRemoteStore,
 * ReadStatusRemoteStore, MailSearchRemoteStoreInterface).
 */
package mailserver;

import mailserver.MailServer.Handler;
import mailserver.MailServer.Req;
import mailserver.Store.Mail;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class ListHandlers {

    static void register(Map<String, Handler> routes, Store s) {
        routes.put("/json/list/preview", q -> preview(s, q));
        routes.put("/json/list/thread", q -> thread(s, q));
        routes.put("/json/list/specificSender", q -> specificSender(s, q));
        routes.put("/json/list/sender", q -> senders(s, q));
        routes.put("/json/list/attach", q -> attachments(s, q));
        routes.put("/json/list/readReceipt", q -> receipts(s, q));
        routes.put("/json/list/receiptReceiversList", q -> receivers(s, q));
        routes.put("/json/readReceipt/retrieve", q -> retrieve(s, q));
        routes.put("/json/search/preview", q -> search(s, q));
        routes.put("/json/searchHistory/list", q -> historyList(s));
        routes.put("/json/searchHistory/add", q -> historyAdd(s, q));
        routes.put("/json/searchHistory/delete", q -> historyDelete(s, q));
    }

    /** The page that the app's sync info asks for: by offset, or below the mail of a first-located time and SN. */
    static <T> List<T> page(List<T> all, Req q, java.util.function.ToLongFunction<T> time,
                            java.util.function.ToIntFunction<T> sn) {
        int from = 0;
        if (q.has("startOffset")) {
            from = Math.max(0, q.i("startOffset", 0));
        } else if (q.has("firstLocatedTime")) {
            long top = q.l("firstLocatedTime", Long.MAX_VALUE);
            int topSN = q.i("mailSN4SeeMore", Integer.MAX_VALUE);
            while (from < all.size() && (time.applyAsLong(all.get(from)) > top
                    || (time.applyAsLong(all.get(from)) == top && sn.applyAsInt(all.get(from)) >= topSN))) {
                from++;
            }
        }
        int size = Math.max(1, q.i("pageSize", 25));
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }

    static Map<String, Object> listModel(Store s, List<Mail> all, Req q, String folderName, long unread) {
        List<Mail> page = page(all, q, m -> m.located, m -> m.sn);
        int size = Math.max(1, q.i("pageSize", 25));
        Map<String, Object> r = Store.ok();
        r.put("currentTime", Store.now());
        r.put("folderName", folderName);
        r.put("lastPage", (all.size() + size - 1) / size);
        r.put("listCount", page.size());
        r.put("pageSize", size);
        r.put("totalCount", all.size());
        r.put("unreadCount", unread);
        r.put("emailPhotoMap", new LinkedHashMap<>());
        r.put("importantAddressList", new ArrayList<>(s.vips()));
        boolean body = q.i("previewMode", 0) == 2;
        r.put("mailData", page.stream().map(m -> s.header(m, body)).collect(Collectors.toList()));
        return r;
    }

    static long unread(List<Mail> mails) {
        return mails.stream().filter(m -> !m.is(Store.READ)).count();
    }

    static String folderName(Store s, String folder) {
        Store.Folder f = s.folders.get(Store.parseInt(folder, Store.INBOX));
        return "idomain".equals(folder) || f == null ? (Store.parseInt(folder, 0) < 0 ? "all" : "Inbox") : f.name;
    }

    private static Object preview(Store s, Req q) {
        Predicate<Mail> filter = s.inFolder(q.s("folderSN"));
        for (int extra : Store.intList(q.s("includeFolderSN"))) {
            filter = filter.or(m -> m.folder == extra);
        }
        filter = filter.and(s.ofType(q.has("type") ? q.s("type") : "all"));
        List<Mail> all = s.sorted(filter);
        long unread = unread(all);
        if (q.flag("isUnread")) {
            all.removeIf(m -> m.is(Store.READ));
        }
        if ("conversation".equals(q.s("viewMode"))) {
            Map<String, Mail> latest = new LinkedHashMap<>();
            all.forEach(m -> latest.putIfAbsent(m.threadId, m));
            all = new ArrayList<>(latest.values());
        }
        return listModel(s, all, q, folderName(s, q.s("folderSN")), unread);
    }

    /** The mails of one conversation, named by the SN of its mail in the group list. */
    private static Object thread(Store s, Req q) {
        Mail m = s.mail(q.i("mailSN", -1));
        if (m == null) {
            return Store.notExist();
        }
        List<Mail> all = s.threadOf(m);
        long unread = unread(all);
        if (q.flag("isUnread")) {
            all.removeIf(x -> x.is(Store.READ));
        }
        return listModel(s, all, q, folderName(s, String.valueOf(m.folder)), unread);
    }

    static Predicate<Mail> senderFolders(int folderSN, String exclude) {
        List<Integer> excluded = Store.intList(exclude);
        return folderSN >= 0 ? m -> m.folder == folderSN
                : m -> m.folder != Store.TRASH && m.folder != Store.SPAM && !excluded.contains(m.folder);
    }

    private static Object specificSender(Store s, Req q) {
        String sender = q.s("sender");
        boolean responses = q.flag("includeResponse");
        long since = q.l("startReceivedTime", 0);
        List<Mail> all = s.sorted(senderFolders(q.i("folderSN", -1), q.s("excludeFolderSN")).and(m -> m.receivedTime >= since)
                .and(s.ofType(q.has("type") ? q.s("type") : "all"))
                .and(m -> m.from.email.equalsIgnoreCase(sender) || (responses && s.isMe(m.from)
                        && m.to.stream().anyMatch(a -> a.email.equalsIgnoreCase(sender)))));
        return listModel(s, all, q, sender, unread(all));
    }

    private static Object senders(Store s, Req q) {
        Map<String, List<Mail>> bySender = new LinkedHashMap<>();
        for (Mail m : s.sorted(senderFolders(q.i("folderSN", -1), q.s("excludeFolderSN")))) {
            bySender.computeIfAbsent(m.from.email.toLowerCase(Locale.ROOT), k -> new ArrayList<>()).add(m);
        }
        List<List<Mail>> page = page(new ArrayList<>(bySender.values()), q, l -> 0, l -> 0);
        List<Map<String, Object>> senders = new ArrayList<>();
        Map<String, Object> unreadMap = new LinkedHashMap<>();
        for (List<Mail> mails : page) {
            Mail last = mails.get(0);
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("lastReceivedTime", last.receivedTime);
            j.put("importantContactYn", s.vips().contains(last.from.email.toLowerCase(Locale.ROOT)) ? "Y" : "N");
            j.put("unreadCount", unread(mails));
            j.put("totalCount", mails.size());
            j.put("from", last.from);
            senders.add(j);
            List<Map<String, Object>> unread = mails.stream().filter(m -> !m.is(Store.READ))
                    .map(m -> s.header(m, false)).collect(Collectors.toList());
            if (!unread.isEmpty()) {
                unreadMap.put(last.from.email, unread);
            }
        }
        Map<String, Object> r = Store.ok();
        r.put("senderInfoList", senders);
        r.put("unreadMailListMap", unreadMap);
        r.put("emailPhotoMap", new LinkedHashMap<>());
        return r;
    }

    private static Object attachments(Store s, Req q) {
        List<Integer> excluded = Store.intList(q.s("excludeFolderSN"));
        List<Mail> all = s.sorted(s.inFolder(q.s("folderSN")).and(m -> !m.atts.isEmpty() && !excluded.contains(m.folder)));
        int from = 0;
        int startMail = q.i("startMailSN", 0);
        while (startMail > 0 && from < all.size() && all.get(from).sn != startMail) {
            from++;
        }
        from = from == all.size() ? 0 : from;
        int startContent = q.i("startContentSN", 0);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Mail m : all.subList(from, Math.min(all.size(), from + Math.max(1, q.i("pageSize", 25))))) {
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("mailSN", m.sn);
            j.put("subject", m.subject);
            j.put("from", m.from);
            j.put("totalAttachCount", m.atts.size());
            j.put("mimeSN", String.valueOf(m.sn));
            j.put("attachList", s.attInfo(m).stream().filter(a -> m.sn != startMail || (int) a.get("contentSN") >= startContent)
                    .collect(Collectors.toList()));
            list.add(j);
        }
        Map<String, Object> r = Store.ok();
        r.put("attachMailList", list);
        return r;
    }

    private static Object receipts(Store s, Req q) {
        List<Mail> sent = s.sorted(m -> m.folder == Store.SENT && !m.receipts.isEmpty());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Mail m : page(sent, q, x -> x.located, x -> x.sn)) {
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("mailSN", m.sn);
            j.put("receiverCount", m.receipts.size());
            j.put("readCount", Store.readCount(m));
            j.put("totalStatus", Store.totalStatus(m));
            j.put("messageID", m.messageId);
            list.add(j);
        }
        Map<String, Object> r = Store.ok();
        r.put("mailData", list);
        return r;
    }

    private static Object receivers(Store s, Req q) {
        Mail m = s.mail(q.i("mailSN", -1));
        if (m == null || m.receipts.isEmpty()) {
            return Store.notExist();
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Receipt rc : m.receipts) {
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("rcptAddress", rc.address);
            j.put("rcptName", rc.name);
            j.put("messageID", m.messageId);
            j.put("availableCancel", "NOT_READ".equals(rc.status) ? "Y" : "N");
            j.put("readStatus", rc.status);
            j.put("readTime", rc.readTime);
            j.put("dsn", 250);
            j.put("dsnTime", m.sentTime);
            j.put("isDelayDelivery", false);
            j.put("isReserved", false);
            j.put("mdn", "READ".equals(rc.status) ? 1 : 0);
            list.add(j);
        }
        Map<String, Object> r = Store.ok();
        r.put("MailCount", 1);
        r.put("MailSN", m.sn);
        r.put("RcptList", list);
        return r;
    }

    /** Takes a sent mail back from the recipients (or the one named) who have not read it yet. */
    private static Object retrieve(Store s, Req q) {
        Mail m = s.mail(q.i("mailSN", -1));
        if (m == null || m.receipts.isEmpty()) {
            return Store.notExist();
        }
        String receiver = q.s("receiver");
        int retrieved = 0;
        for (Store.Receipt rc : m.receipts) {
            if ("NOT_READ".equals(rc.status) && (receiver.isEmpty() || receiver.equalsIgnoreCase(rc.address))) {
                rc.status = "CANCEL_SEND";
                retrieved++;
                if (s.address.equalsIgnoreCase(rc.address)) {
                    s.mails.values().removeIf(x -> x.origin == m.sn);
                }
            }
        }
        return retrieved > 0 ? Store.ok() : Store.fail("NOTHING_TO_RETRIEVE");
    }

    private static boolean contains(String text, String keyword) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    private static boolean anyAddress(List<Store.Addr> list, String keyword) {
        return list.stream().anyMatch(a -> contains(a.email, keyword) || contains(a.name, keyword));
    }

    private static boolean attNames(Mail m, String keyword) {
        return m.atts.stream().anyMatch(a -> contains(a.filename, keyword));
    }

    /** bodyCond: 0 everything, 1 subject+body, 2 subject, 3 body, 4 attachment names, 5 subject+body+attachments. */
    private static boolean bodyMatches(Mail m, String keyword, int cond) {
        boolean subject = contains(m.subject, keyword);
        boolean body = contains(m.body.replaceAll("<[^>]*>", " "), keyword);
        switch (cond) {
            case 1: return subject || body;
            case 2: return subject;
            case 3: return body;
            case 4: return attNames(m, keyword);
            case 5: return subject || body || attNames(m, keyword);
            default: return subject || body || attNames(m, keyword) || contains(m.from.email, keyword)
                    || contains(m.from.name, keyword) || anyAddress(m.to, keyword) || anyAddress(m.cc, keyword);
        }
    }

    private static Object search(Store s, Req q) {
        String body = q.s("body");
        String to = q.s("to");
        String from = q.s("from");
        int folder = q.i("folderSN", -1);
        Predicate<Mail> filter = folder >= 0 ? m -> m.folder == folder : m -> m.folder != Store.TRASH && m.folder != Store.SPAM;
        if ("attach".equals(q.s("type"))) {
            filter = filter.and(m -> !m.atts.isEmpty());
        }
        if (!body.isEmpty()) {
            filter = filter.and(m -> bodyMatches(m, body, q.i("bodyCond", 0)));
        }
        if (!to.isEmpty()) {
            filter = filter.and(m -> anyAddress(m.to, to) || (q.i("toCond", 0) == 0 && anyAddress(m.cc, to)));
        }
        if (!from.isEmpty()) {
            filter = filter.and(m -> contains(m.from.email, from) || contains(m.from.name, from));
        }
        if (q.flag("useSearchHistory") && !(body + to + from).isEmpty()) {
            Map<String, String> elements = new LinkedHashMap<>();
            if (!q.has("to") && !q.has("from")) {
                elements.put("all", body);
            } else {
                String[] bodyKeys = {"all", "subjectBody", "subject", "body", "attach", "subjectBodyAttach"};
                put(elements, "from", from);
                put(elements, q.i("toCond", 0) == 0 ? "toCc" : "to", to);
                put(elements, bodyKeys[Math.min(5, Math.max(0, q.i("bodyCond", 0)))], body);
            }
            s.addHistory(elements);
        }
        List<Mail> all = s.sorted(filter);
        return listModel(s, all, q, "SearchResult", unread(all));
    }

    private static void put(Map<String, String> map, String key, String value) {
        if (!value.isEmpty()) {
            map.put(key, value);
        }
    }

    private static Object historyList(Store s) {
        Map<String, Object> r = Store.ok();
        r.put("list", s.history.stream().map(h -> Map.of("sn", h.sn, "elements", h.elements)).collect(Collectors.toList()));
        return r;
    }

    private static Object historyAdd(Store s, Req q) {
        if (!q.has("body")) {
            return Store.fail("INVALID_PARAMETER");
        }
        s.addHistory(Map.of("all", q.s("body")));
        return historyList(s);
    }

    private static Object historyDelete(Store s, Req q) {
        int sn = q.i("sn", -1);
        return s.history.removeIf(h -> h.sn == sn) ? historyList(s) : Store.fail("HISTORY_NOT_EXIST");
    }
}
