/*
 * Stand-in for the mail server (a small working replacement): an HTTP server on this machine that
 * answers every path of the app's Retrofit stores (mail API, attachments, contacts, big files,
 * document thumbnails) from one account held in memory.
 *
 * Start: java -cp <classes>:<gson.jar> mailserver.MailServer PORT (0 takes a free port), or
 * MailServer.start(0) in-process, then port() and stop().
 */
package mailserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MailServer {

    interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A body that is not JSON: a file, an image or plain text. */
    static final class Raw {
        final int status;
        final String type;
        final String fileName;
        final byte[] data;

        Raw(int status, String type, String fileName, byte[] data) {
            this.status = status;
            this.type = type;
            this.fileName = fileName;
            this.data = data;
        }

        static Raw text(String text) {
            return new Raw(200, "text/plain; charset=UTF-8", null, text.getBytes(StandardCharsets.UTF_8));
        }

        static Raw notFound() {
            return new Raw(404, "text/plain; charset=UTF-8", null, "Not Found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One request: query and form fields in one map, the headers and the raw body. */
    static final class Req {
        private static final Pattern USER = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*");
        final Map<String, String> params = new HashMap<>();
        final Headers headers;
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            headers = ex.getRequestHeaders();
            body = ex.getRequestBody().readAllBytes();
            parse(ex.getRequestURI().getRawQuery());
            String type = headers.getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String form) {
            if (form == null) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        static String decode(String s) {
            return s == null ? null : URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        boolean has(String key) {
            return params.containsKey(key) && !params.get(key).isEmpty();
        }

        String s(String key) {
            return params.getOrDefault(key, "");
        }

        int i(String key, int def) {
            return Store.parseInt(s(key), def);
        }

        long l(String key, long def) {
            try {
                return Long.parseLong(s(key).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        boolean flag(String key) {
            String v = s(key);
            return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("Y") || v.equals("1");
        }

        String header(String key) {
            String v = headers.getFirst(key);
            return v == null ? "" : decode(v);
        }

        String host() {
            String host = headers.getFirst("Host");
            return host == null ? "127.0.0.1" : host;
        }

        /** The id@domain that a cookie of the sign-in names, if any. */
        String cookieUser() {
            for (String cookie : headers.getOrDefault("Cookie", java.util.List.of())) {
                for (String part : cookie.split(";")) {
                    int eq = part.indexOf('=');
                    Matcher m = USER.matcher(decode(part.substring(eq + 1).trim()));
                    if (eq > 0 && m.find()) {
                        return m.group();
                    }
                }
            }
            return null;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Store store = Store.seed();
    private final Map<String, Handler> routes = new HashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer http;

    private MailServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        AccountHandlers.register(routes, store);
        ListHandlers.register(routes, store);
        ActionHandlers.register(routes, store);
        ReadHandlers.register(routes, store);
        WriteHandlers.register(routes, store);
        ContactHandlers.register(routes, store);
        TranslateHandlers.register(routes);
        StickerHandlers.register(routes);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(executor);
        http.start();
    }

    public static MailServer start(int port) throws IOException {
        return new MailServer(port);
    }

    /** Sets the account's download restriction (seed.json settings.downloadRestricted, false if absent). */
    public void setDownloadRestricted(boolean restricted) {
        synchronized (store) {
            store.settings.downloadRestricted = restricted;
        }
    }

    /** Sets whether the account may use the app (seed.json settings.hasAppAuth, true if absent). */
    public void setHasAppAuth(boolean hasAppAuth) {
        synchronized (store) {
            store.settings.hasAppAuth = hasAppAuth;
        }
    }

    /** Sets how many mails the account may send a day (seed.json settings.sendCountPerDay, 1000 if absent). */
    public void setSendCountPerDay(int count) {
        synchronized (store) {
            store.settings.sendCountPerDay = count;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        MailServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Mail server stand-in on http://127.0.0.1:" + server.port());
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            Handler handler = routes.get(path);
            Object out;
            if (handler == null) {
                out = Raw.notFound();
            } else {
                Req req = new Req(ex);
                synchronized (store) {
                    store.signIn(req.cookieUser());
                    out = handler.handle(req);
                }
            }
            write(ex, out);
        } catch (Exception e) {
            e.printStackTrace();
            write(ex, new Raw(500, "text/plain; charset=UTF-8", null, String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
        } finally {
            ex.close();
        }
    }

    private static void write(HttpExchange ex, Object out) throws IOException {
        Raw raw = out instanceof Raw ? (Raw) out
                : new Raw(200, "application/json; charset=UTF-8", null, GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        if (raw.fileName != null) {
            ex.getResponseHeaders().set("Content-Disposition",
                    "attachment; filename=\"" + raw.fileName.replaceAll("[^\\x20-\\x7e]|[\"\\\\]", "_") + "\"; filename*=UTF-8''" + URLEncoder.encode(raw.fileName, StandardCharsets.UTF_8).replace("+", "%20"));
        }
        ex.sendResponseHeaders(raw.status, raw.data.length == 0 ? -1 : raw.data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(raw.data);
        }
    }
}
