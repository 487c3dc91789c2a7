/*
 * String helpers for mail text: HTML entity decoding, newline and control-character handling,
 * removal of search highlight and HTML tags, regex escaping, and locale-fixed formatting. Every
 * helper except emailDisplayConverter and formatMachineReadable turns null or empty input into an
 * empty string. UIUtils.makePattern relies on escapeRegularExpressionSpecialChrs to build its
 * search patterns.
 */
package com.nhn.pwe.android.mail.core.common.utils;

import android.support.annotation.NonNull;

import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class TextUtils {

    /**
     * Decodes HTML entities rather than removing them, e.g. "a &amp; b" becomes "a & b". Null or
     * empty input gives "".
     */
    public static String stripHtmlSpecialChrs(String str) {
        if (StringUtils.isEmpty(str)) {
            return "";
        }
        return StringEscapeUtils.unescapeHtml4(str);
    }

    public static String stripPlainTextSpecialChrs(String str) {
        if (StringUtils.isEmpty(str)) {
            return "";
        }
        String returnString = str;
        // Each newline becomes a <p> tag, e.g. "a\nb" gives "a<p>b"; no closing tags are added.
        returnString = returnString.replaceAll("\n", "<p>");
        return returnString;
    }


    public static String escapeSearchSpecificCharacter(String str) {
        if (StringUtils.isEmpty(str)) {
            return "";
        }
        String returnString = str;
        // Removes only the search highlight markup, that is the class-tagged and plain <b>
        // openings and </b> closings; all other tags stay.
        returnString = returnString.replaceAll("<b class='_search'>", "");
        returnString = returnString.replaceAll("<b>", "");
        returnString = returnString.replaceAll("</b>", "");
        return returnString;
    }

    public static String emailDisplayConverter(String str) {
        if (str.indexOf("@") >= 13) {
            return str.replaceFirst("@", "\n@");
        }
        return str;
    }


    public static String stripEscapeCharactor(String str) {
        if (StringUtils.isEmpty(str)) {
            return "";
        }
        String returnString = str;
        // "\b" in a Java string is the backspace character, not a regex word boundary. Each
        // replaceAll here removes one literal control character, and trim then drops the outer
        // whitespace.
        returnString = returnString.replaceAll("\b", "");
        returnString = returnString.replaceAll("\n", "");
        returnString = returnString.replaceAll("\t", "");
        returnString = returnString.replaceAll("\f", "");
        returnString = returnString.replaceAll("\r", "");
        returnString = returnString.trim();

        return returnString;
    }


    public static String formatMachineReadable(String format, Object... args) {
        // Locale.US keeps digits and the decimal point fixed; e.g. "%.1f" with 1.5 gives "1.5"
        // even where the device locale uses a comma.
        return String.format(Locale.US, format, args);
    }


    /**
     * 정규식에서 사용하는 스페셜 캐릭터를 escape 시킨다.
     */
    public static String escapeRegularExpressionSpecialChrs(@NonNull String original) {
        if (StringUtils.isEmpty(original)) {
            return "";
        }

        // Puts a backslash before each listed regex metacharacter, e.g. "a.b*" becomes "a\.b\*".
        // The replacement "\\\\$1" is a literal backslash followed by the matched character.
        return original.replaceAll("([\\\\\\.\\[\\{\\}\\(\\)\\*\\+\\?\\^\\$\\|])", "\\\\$1");
    }


    /**
     * html tag를 삭제한다.
     */
    public static String escapeHTMLTag(@NonNull String html) {
        if (StringUtils.isEmpty(html)) {
            return "";
        }

        // Removes everything from a < up to the next >, e.g. "<b>hi</b>" gives "hi"; a < with no
        // later > is kept.
        return html.replaceAll("<[^>]*>", "");
    }


}
