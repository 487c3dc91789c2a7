/*
 * Stand-in for the static server that the write screen's sticker module downloads from (the
 * sticker_version_url and sticker_xml_url resources): the version file, the metadata XML of the
 * sticker sets and the set icons and sticker images that the XML names, all kept as files under
 * resources/sticker. The XML names them at the address this server is reached at, as the real one
 * names its own host.
 */
package mailserver;

import mailserver.MailServer.Handler;
import mailserver.MailServer.Raw;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StickerHandlers {

    private static final String SERVER = "{server}";
    private static final Pattern IMAGE = Pattern.compile(Pattern.quote(SERVER) + "(/sticker/(\\w+))");

    static void register(Map<String, Handler> routes) throws IOException {
        String xml = new String(read("sticker.xml"), StandardCharsets.UTF_8);
        routes.put("/sticker/version", q -> new Raw(200, "text/plain; charset=UTF-8", null, read("version.txt")));
        routes.put("/sticker/sticker.xml", q -> new Raw(200, "application/xml; charset=UTF-8", null,
                xml.replace(SERVER, "http://" + q.host()).getBytes(StandardCharsets.UTF_8)));
        for (Matcher m = IMAGE.matcher(xml); m.find(); ) {
            String file = m.group(2) + ".png";
            routes.put(m.group(1), q -> new Raw(200, "image/png", null, read(file)));
        }
    }

    private static byte[] read(String name) throws IOException {
        try (InputStream in = StickerHandlers.class.getResourceAsStream("/sticker/" + name)) {
            return in.readAllBytes();
        }
    }
}
