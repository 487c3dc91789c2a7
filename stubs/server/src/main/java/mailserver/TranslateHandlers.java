/*
 * Stand-in for the translator service that the read screen's page loads (the translate API URL of
 * AppConfiguration): the script that gives the page NaverTranslator.translate_extend(source, target),
 * and the translation call that script makes for the page's texts. No translation engine runs on
 * this machine, so this stand-in does not translate: it marks each text with the target language
 * ("[ko] Lunch on Friday?"), for the pairs the service offers (Korean to or from English, Japanese
 * and Chinese), and refuses any other pair.
 */
package mailserver;

import mailserver.MailServer.Handler;
import mailserver.MailServer.Raw;
import mailserver.MailServer.Req;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class TranslateHandlers {

    private static final List<String> WITH_KOREAN = List.of("en", "ja", "zh");

    /** Translates the text nodes of the page's subject and body in place, then tells the app. */
    private static final String SCRIPT = """
            var NaverTranslator = {
                translate_extend: function (source, target) {
                    var nodes = [];
                    ["mailSubject", "mailBody"].forEach(function (id) {
                        var walker = document.createTreeWalker(document.getElementById(id), NodeFilter.SHOW_TEXT);
                        while (walker.nextNode()) {
                            if (walker.currentNode.nodeValue.trim()) {
                                nodes.push(walker.currentNode);
                            }
                        }
                    });
                    var xhr = new XMLHttpRequest();
                    xhr.open("POST", "%s/translate");
                    xhr.onload = function () {
                        if (xhr.status == 200) {
                            JSON.parse(xhr.responseText).texts.forEach(function (text, i) {
                                nodes[i].nodeValue = text;
                            });
                        }
                        translationViewUI.onTranslationComplete();
                    };
                    xhr.send(JSON.stringify({source: source, target: target, texts: nodes.map(function (n) { return n.nodeValue; })}));
                }
            };
            """;

    static void register(Map<String, Handler> routes) {
        routes.put("/js/NaverTranslator.js", q -> new Raw(200, "application/javascript; charset=UTF-8", null,
                String.format(SCRIPT, "http://" + q.host()).getBytes(StandardCharsets.UTF_8)));
        routes.put("/translate", TranslateHandlers::translate);
    }

    @SuppressWarnings("unchecked")
    private static Object translate(Req q) {
        Map<String, Object> request = MailServer.GSON.fromJson(new String(q.body, StandardCharsets.UTF_8), Map.class);
        String source = String.valueOf(request.get("source"));
        String target = String.valueOf(request.get("target"));
        if (!(source.equals("ko") ? WITH_KOREAN.contains(target) : target.equals("ko") && WITH_KOREAN.contains(source))) {
            return new Raw(400, "text/plain; charset=UTF-8", null, "unsupported language pair".getBytes(StandardCharsets.UTF_8));
        }
        List<String> texts = new ArrayList<>();
        for (Object text : (List<Object>) request.get("texts")) {
            texts.add("[" + target + "] " + text);
        }
        return Map.of("texts", texts);
    }
}
