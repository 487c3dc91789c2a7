/*
 * Stand-in for the mail server (a small working replacement): the contacts API. Search, photos,
 * the user's own profile, contact details, important (VIP) contacts and distribution lists
 * (ContactApiRemoteStore). These answer in the contacts API's own envelope: code, message, data.
 */
package mailserver;

import mailserver.MailServer.Handler;
import mailserver.MailServer.Raw;
import mailserver.MailServer.Req;
import mailserver.Store.Contact;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

final class ContactHandlers {

    static void register(Map<String, Handler> routes, Store s) {
        routes.put("/mobile/searchContact.nhn", q -> search(s, q));
        routes.put("/mobile/empPhoto.nhn", q -> photo(s, q));
        routes.put("/mobile/calendar/selectProfile.nhn", q -> profile(s, q));
        routes.put("/mobile/contact.nhn", q -> contact(s, q));
        routes.put("/mobile/mail/setImportantContact.nhn", q -> setImportant(s, q));
        routes.put("/mobile/mail/domainDlComposition.nhn", q -> dl(s, q));
    }

    private static Map<String, Object> success(Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", "SUCCESS");
        r.put("message", "");
        r.put("data", data);
        return r;
    }

    private static Map<String, Object> failure(String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", "FAIL");
        r.put("message", message);
        r.put("failType", message);
        return r;
    }

    private static String photoUrl(Req q, Contact c) {
        return c.photo == null ? "" : "http://" + q.host() + "/mobile/empPhoto.nhn?employeeId=" + c.no;
    }

    private static boolean matches(String text, String keyword) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    private static Object search(Store s, Req q) {
        String keyword = q.s("filterSearch").trim();
        Comparator<Contact> byName = Comparator.comparing(c -> c.name.toLowerCase(Locale.ROOT));
        List<Contact> found = s.contacts.stream()
                .filter(c -> matches(c.name, keyword) || (!"name".equals(q.s("filterType")) && matches(c.email, keyword)))
                .sorted("desc".equals(q.s("sortDirection")) ? byName.reversed() : byName).collect(Collectors.toList());
        int size = q.i("pagePerLength", 10) <= 0 ? found.size() : q.i("pagePerLength", 10);
        int from = Math.max(0, (q.i("pageIndex", 1) - 1) * size);
        List<Map<String, Object>> data = new ArrayList<>();
        for (Contact c : found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))) {
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("addressno", String.valueOf(c.no));
            j.put("blogurl", "");
            j.put("companyName", c.company);
            j.put("contactType", c.type);
            j.put("department", c.department);
            j.put("domainName", Store.domain(c.email));
            j.put("email", c.email);
            j.put("importantContactYn", c.important ? "Y" : "N");
            j.put("isDomainContact", String.valueOf("E".equals(c.type)));
            j.put("isExcutiveYn", "N");
            j.put("isfrequent", "N");
            j.put("jobTitle", c.jobTitle);
            j.put("name", c.name);
            j.put("naverid", "");
            j.put("nickName", "");
            j.put("photoPath", photoUrl(q, c));
            j.put("repReceivePhotoPath", "");
            j.put("telephoneno", c.mobile.isEmpty() ? c.phone : c.mobile);
            j.put("teltypecode", c.mobile.isEmpty() ? "WORK" : "MOBILE");
            j.put("uploadPhotoPath", "");
            data.add(j);
        }
        return success(data);
    }

    private static Contact byNo(Store s, String no) {
        return s.contacts.stream().filter(c -> String.valueOf(c.no).equals(no) || c.email.equalsIgnoreCase(no))
                .findFirst().orElse(null);
    }

    private static Object photo(Store s, Req q) {
        Contact c = byNo(s, q.s("employeeId"));
        return c == null || c.photo == null ? Raw.notFound() : new Raw(200, "image/png", null, Base64.getDecoder().decode(c.photo));
    }

    private static Object profile(Store s, Req q) {
        Contact own = s.contact(s.address);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("name", s.settings.userName);
        data.put("email", s.address);
        data.put("image", own == null ? "" : photoUrl(q, own));
        return success(data);
    }

    private static List<Map<String, Object>> items(String content, String typeCode) {
        if (content == null || content.isEmpty()) {
            return List.of();
        }
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("content", content);
        j.put("defaultYn", "Y");
        j.put("typeCode", typeCode);
        return List.of(j);
    }

    /** A contact as the app's ContactInfoModel reads it. */
    private static Map<String, Object> info(Req q, Contact c) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("contactNo", c.no);
        j.put("contactType", "E".equals(c.type) ? "shared" : "private");
        j.put("name", Map.of("content", c.name));
        j.put("position", Map.of("content", c.jobTitle, "executiveYn", "N"));
        j.put("organizations", List.of(Map.of("content", c.company, "department", c.department, "jobTitle", c.jobTitle,
                "officeLocation", "")));
        j.put("emails", items(c.email, "WORK"));
        List<Map<String, Object>> phones = new ArrayList<>(items(c.phone, "WORK"));
        phones.addAll(items(c.mobile, "MOBILE"));
        j.put("telephones", phones);
        if (c.photo != null) {
            j.put("photos", List.of(Map.of("thumbnailPath", photoUrl(q, c), "originalPath", photoUrl(q, c), "content", photoUrl(q, c))));
        }
        if (!c.department.isEmpty()) {
            j.put("groups", List.of(Map.of("groupNo", "1", "groupName", c.department, "domainId", 1, "jobTitle", c.jobTitle)));
        }
        j.put("importantContactYn", c.important ? "Y" : "N");
        j.put("importantContactNo", c.important ? c.no : 0);
        return j;
    }

    private static Object contact(Store s, Req q) {
        if (q.has("contactNos")) {
            List<Contact> found = Store.intList(q.s("contactNos")).stream().map(no -> byNo(s, String.valueOf(no)))
                    .filter(c -> c != null).collect(Collectors.toList());
            found.forEach(c -> c.important = q.flag("importantContactYN"));
            return found.isEmpty() ? failure("CONTACT_NOT_EXIST") : success(found.size());
        }
        if ("myContactInfo".equals(q.s("m"))) {
            Contact own = s.contact(s.address);
            if (own == null) {
                own = new Contact();
                own.name = s.settings.userName;
                own.email = s.address;
            }
            return success(info(q, own));
        }
        String email = q.s("email");
        String name = q.s("name");
        Contact c = email.isEmpty() ? s.contacts.stream().filter(x -> x.name.equals(name)).findFirst().orElse(null)
                : s.contact(email);
        return success(c == null ? null : info(q, c));
    }

    /** Marks the address important, adding it to the contacts first when it is not one yet. */
    private static Object setImportant(Store s, Req q) {
        String email = q.s("email").trim();
        if (!email.contains("@")) {
            return failure("INVALID_PARAMETER");
        }
        Contact c = s.contact(email);
        if (c == null) {
            c = new Contact();
            c.no = s.nextContactNo++;
            c.email = email;
            c.name = q.has("name") ? q.s("name") : email.substring(0, email.indexOf('@'));
            c.type = "P";
            s.contacts.add(c);
        }
        c.important = q.flag("importantContactYN");
        return success(1);
    }

    private static Object dl(Store s, Req q) {
        Store.Dl dl = s.dls.stream().filter(d -> d.email.equalsIgnoreCase(q.s("dlEmail"))).findFirst().orElse(null);
        if (dl == null) {
            return failure("DL_NOT_EXIST");
        }
        int size = q.i("pagePerLength", 0) <= 0 ? dl.members.size() : q.i("pagePerLength", 0);
        int from = Math.max(0, (q.i("pageIndex", 1) - 1) * size);
        List<Map<String, Object>> members = new ArrayList<>();
        for (Store.Addr a : dl.members.subList(Math.min(from, dl.members.size()), Math.min(from + size, dl.members.size()))) {
            Contact c = s.contact(a.email);
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("name", a.name);
            j.put("email", a.email);
            j.put("domainId", q.i("domainId", 1));
            j.put("photh", c == null ? "" : photoUrl(q, c));
            j.put("targetType", 1);
            j.put("groupName", c == null ? "" : c.department);
            members.add(j);
        }
        return success(Map.of("resultData", members, "totalLength", dl.members.size()));
    }
}
