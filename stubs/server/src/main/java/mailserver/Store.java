/*
 * Stand-in for the mail server (a small working replacement): the one account it serves, held in
 * memory and seeded from seed.json. Times are epoch seconds, as the app reads them.
 */
package mailserver;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Store {
    static final long READ = 4, REPLIED = 8, FORWARDED = 16, FLAGGED = 32, SEND = 256, BIG_ATTACH = 4096,
            TOME = 2097152, CALENDAR = 4194304, APPROVAL_WAITING = 1L << 33, APPROVAL_ACCEPTED = 1L << 34,
            APPROVAL_REJECTED = 1L << 35;
    static final int INBOX = 0, SENT = 1, DRAFTS = 3, TRASH = 4, SPAM = 5;

    static final class Addr {
        String name;
        String email;

        Addr(String name, String email) {
            this.name = name;
            this.email = email;
        }
    }

    static final class Att {
        int contentSN;
        int offset;
        String filename;
        String contentType;
        byte[] data;

        Att(String filename, String contentType, byte[] data) {
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    static final class Receipt {
        String address;
        String name;
        String status;
        double readHoursAgo;
        long readTime;
    }

    static final class Mail {
        int sn;
        int folder;
        int origin;
        String threadId;
        String messageId;
        String subject = "";
        String body = "";
        String sendKey;
        Addr from;
        List<Addr> to = new ArrayList<>();
        List<Addr> cc = new ArrayList<>();
        List<Addr> bcc = new ArrayList<>();
        long sentTime;
        long receivedTime;
        long located;
        long status;
        int priority;
        List<Att> atts = new ArrayList<>();
        List<Receipt> receipts = new ArrayList<>();
        Map<String, Object> calendar;
        String approval;
        String rejectMessage;
        long approvalTime;

        boolean is(long bit) {
            return (status & bit) != 0;
        }

        void set(long bit, boolean on) {
            status = on ? status | bit : status & ~bit;
        }

        void addAtt(Att att) {
            int offset = 2048;
            for (Att a : atts) {
                offset = Math.max(offset, a.offset + encodedSize(a.data.length));
            }
            att.offset = offset;
            att.contentSN = atts.size() + 1;
            atts.add(att);
        }
    }

    static final class Folder {
        int sn;
        String name;
        String type = "U";
        int order;
    }

    static final class Contact {
        long no;
        String name;
        String email;
        String company = "";
        String department = "";
        String jobTitle = "";
        String phone = "";
        String mobile = "";
        String type = "E";
        boolean important;
        String photo;
    }

    static final class Dl {
        String name;
        String email;
        List<Addr> members = new ArrayList<>();
    }

    static final class Device {
        String deviceType;
        String deviceToken;
        String deviceId;
        String showMessage;
    }

    static final class History {
        int sn;
        Map<String, String> elements = new LinkedHashMap<>();
    }

    static final class Upload {
        int index;
        String name;
        String type;
        byte[] data;
    }

    static final class Settings {
        String userName;
        List<String> fromNames = new ArrayList<>();
        String selectedFromName;
        String firstFolder = "0";
        String newMessage = "Y";
        String notiType = "mailbox";
        String notiMailBox = "all";
        boolean hideImageUse;
        long attachFileMaxSize = 20971520L;
        boolean bigFileUse = true;
        long bigFileMaxSize = 524288000L;
        int bigFileMaxCount = 1;
        boolean externalPop3Use = true;
        String spamMoveType = "0";
        boolean downloadRestricted;
        boolean hasAppAuth = true;
        int sendCountPerDay = 1000;
        List<String> showImageAddresses = new ArrayList<>();
        Map<String, String> singular = new LinkedHashMap<>();
    }

    static final class SeedAtt {
        String name;
        String type;
        String text;
        String base64;
    }

    static final class SeedMail {
        int folder;
        Addr from;
        List<Addr> to = new ArrayList<>();
        List<Addr> cc = new ArrayList<>();
        String subject;
        String body;
        String thread;
        double hoursAgo;
        boolean read;
        boolean flagged;
        List<SeedAtt> attachments = new ArrayList<>();
        List<Receipt> receipts = new ArrayList<>();
        Map<String, Object> calendar;
        String approval;
    }

    static final class Seed {
        String address;
        Settings settings;
        List<Folder> folders;
        List<Contact> contacts;
        List<Dl> dls;
        List<Map<String, Object>> pop3;
        List<String> history;
        List<SeedMail> mails;
    }

    String address;
    Settings settings;
    final Map<Integer, Folder> folders = new TreeMap<>();
    final Map<Integer, Mail> mails = new LinkedHashMap<>();
    final List<Contact> contacts = new ArrayList<>();
    final List<Dl> dls = new ArrayList<>();
    final List<Map<String, Object>> pop3 = new ArrayList<>();
    final List<History> history = new ArrayList<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, Map<Integer, Upload>> attachSessions = new HashMap<>();
    final Map<String, Map<Integer, Upload>> bigFileSessions = new HashMap<>();
    final Map<String, Integer> moveRules = new HashMap<>();
    final Set<String> blocked = new HashSet<>();
    int nextMailSN = 1;
    int nextHistorySN = 1;
    int nextSession = 1;
    long nextContactNo = 1;
    java.time.LocalDate sendDay;
    int sendsOfDay;

    static Store seed() {
        Seed seed;
        try (InputStreamReader in = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"),
                StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(in, Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("seed.json could not be read", e);
        }
        Store s = new Store();
        s.address = seed.address;
        s.settings = seed.settings;
        for (Folder f : seed.folders) {
            s.folders.put(f.sn, f);
        }
        for (Contact c : seed.contacts) {
            c.no = s.nextContactNo++;
            s.contacts.add(c);
        }
        s.dls.addAll(seed.dls);
        seed.pop3.forEach(p -> s.pop3.add(integral(p)));
        for (String keyword : seed.history) {
            s.addHistory(Map.of("all", keyword));
        }
        // Seeded times are counted back from the moment the store is seeded, so the seed mails,
        // receipts and calendar entries always sit at the same distance before or after the
        // server's start rather than at fixed times.
        long now = now();
        for (SeedMail sm : seed.mails) {
            Mail m = s.newMail(sm.folder, sm.from, sm.subject, sm.body, now - (long) (sm.hoursAgo * 3600));
            m.to.addAll(sm.to);
            m.cc.addAll(sm.cc);
            if (sm.thread != null) {
                m.threadId = "<" + sm.thread + "@" + domain(s.address) + ">";
            }
            m.set(READ, sm.read || sm.folder == SENT || sm.folder == DRAFTS);
            m.set(SEND, sm.folder == SENT);
            m.set(FLAGGED, sm.flagged);
            for (SeedAtt a : sm.attachments) {
                byte[] data = a.base64 != null ? Base64.getDecoder().decode(a.base64)
                        : a.text.getBytes(StandardCharsets.UTF_8);
                m.addAtt(new Att(a.name, a.type, data));
            }
            for (Receipt r : sm.receipts) {
                r.readTime = "READ".equals(r.status) ? now - (long) (r.readHoursAgo * 3600) : 0;
                m.receipts.add(r);
            }
            if (sm.calendar != null) {
                m.calendar = calendar(sm.calendar, m.from, now);
                m.set(CALENDAR, true);
            }
            if (sm.approval != null) {
                m.approval = sm.approval;
                m.set(APPROVAL_WAITING, true);
            }
        }
        return s;
    }

    private static Map<String, Object> calendar(Map<String, Object> seed, Addr from, long now) {
        Map<String, Object> c = integral(seed);
        // in milliseconds, as the app reads startUnixtime and endUnixtime
        long start = (now + (long) (((Number) c.remove("startInHours")).doubleValue() * 3600)) * 1000;
        long end = start + (long) (((Number) c.remove("hours")).doubleValue() * 3600) * 1000;
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.US);
        c.put("sender", from.email);
        c.put("start", format.format(new java.util.Date(start)));
        c.put("end", format.format(new java.util.Date(end)));
        c.put("startUnixtime", start);
        c.put("endUnixtime", end);
        c.put("masterTimeZoneId", java.util.TimeZone.getDefault().getID());
        return c;
    }

    /** Gson reads the seed's numbers as doubles; the app's fields for them are ints and longs. */
    private static Map<String, Object> integral(Map<String, Object> map) {
        Map<String, Object> out = new LinkedHashMap<>(map);
        out.replaceAll((k, v) -> v instanceof Number ? (Object) ((Number) v).longValue() : v);
        return out;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String domain(String address) {
        return address.substring(address.indexOf('@') + 1);
    }

    static int encodedSize(int size) {
        return (size + 2) / 3 * 4;
    }

    Mail newMail(int folder, Addr from, String subject, String body, long time) {
        Mail m = new Mail();
        m.sn = nextMailSN++;
        m.folder = folder;
        m.from = from;
        m.subject = subject == null ? "" : subject;
        m.body = body == null ? "" : body;
        m.sentTime = m.receivedTime = m.located = time;
        m.messageId = "<" + m.sn + "." + time + "@" + domain(address) + ">";
        m.threadId = m.messageId;
        mails.put(m.sn, m);
        return m;
    }

    /** Signing in as another id@domain makes the account that address, in every mail it is on. */
    void signIn(String user) {
        if (user == null || user.equalsIgnoreCase(address)) {
            return;
        }
        for (Mail m : mails.values()) {
            List<Addr> all = new ArrayList<>(m.to);
            all.addAll(m.cc);
            all.addAll(m.bcc);
            all.add(m.from);
            for (Addr a : all) {
                if (a != null && address.equalsIgnoreCase(a.email)) {
                    a.email = user;
                }
            }
            for (Receipt r : m.receipts) {
                if (address.equalsIgnoreCase(r.address)) {
                    r.address = user;
                }
            }
        }
        address = user;
    }

    /** Counts one send against the day's limit (settings.sendCountPerDay); false once the day's sends reached it. */
    boolean countSend() {
        java.time.LocalDate today = java.time.LocalDate.now();
        if (!today.equals(sendDay)) {
            sendDay = today;
            sendsOfDay = 0;
        }
        if (sendsOfDay >= settings.sendCountPerDay) {
            return false;
        }
        sendsOfDay++;
        return true;
    }

    boolean isMe(Addr a) {
        return a != null && address.equalsIgnoreCase(a.email);
    }

    Addr me() {
        return new Addr(settings.selectedFromName, address);
    }

    Mail mail(int sn) {
        return mails.get(sn);
    }

    static boolean receiving(int folder) {
        return folder >= 0 && folder != SENT && folder != DRAFTS && folder != TRASH && folder != SPAM;
    }

    /** "12;c40;" names mail 12 and the whole conversation of mail 40, as the app sends them. */
    List<Mail> expand(String snList) {
        Set<Mail> out = new LinkedHashSet<>();
        for (String token : snList.split("[;,]")) {
            token = token.trim();
            boolean conversation = token.startsWith("c");
            Mail m = token.isEmpty() ? null : mail(parseInt(conversation ? token.substring(1) : token, -1));
            if (m != null) {
                out.addAll(conversation ? threadOf(m) : List.of(m));
            }
        }
        return new ArrayList<>(out);
    }

    static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static List<Integer> intList(String s) {
        List<Integer> out = new ArrayList<>();
        for (String token : s.split("[;,]")) {
            if (!token.trim().isEmpty()) {
                out.add(parseInt(token, Integer.MIN_VALUE));
            }
        }
        return out;
    }

    List<Mail> threadOf(Mail m) {
        List<Mail> out = sorted(x -> x == m || (x.threadId.equals(m.threadId) && x.folder != TRASH
                && x.folder != SPAM && x.folder != DRAFTS));
        return out;
    }

    List<Mail> sorted(Predicate<Mail> filter) {
        return mails.values().stream().filter(filter)
                .sorted(Comparator.comparingLong((Mail m) -> m.located).thenComparingInt(m -> m.sn).reversed())
                .collect(Collectors.toList());
    }

    /** "idomain" is the inbox, a negative SN every receiving folder, any other the folder itself. */
    Predicate<Mail> inFolder(String folder) {
        if ("idomain".equals(folder)) {
            return m -> m.folder == INBOX;
        }
        int sn = parseInt(folder, INBOX);
        return sn < 0 ? m -> receiving(m.folder) : m -> m.folder == sn;
    }

    Predicate<Mail> ofType(String type) {
        switch (type) {
            case "mark":
                return m -> m.is(FLAGGED);
            case "attach":
                return m -> !m.atts.isEmpty();
            case "tome":
                return this::toMe;
            case "important":
                return m -> vips().contains(m.from.email.toLowerCase(Locale.ROOT));
            default:
                return m -> true;
        }
    }

    boolean toMe(Mail m) {
        return m.is(TOME) || m.to.stream().anyMatch(this::isMe);
    }

    Set<String> vips() {
        return contacts.stream().filter(c -> c.important).map(c -> c.email.toLowerCase(Locale.ROOT))
                .collect(Collectors.toSet());
    }

    Contact contact(String email) {
        return contacts.stream().filter(c -> c.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    void setRead(Mail m, boolean read) {
        m.set(READ, read);
        Mail sent = read ? mail(m.origin) : null;
        if (sent != null) {
            for (Receipt r : sent.receipts) {
                if (address.equalsIgnoreCase(r.address) && "NOT_READ".equals(r.status)) {
                    r.status = "READ";
                    r.readTime = now();
                }
            }
        }
    }

    void move(Mail m, int folder) {
        m.folder = folder;
    }

    /** Mail in trash, spam or drafts is removed for good; any other goes to trash. */
    void delete(Mail m) {
        if (m.folder == TRASH || m.folder == SPAM || m.folder == DRAFTS) {
            mails.remove(m.sn);
        } else {
            move(m, TRASH);
        }
    }

    int count(int folder, boolean unreadOnly) {
        return (int) mails.values().stream().filter(m -> m.folder == folder && !(unreadOnly && m.is(READ))).count();
    }

    int totalUnread() {
        return (int) mails.values().stream().filter(m -> receiving(m.folder) && !m.is(READ)).count();
    }

    List<Folder> folderList() {
        return folders.values().stream()
                .sorted(Comparator.comparing((Folder f) -> !"S".equals(f.type)).thenComparingInt(f -> f.order)
                        .thenComparingInt(f -> f.sn))
                .collect(Collectors.toList());
    }

    /** Folder names go out HTML-escaped, as the app's FolderNameTypeAdapter reads them. */
    Map<String, Object> folderJson(Folder f) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("folderSN", f.sn);
        // Every folder goes out at the top level, with no parent, no children and depth 0, so this
        // stub never nests folders even though the answer has fields for a folder tree.
        j.put("parentFolderSN", 0);
        j.put("folderName", f.name.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"));
        j.put("mailCount", count(f.sn, false));
        j.put("unreadMailCount", count(f.sn, true));
        j.put("folderType", f.type);
        j.put("idomain", "N");
        j.put("hasChildFolder", 0);
        j.put("folderDepth", 0);
        return j;
    }

    /** The common answer of the read and flag calls: the result with the folders' new counts. */
    Map<String, Object> withFolders(Map<String, Object> result) {
        result.put("totalUnreadMail", totalUnread());
        result.put("folderList", folderList().stream().map(this::folderJson).collect(Collectors.toList()));
        return result;
    }

    static Map<String, Object> ok() {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("Result", "OK");
        return r;
    }

    static Map<String, Object> fail(String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("Result", "FAIL");
        r.put("Message", message);
        return r;
    }

    static Map<String, Object> notExist() {
        return fail("MAIL_NOT_EXIST");
    }

    List<Map<String, Object>> attInfo(Mail m) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Att a : m.atts) {
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("contentSN", a.contentSN);
            j.put("filename", a.filename);
            j.put("contentType", a.contentType);
            j.put("contentOffset", a.offset);
            j.put("contentSize", encodedSize(a.data.length));
            j.put("decodedContentSize", a.data.length);
            j.put("decodedSize", a.data.length);
            j.put("deleted", false);
            out.add(j);
        }
        return out;
    }

    static long attSize(Mail m) {
        return m.atts.stream().mapToLong(a -> a.data.length).sum();
    }

    static String preview(String html) {
        String text = html.replaceAll("(?is)<(style|script)[^>]*>.*?</\\1>", " ").replaceAll("<[^>]*>", " ")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")
                .replaceAll("\\s+", " ").trim();
        return text.length() > 120 ? text.substring(0, 120) : text;
    }

    /** One mail as the app's MailHeaderRawData / MailBodyRawData read it. */
    Map<String, Object> header(Mail m, boolean withBody) {
        Map<String, Object> j = new LinkedHashMap<>();
        List<Mail> thread = threadOf(m);
        j.put("mailSN", m.sn);
        j.put("folderSN", m.folder);
        j.put("threadId", m.threadId);
        j.put("threadCount", thread.size());
        j.put("unreadThreadCount", thread.stream().filter(x -> !x.is(READ)).count());
        j.put("from", m.from);
        j.put("toList", m.to);
        j.put("ccList", m.cc);
        if (isMe(m.from)) {
            j.put("bccList", m.bcc);
        }
        j.put("subject", m.subject);
        j.put("mimeSN", String.valueOf(m.sn));
        j.put("attachCount", m.atts.size());
        j.put("attachSizeAll", String.valueOf(attSize(m)));
        j.put("attachInfo", attInfo(m));
        j.put("status", m.status);
        j.put("size", m.body.length() + (int) attSize(m));
        j.put("sentTime", m.sentTime);
        j.put("receivedTime", m.receivedTime);
        j.put("firstLocatedTime", m.located);
        j.put("toMe", toMe(m));
        // Every mail is reported at security level NORMAL, because the stub stores no other level.
        j.put("securityLevel", "NORMAL");
        j.put("priority", m.priority);
        if (!m.receipts.isEmpty()) {
            j.put("receiverCount", m.receipts.size());
            j.put("readCount", readCount(m));
            j.put("totalStatus", totalStatus(m));
        }
        j.put("messageId", m.messageId);
        j.put("preview", preview(m.body));
        if (withBody) {
            j.put("body", m.body);
        }
        return j;
    }

    static long readCount(Mail m) {
        return m.receipts.stream().filter(r -> "READ".equals(r.status)).count();
    }

    static String totalStatus(Mail m) {
        return readCount(m) == m.receipts.size() ? "READ" : "NOT_READ";
    }

    /** Where a mail from this sender lands: spam if blocked, a move rule's folder, else the inbox. */
    int folderFor(Addr from) {
        String key = from.email.toLowerCase(Locale.ROOT);
        if (blocked.contains(key)) {
            return SPAM;
        }
        Integer rule = moveRules.get(key);
        return rule != null && folders.containsKey(rule) ? rule : INBOX;
    }

    /** The copy of a sent mail that reaches this account's own mailbox. */
    Mail deliver(Mail sent) {
        Mail m = newMail(folderFor(sent.from), sent.from, sent.subject, sent.body, sent.sentTime);
        m.messageId = sent.messageId;
        m.threadId = sent.threadId;
        m.to.addAll(sent.to);
        m.cc.addAll(sent.cc);
        m.atts.addAll(sent.atts);
        m.origin = sent.sn;
        m.set(BIG_ATTACH, sent.is(BIG_ATTACH));
        return m;
    }

    History addHistory(Map<String, String> elements) {
        history.removeIf(h -> h.elements.equals(elements));
        History h = new History();
        h.sn = nextHistorySN++;
        h.elements.putAll(elements);
        history.add(0, h);
        return h;
    }

    String newSession(Map<String, Map<Integer, Upload>> sessions) {
        String id = Long.toHexString(System.nanoTime()) + "-" + nextSession++;
        sessions.put(id, new TreeMap<>());
        return id;
    }
}
