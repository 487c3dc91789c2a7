/*
 * Holds the fixed language table for the translation dialog: Korean pairs with Japanese, Chinese
 * and English, and those three pair only with Korean. Its methods build ordered locale lists, turn
 * them into picker labels in the same order, and map a locale back to a list position by country
 * code.
 */
package com.nhn.pwe.android.mail.core.translate.front;

import android.content.Context;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class TranslationUtils {
    public static final String LANG_CODE_KOREAN = "ko";
    public static final String LANG_CODE_US = "en";
    public static final String LANG_CODE_JAPANESE = "ja";
    public static final String LANG_CODE_CHINESE = "zh";

    public static final int TRANSLATION_CHECK_INTERVAL = 500;

    public static final long TRANSLATION_SCRIPT_LOADING_TIMEOUT = 10000;

    /**
     * Builds a new list on each call, ordered US, Korea, Japan, China; callers rely on this order
     * as picker positions.
     */
    public static List<Locale> getAvailableSrcLocales() {
        List<Locale> srcLocales = new ArrayList<>();
        srcLocales.add(Locale.US);
        srcLocales.add(Locale.KOREA);
        srcLocales.add(Locale.JAPAN);
        srcLocales.add(Locale.CHINA);
        return srcLocales;
    }

    public static List<Locale> getAvailableDestLocales(Locale srcLocale) {
        List<Locale> destLocales = new ArrayList<>();

        // Matching is a case-insensitive prefix test on the language code; an unlisted language
        // returns an empty list.
        if (StringUtils.startsWithIgnoreCase(srcLocale.getLanguage(), LANG_CODE_KOREAN)) {
            destLocales.add(Locale.JAPAN);
            destLocales.add(Locale.CHINA);
            destLocales.add(Locale.US);
        } else if (StringUtils.startsWithIgnoreCase(srcLocale.getLanguage(), LANG_CODE_US)) {
            destLocales.add(Locale.KOREA);
        } else if (StringUtils.startsWithIgnoreCase(srcLocale.getLanguage(), LANG_CODE_JAPANESE)) {
            destLocales.add(Locale.KOREA);
        } else if (StringUtils.startsWithIgnoreCase(srcLocale.getLanguage(), LANG_CODE_CHINESE)) {
            destLocales.add(Locale.KOREA);
        }

        return destLocales;
    }

    /**
     * Returns empty text for null, when no Context is available, or for a language outside the
     * four codes.
     */
    public static String localeToUserFriendlyText(Locale locale) {
        if(locale == null) {
            return StringUtils.EMPTY;
        }

        Context context = ContextProvider.getContext();
        if(context == null) {
            return StringUtils.EMPTY;
        }

        if (StringUtils.startsWithIgnoreCase(locale.getLanguage(), LANG_CODE_KOREAN)) {
            return context.getString(R.string.mail_read_translate_lang_ko);
        } else if (StringUtils.startsWithIgnoreCase(locale.getLanguage(), LANG_CODE_US)) {
            return context.getString(R.string.mail_read_translate_lang_en);
        } else if (StringUtils.startsWithIgnoreCase(locale.getLanguage(), LANG_CODE_JAPANESE)) {
            return context.getString(R.string.mail_read_translate_lang_ja);
        } else if (StringUtils.startsWithIgnoreCase(locale.getLanguage(), LANG_CODE_CHINESE)) {
            return context.getString(R.string.mail_read_translate_lang_zh);
        }

        return StringUtils.EMPTY;
    }

    /**
     * Element i labels localeList.get(i), so a picker position maps straight back to the list.
     */
    public static String[] toStringArray(List<Locale> localeList) {
        String[] values;
        if (Utils.isEmpty(localeList)) {
            values = new String[0];
        } else {
            int size = localeList.size();
            values = new String[size];
            for (int i = 0; i < size; i++) {
                values[i] = localeToUserFriendlyText(localeList.get(i));
            }
        }

        return values;
    }

    /**
     * Compares only country codes, after mapping TW to CN and GB to US; e.g. en_GB finds Locale.US
     * and zh_TW finds Locale.CHINA. A locale with no country, such as plain "ko", gives -1, as do
     * a null locale and an empty list.
     */
    public static int findLocaleIndex(List<Locale> srcLocales, Locale parsedLocale) {

        if (Utils.isEmpty(srcLocales) || parsedLocale == null) {
            return -1;
        }

        int srcLocaleSize = srcLocales.size();
        for (int i = 0; i < srcLocaleSize; i++) {
            if (StringUtils.equals(convertSupportContryCode(parsedLocale.getCountry()), srcLocales.get(i).getCountry())) {
                return i;
            }
        }

        return -1;
    }

    private static String convertSupportContryCode(String convertContryCode) {
        // endsWithIgnoreCase also accepts lowercase codes, so "tw" maps to "CN"; any other code
        // passes through unchanged.
        if (StringUtils.endsWithIgnoreCase(convertContryCode, "TW")) {
            return "CN";
        } else if (StringUtils.endsWithIgnoreCase(convertContryCode, "GB")) {
            return "US";
        }
        return convertContryCode;
    }
}
