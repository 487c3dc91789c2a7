/*
 * Stand-in for the mail server (a small working replacement): reading a mail, its approval and
 * invitation, adding its addresses, and its attachments: download, image thumbnails and document
 * thumbnails (MailReadRemoteStore, AttachmentRemoteStore, DocAttachmentRemoteStore, and the
 * download URL of AttachDownloadManager).
 */
package mailserver;

import mailserver.MailServer.Handler;
import mailserver.MailServer.Raw;
import mailserver.MailServer.Req;
import mailserver.Store.Att;
import mailserver.Store.Mail;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

final class ReadHandlers {

    static void register(Map<String, Handler> routes, Store s) {
        routes.put("/json/read", q -> read(s, q));
        routes.put("/json/approve/get", q -> approval(s, q, null));
        routes.put("/json/approve/accept", q -> approval(s, q, "accept"));
        routes.put("/json/approve/reject", q -> approval(s, q, "reject"));
        routes.put("/json/schedule/get", q -> schedule(s, q, false));
        routes.put("/json/schedule/reply", q -> schedule(s, q, true));
        routes.put("/json/address/add", q -> addContacts(s, q));
        routes.put("/json/option/showImageAddress/add", q -> showImages(s, q));
        routes.put("/file/download/each", q -> download(s, q));
        routes.put("/read/image/app", q -> thumbnail(s, q));
        routes.put("/file/thumbnail", q -> thumbnail(s, q));
        routes.put("/doc/thumbnail", q -> docThumbnail(s, q));
    }

    private static Object read(Store s, Req q) {
        Mail m = s.mail(q.i("mailSN", -1));
        if (m == null) {
            return Store.notExist();
        }
        if (q.flag("markRead")) {
            s.setRead(m, true);
        }
        boolean hide = s.settings.hideImageUse && !q.flag("viewAll") && !s.isMe(m.from)
                && s.settings.showImageAddresses.stream().noneMatch(a -> a.equalsIgnoreCase(m.from.email))
                && m.body.toLowerCase().contains("<img");
        Map<String, Object> info = s.header(m, true);
        if (hide) {
            info.put("body", m.body.replaceAll("(?i)(<img[^>]*?)\\ssrc=", "$1 data-hidden-src="));
        }
        List<Mail> folder = s.sorted(x -> x.folder == m.folder);
        int at = folder.indexOf(m);
        Map<String, Object> attachList = new LinkedHashMap<>();
        attachList.put("attachCount", m.atts.size());
        attachList.put("attachSizeAll", Store.attSize(m));
        attachList.put("attachInfo", s.attInfo(m));
        Map<String, Object> r = Store.ok();
        r.put("currentTime", String.valueOf(Store.now()));
        r.put("mailInfo", info);
        List<Mail> thread = s.threadOf(m);
        r.put("threadTotalCount", thread.size());
        r.put("threadData", thread.stream().map(x -> s.header(x, false)).collect(Collectors.toList()));
        r.put("attachList", attachList);
        if (at > 0) {
            r.put("prevMailData", s.header(folder.get(at - 1), false));
        }
        if (at + 1 < folder.size()) {
            r.put("nextMailData", s.header(folder.get(at + 1), false));
        }
        Store.Contact sender = s.contact(m.from.email);
        if (sender != null) {
            r.put("fromAddressData", new Store.Addr(sender.name, sender.email));
        }
        r.put("ndriveServer", q.host());
        r.put("hideImage", hide);
        return r;
    }

    private static Object approval(Store s, Req q, String decision) {
        Mail m = s.mail(q.i("mailSN", -1));
        if (m == null) {
            return Store.notExist();
        }
        if (m.approval == null) {
            return Store.fail("NOT_APPROVAL_MAIL");
        }
        Map<String, Object> r = Store.ok();
        if (decision == null) {
            r.put("status", m.approval);
            r.put("rejectMessage", m.rejectMessage);
            r.put("updatedTime", m.approvalTime);
            return r;
        }
        if (!"before".equals(m.approval)) {
            r.put("status", "accept".equals(m.approval) ? "alreadyAccept" : "alreadyReject");
            return r;
        }
        m.approval = decision;
        m.rejectMessage = "reject".equals(decision) ? q.s("rejectMessage") : null;
        m.approvalTime = Store.now();
        m.set(Store.APPROVAL_WAITING, false);
        m.set("accept".equals(decision) ? Store.APPROVAL_ACCEPTED : Store.APPROVAL_REJECTED, true);
        r.put("status", "success");
        return r;
    }

    private static Object schedule(Store s, Req q, boolean reply) {
        Mail m = s.mail(q.i("mailSN", -1));
        if (m == null) {
            return Store.notExist();
        }
        if (m.calendar == null) {
            return Store.fail("NOT_CALENDAR_MAIL");
        }
        if (reply) {
            String answer = q.s("reply");
            if (!List.of("accept", "tentative", "reject").contains(answer)) {
                return Store.fail("INVALID_PARAMETER");
            }
            m.calendar.put("status", answer);
            m.calendar.put("register", "reject".equals(answer) ? 0 : 1);
            return Store.ok();
        }
        Map<String, Object> r = Store.ok();
        r.putAll(m.calendar);
        return r;
    }

    /** "name" <email>; or bare email; entries, as the write screen and the read screen send them. */
    static List<Store.Addr> addresses(String list) {
        List<Store.Addr> out = new ArrayList<>();
        Matcher m = Pattern.compile("\\s*(?:\"?([^\"<;,]*)\"?\\s*<([^>]+)>|([^\\s;,<>\"]+@[^\\s;,<>\"]+))\\s*").matcher(list);
        while (m.find()) {
            if (m.group(2) != null) {
                out.add(new Store.Addr(m.group(1).trim(), m.group(2).trim()));
            } else if (m.group(3) != null) {
                out.add(new Store.Addr("", m.group(3)));
            }
        }
        return out;
    }

    private static Map<String, Object> added(Store.Contact c) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("addressNo", c.no);
        j.put("name", c.name);
        j.put("email", c.email);
        j.put("important", c.important ? "Y" : "N");
        return j;
    }

    private static Object addContacts(Store s, Req q) {
        List<Map<String, Object>> success = new ArrayList<>();
        List<Map<String, Object>> failed = new ArrayList<>();
        for (Store.Addr a : addresses(q.s("lists"))) {
            Store.Contact c = s.contact(a.email);
            if (c != null) {
                failed.add(added(c));
                continue;
            }
            c = new Store.Contact();
            c.no = s.nextContactNo++;
            c.name = a.name.isEmpty() ? a.email.substring(0, a.email.indexOf('@')) : a.name;
            c.email = a.email;
            c.type = "P";
            c.important = q.flag("important");
            s.contacts.add(c);
            success.add(added(c));
        }
        Map<String, Object> r = success.isEmpty() ? Store.fail("NO_ADDRESS_ADDED") : Store.ok();
        r.put("SuccessList", success);
        r.put("FailList", failed);
        return r;
    }

    private static Object showImages(Store s, Req q) {
        List<Map<String, Object>> success = new ArrayList<>();
        for (String address : q.s("showImageAddress").split("[;,]")) {
            address = address.trim();
            if (!address.isEmpty() && !s.settings.showImageAddresses.contains(address)) {
                s.settings.showImageAddresses.add(address);
                success.add(Map.of("email", address));
            }
        }
        Map<String, Object> r = Store.ok();
        r.put("SuccessList", success);
        r.put("FailList", List.of());
        return r;
    }

    /** The attachment named by contentSN (attachIndex), or by its MIME offset as the thumbnail call sends it. */
    private static Att find(Store s, Req q) {
        Mail m = s.mail(q.i("mailSN", -1));
        if (m == null) {
            return null;
        }
        int offset = q.i("offset", q.i("contentOffset", -1));
        int contentSN = q.has("attachIndex") ? q.i("attachIndex", -1)
                : q.has("contentSN") ? q.i("contentSN", -1) : q.i("mimeSN", -1);
        return m.atts.stream().filter(a -> a.offset == offset).findFirst()
                .orElse(m.atts.stream().filter(a -> a.contentSN == contentSN).findFirst().orElse(null));
    }

    private static Object download(Store s, Req q) {
        Att a = find(s, q);
        return a == null ? Raw.notFound() : new Raw(200, a.contentType, a.filename, a.data);
    }

    private static Object thumbnail(Store s, Req q) throws IOException {
        Att a = find(s, q);
        BufferedImage image = a == null ? null : ImageIO.read(new ByteArrayInputStream(a.data));
        if (image == null) {
            return Raw.notFound();
        }
        return png(scale(image, q.i("width", q.i("maxWidth", 200)), q.i("height", q.i("maxHeight", 200))));
    }

    private static BufferedImage scale(BufferedImage image, int maxWidth, int maxHeight) {
        double ratio = Math.min(1.0, Math.min(maxWidth / (double) image.getWidth(), maxHeight / (double) image.getHeight()));
        int w = Math.max(1, (int) Math.round(image.getWidth() * ratio));
        int h = Math.max(1, (int) Math.round(image.getHeight() * ratio));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, w, h, null);
        g.dispose();
        return out;
    }

    private static Raw png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Raw(200, "image/png", null, out.toByteArray());
    }

    /**
     * The document named by the url parameter (the app's download URL of the attachment) drawn as a
     * page: a bar for each of its first lines, as long as the line.
     */
    private static Object docThumbnail(Store s, Req q) throws IOException {
        String url = q.s("url");
        Matcher mail = Pattern.compile("mailSN=(\\d+)").matcher(url);
        Matcher part = Pattern.compile("(?:attachIndex|contentSN)=(\\d+)").matcher(url);
        if (mail.find()) {
            q.params.put("mailSN", mail.group(1));
        }
        if (part.find()) {
            q.params.put("contentSN", part.group(1));
        }
        q.params.remove("attachIndex");
        q.params.remove("offset");
        Att a = find(s, q);
        if (a == null) {
            return Raw.notFound();
        }
        int w = Math.max(16, q.i("maxWidth", 120));
        int h = Math.max(16, q.i("maxHeight", 160));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(a.data));
        if (image != null) {
            return png(scale(image, w, h));
        }
        BufferedImage page = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.GRAY);
        g.drawRect(0, 0, w - 1, h - 1);
        g.setColor(new Color(60, 60, 60));
        int margin = Math.max(2, w / 10);
        int y = margin;
        for (String line : new String(a.data, StandardCharsets.UTF_8).split("\n")) {
            if (y + 2 > h - margin) {
                break;
            }
            int length = Math.min(w - 2 * margin, line.trim().length() * (w - 2 * margin) / 60);
            g.fillRect(margin, y, length, Math.max(1, h / 60));
            y += Math.max(3, h / 25);
        }
        g.dispose();
        return png(page);
    }
}
