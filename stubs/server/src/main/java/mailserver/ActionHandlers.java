/*
 * Stand-in for the mail server (a small working replacement): what the app does to chosen mails
 * and to a sender's mails: read, flag, move, delete, spam report and cancel
 * (MailListRemoteStoreInterface, SenderListRemoteStore).
 */
package mailserver;

import mailserver.MailServer.Handler;
import mailserver.MailServer.Req;
import mailserver.Store.Mail;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class ActionHandlers {

    static void register(Map<String, Handler> routes, Store s) {
        routes.put("/json/select/setStatus/read", q -> each(s, q, m -> s.setRead(m, !"unread".equals(q.s("status"))), true));
        routes.put("/json/select/setStatus/mark", q -> each(s, q, m -> m.set(Store.FLAGGED, !"unmark".equals(q.s("status"))), true));
        routes.put("/json/select/move", q -> move(s, q));
        routes.put("/json/select/delete", q -> each(s, q, s::delete, false));
        routes.put("/json/spam/report", q -> spam(s, q, true));
        routes.put("/json/spam/cancel", q -> spam(s, q, false));
        routes.put("/json/arrange/read", q -> arrange(s, q, m -> s.setRead(m, true)));
        routes.put("/json/arrange/delete", q -> arrange(s, q, s::delete));
        routes.put("/json/arrange/move", q -> moveSenders(s, q));
    }

    /** Applies the action to each named mail; none of them existing is the app's not-exist error. */
    private static Object each(Store s, Req q, Consumer<Mail> action, boolean withFolders) {
        List<Mail> mails = s.expand(q.s("mailSNList"));
        if (mails.isEmpty()) {
            return Store.notExist();
        }
        mails.forEach(action);
        return withFolders ? s.withFolders(Store.ok()) : Store.ok();
    }

    private static Object move(Store s, Req q) {
        int target = q.i("targetFolderSN", Integer.MIN_VALUE);
        if (!s.folders.containsKey(target)) {
            return Store.fail("FOLDER_NOT_EXIST");
        }
        if (q.i("autoMove", 0) == 1) {
            for (String email : q.s("emails").split("[;,]")) {
                if (!email.isBlank()) {
                    s.moveRules.put(email.trim().toLowerCase(Locale.ROOT), target);
                }
            }
        }
        return each(s, q, m -> s.move(m, target), false);
    }

    /** Reporting moves the mails to spam (and blocks their senders when asked); cancel brings them back. */
    private static Object spam(Store s, Req q, boolean report) {
        List<Mail> mails = s.expand(q.s("mailSNList"));
        if (mails.isEmpty()) {
            return Store.notExist();
        }
        for (Mail m : mails) {
            String sender = m.from.email.toLowerCase(Locale.ROOT);
            if (report && q.flag("rejectCheck")) {
                s.blocked.add(sender);
            } else if (!report) {
                s.blocked.remove(sender);
            }
            s.move(m, report ? Store.SPAM : s.folderFor(m.from));
        }
        return Store.ok();
    }

    /** The folders of a sender action: the current one, or every receiving folder plus the one named. */
    private static Predicate<Mail> senderMails(Store s, Req q) {
        Set<String> senders = Arrays.stream(q.s("fromEmail").split("[;,]")).map(e -> e.trim().toLowerCase(Locale.ROOT))
                .filter(e -> !e.isEmpty()).collect(Collectors.toSet());
        int folder = q.i("folderSN", -1);
        List<Integer> include = Store.intList(q.s("includeFolderSN"));
        Predicate<Mail> folders = "current".equals(q.s("folderType")) && folder >= 0 ? m -> m.folder == folder
                : m -> Store.receiving(m.folder) || include.contains(m.folder);
        return folders.and(m -> senders.contains(m.from.email.toLowerCase(Locale.ROOT)));
    }

    private static Object arrange(Store s, Req q, Consumer<Mail> action) {
        List<Mail> mails = s.sorted(senderMails(s, q));
        mails.forEach(action);
        return Store.ok();
    }

    private static Object moveSenders(Store s, Req q) {
        int target = q.i("targetFolderSN", Integer.MIN_VALUE);
        if (!s.folders.containsKey(target)) {
            return Store.fail("FOLDER_NOT_EXIST");
        }
        return arrange(s, q, m -> s.move(m, target));
    }
}
