/*
 * Guesses the dominant language of a text among Korean, US English, Japanese and Chinese by
 * classifying each character by Unicode block. inferInternal strips URLs and tags,
 * spreadAsKnownLocales tallies per-locale character and run counts over a bounded prefix,
 * LocaleStat turns each count into a tolerance band, and a single pass picks the winner. Japanese
 * is then preferred over Chinese when both appear. infer returns only the locale and dumpInfer
 * only the text built by dump, with null meaning no classifiable character was found.
 */
package com.nhn.pwe.android.mail.core.translate.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.nhn.pwe.android.mail.core.common.utils.MapUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LocaleInferenceHelper {
    /**
     * Default number of leading characters examined, counted after sanitizing.
     */
    private static final int MAX_SENTENCE_LENGTH = 5000;
    /**
     * Share of a locale's character count that sets its tolerance band; counts inside the band are
     * close enough that run counts decide.
     */
    private static final float FREQUENCY_COMPARISON_RATIO = 0.3f;

    /**
     * Removes an http or https scheme with the following run of letters, digits and dots, and
     * anything between angle brackets, so these are not counted as English letters.
     */
    private static final String SANITIZE_PATTERN = "https?://[a-zA-Z0-9.]+|<[^>]*>";

    @Nullable
    public static Locale infer(String sentence) {
        return infer(sentence, MAX_SENTENCE_LENGTH);
    }

    @Nullable
    public static Locale infer(String sentence, int maxCharCount) {
        Pair<Locale, String> inferenceResult = inferInternal(sentence, maxCharCount, false);
        return inferenceResult.first;
    }

    @NonNull
    public static String dumpInfer(String sentence) {
        return dumpInfer(sentence, MAX_SENTENCE_LENGTH);
    }

    @NonNull
    public static String dumpInfer(String sentence, int maxCharCount) {
        Pair<Locale, String> inferenceResult = inferInternal(sentence, maxCharCount, true);
        return inferenceResult.second;
    }

    @NonNull
    public static Pair<Locale, String> inferInternal(String sentence, int maxCharCount, boolean usdDump) {

        sentence = sentence.replaceAll(SANITIZE_PATTERN, "");

        Map<Locale, LocaleStat> knownLocalMap = spreadAsKnownLocales(sentence, maxCharCount);

        if(MapUtils.isEmpty(knownLocalMap)) {
            return new Pair<>(null, dump(sentence, knownLocalMap, null));
        }

        // Bands are computed only after counting finishes, because they depend on the final
        // charCount.
        for(LocaleStat stat : knownLocalMap.values()) {
            stat.calculateFreqCompRange(FREQUENCY_COMPARISON_RATIO);
        }

        LocaleStat inferredLocaleStat = null;

        // The first entry visited seeds the candidate; HashMap gives no defined visiting order.
        for(Locale locale : knownLocalMap.keySet()) {
            LocaleStat localeStat = knownLocalMap.get(locale);

            if(inferredLocaleStat == null) {
                inferredLocaleStat = localeStat;
                continue;
            }

            // A challenger must exceed the candidate's lower band edge. Above the upper edge it
            // wins outright; inside the band it wins with an equal or larger run count. E.g.
            // candidate charCount 10 gives a band of 7 to 13: a challenger with 14 wins, one with
            // 12 wins only if its freqCount is at least the candidate's, and one with 7 never
            // wins.
            if(localeStat.charCount > inferredLocaleStat.minFreqComparisonRange) {
                if(localeStat.charCount > inferredLocaleStat.maxFreqComparisonRange ||
                        localeStat.freqCount >= inferredLocaleStat.freqCount) {
                    inferredLocaleStat = localeStat;
                }
            }
        }

        if(inferredLocaleStat == null) {
            return new Pair<>(null, dump(sentence, knownLocalMap, null));
        }

        // 일본어 (한자 -> 히라가나 -> 가타가나 순서) /  중국어 (한자)로 추론하게 되면
        // 한글 + 일본어 (한자 -> 히라가나 -> 가타가나 순서) /  한글 + 중국어 (한자)
        // 와 같이 나올 수 있어서 일본이 포함된 경우 일본으로 표시한다.
        if(inferredLocaleStat.locale == Locale.CHINA) {
            // Ideographs always count as CHINA, so any kana present switches the result to JAPAN
            // even when ideographs outnumber kana. Comparing with == works because getLocaleOfChar
            // returns only the Locale constants.
            for(Locale locale : knownLocalMap.keySet()) {
                if(locale == Locale.JAPAN) {
                    inferredLocaleStat = knownLocalMap.get(locale);
                    break;
                }
            }
        }

        return new Pair<>(inferredLocaleStat.locale, dump(sentence, knownLocalMap, inferredLocaleStat.locale));
    }

    private static Map<Locale, LocaleStat> spreadAsKnownLocales(String sentence, int maxCharCount) {

        Map<Locale, LocaleStat> knownLocalMap = new HashMap<>();

        if(!StringUtils.isEmpty(sentence)) {
            Locale prevLocale = null;
            // Zero or a negative maxCharCount scans nothing and yields an empty map.
            int charCount = Math.min(sentence.length(), maxCharCount);

            for(int i = 0; i < charCount; i++) {
                char character = sentence.charAt(i);

                Locale locale = getLocaleOfChar(character);

                // An unclassified character such as a space or digit ends the current run, so the
                // next classified character starts a new one.
                if(locale == null) {
                    prevLocale = null;
                    continue;
                }

                if(!knownLocalMap.containsKey(locale)) {
                    knownLocalMap.put(locale, new LocaleStat(locale));
                }

                LocaleStat localeStat = knownLocalMap.get(locale);
                localeStat.charCount++;
                // charCount counts every character of a locale, while freqCount counts runs. E.g.
                // "ab 가c" gives US charCount 3 and freqCount 2, and KOREA charCount 1 and
                // freqCount 1.
                if(prevLocale != null) {
                    if(prevLocale == locale) {
                        continue;
                    }
                }
                localeStat.freqCount++;
                prevLocale = locale;
            }
        }
        return knownLocalMap;
    }


    private static Locale getLocaleOfChar(char character) {
        // Checks run in a fixed order and the first match wins; only ASCII letters count as
        // English.
        Locale locale = null;
        if(isKorean(character)) {
            locale = Locale.KOREA;
        } else if(isEnglish(character)) {
            locale = Locale.US;
        } else if(isJapanese(character)) {
            locale = Locale.JAPAN;
        } else if (isChinese(character)) {
            locale = Locale.CHINA;
        }
        return locale;
    }


    private static boolean isKorean(char c) {
        Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
        return unicodeBlock == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO ||
                unicodeBlock == Character.UnicodeBlock.HANGUL_JAMO ||
                unicodeBlock == Character.UnicodeBlock.HANGUL_SYLLABLES;
    }

    private static boolean isEnglish(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    private static boolean isJapanese(char c) {
        Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
        return unicodeBlock == Character.UnicodeBlock.HIRAGANA ||
                unicodeBlock == Character.UnicodeBlock.KATAKANA ||
                unicodeBlock == Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS;
    }

    private static boolean isChinese(char c) {
        return isCJK(c);
    }

    private static boolean isCJK(char c) {
        Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
        return unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
                unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
                unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B ||
                unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS ||
                unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||
                unicodeBlock == Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT ||
                unicodeBlock == Character.UnicodeBlock.ENCLOSED_CJK_LETTERS_AND_MONTHS;
    }

    /**
     * Stops after one reason line when the text is empty, no locale was found or none was
     * inferred. Otherwise it lists each locale's counts and bands, then the text abbreviated to 20
     * characters and the result.
     */
    private static String dump(String sentence, Map<Locale, LocaleStat> knownLocalMap, Locale inferredLocale) {
        StringBuilder dumpBuilder = new StringBuilder();
        dumpBuilder.append("\nLocaleInferenceHelper : -- DUMP Result of LocaleInferenceHelper --\n");
        if(StringUtils.isEmpty(sentence)) {
            dumpBuilder.append("sentence is empty\n");
            return dumpBuilder.toString();
        }
        
        if(MapUtils.isEmpty(knownLocalMap)) {
            dumpBuilder.append("knownLocalMap map is empty\n");
            return dumpBuilder.toString();
        }

        if(inferredLocale == null) {
            dumpBuilder.append("inferred Locale is empty\n");
            return dumpBuilder.toString();
        }

        for(LocaleStat localeStat : knownLocalMap.values()) {
            dumpBuilder.append("Locale : ");
            dumpBuilder.append(localeStat.locale.getCountry());
            dumpBuilder.append(" charCount : ");
            dumpBuilder.append(localeStat.charCount);
            dumpBuilder.append(" minFreqCompRange : ");
            dumpBuilder.append(localeStat.minFreqComparisonRange);
            dumpBuilder.append(" maxFreqCompRange : ");
            dumpBuilder.append(localeStat.maxFreqComparisonRange);
            dumpBuilder.append("\n");
        }

        dumpBuilder.append("Result : Sentence [");
        dumpBuilder.append(StringUtils.abbreviate(sentence, 20));
        dumpBuilder.append("] is inferred as ");
        dumpBuilder.append(inferredLocale);
        dumpBuilder.append("\n");

        return dumpBuilder.toString();
    }

    /**
     * Per-locale tallies filled by spreadAsKnownLocales; the band fields hold meaningful values
     * only after calculateFreqCompRange.
     */
    static class LocaleStat {
        Locale locale;
        int charCount;
        int freqCount;
        int minFreqComparisonRange;
        int maxFreqComparisonRange;

        public LocaleStat(Locale locale) {
            this.locale = locale;
            this.charCount = 0;
            this.freqCount = 0;
        }

        public void calculateFreqCompRange(float freqCompRatio) {
            if(charCount <= 0) {
                minFreqComparisonRange = 0;
                maxFreqComparisonRange = 0;
            }

            // The band is charCount minus and plus the truncated ratio share, clamped at zero
            // below. E.g. charCount 3 at 0.3 gives rangeUnit 0, so the band is 3 to 3.
            int rangeUnit = (int)(charCount*freqCompRatio);
            minFreqComparisonRange = Math.max(charCount - rangeUnit, 0);
            maxFreqComparisonRange = charCount + rangeUnit;
        }
    }

}
