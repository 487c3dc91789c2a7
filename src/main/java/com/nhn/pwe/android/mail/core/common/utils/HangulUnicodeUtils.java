/*
 * Classifies characters by Unicode Hangul block and splits precomposed syllables into conjoining
 * jamo by arithmetic. A syllable's offset from U+AC00 equals (initial × 21 + medial) × 28 + final.
 * The private find*Index methods recover each part by division and remainder, and the convert*
 * methods add that index to the start of the matching conjoining range. Compatibility initial
 * consonants go through a fixed table to their conjoining forms, so convertHangulJamoChoseong can
 * turn a whole string into initial consonants.
 */
package com.nhn.pwe.android.mail.core.common.utils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class HangulUnicodeUtils {
    private HangulUnicodeUtils() {
    }

    private static final int CHOSEONG_START = 0x1100;
    private static final int CHOSEONG_END = 0x115E;
    private static final int JUNGSEONG_START = 0x1161;
    private static final int JUNGSEONG_END = 0x11A7;
    private static final int JONGSEONG_START = 0x11A8;
    private static final int JONSEONG_END = 0x11FF;

    private static final char HANGUL_SYLLABLES_START = 0xAC00; // <가>
    /**
     * Each initial has 21 medials and 28 final slots, where slot 0 means no final, so 21 × 28 =
     * 588 syllables share each initial.
     */
    private static final int JUNGSEONG_RANGE = 21;
    private static final int JONGSEONG_RANGE = 28;

    /*
    호환용 한글 자모의 초성 범위 0x3131 ~ 0x314E
    &#12593; ㄱ HANGUL LETTER KIYEOK
    &#12594; ㄲ HANGUL LETTER SSANGKIYEOK
    &#12596; ㄴ HANGUL LETTER NIEUN
    &#12599; ㄷ HANGUL LETTER TIKEUT
    &#12600; ㄸ HANGUL LETTER SSANGTIKEUT
    &#12601; ㄹ HANGUL LETTER RIEUL
    &#12609; ㅁ HANGUL LETTER MIEUM
    &#12610; ㅂ HANGUL LETTER PIEUP
    &#12611; ㅃ HANGUL LETTER SSANGPIEUP
    &#12613; ㅅ HANGUL LETTER SIOS
    &#12614; ㅆ HANGUL LETTER SSANGSIOS
    &#12615; ㅇ HANGUL LETTER IEUNG
    &#12616; ㅈ HANGUL LETTER CIEUC
    &#12617; ㅉ HANGUL LETTER SSANGCIEUC
    &#12618; ㅊ HANGUL LETTER CHIEUCH
    &#12619; ㅋ HANGUL LETTER KHIEUKH
    &#12620; ㅌ HANGUL LETTER THIEUTH
    &#12621; ㅍ HANGUL LETTER PHIEUPH
    &#12622; ㅎ HANGUL LETTER HIEUH
    */
    private static final Map<Integer, Integer> COMPATIBILITY_CHOSEONG_MAP = new HashMap<Integer, Integer>();
    static {
        // Keys are compatibility initials, and values are the conjoining initials U+1100 to U+1112
        // in order. Compatibility letters absent from the table, such as vowels and final
        // clusters, are not treated as initials.
        COMPATIBILITY_CHOSEONG_MAP.put(0x3131, 0x1100);
        COMPATIBILITY_CHOSEONG_MAP.put(0x3132, 0x1101);
        COMPATIBILITY_CHOSEONG_MAP.put(0x3134, 0x1102);
        COMPATIBILITY_CHOSEONG_MAP.put(0x3137, 0x1103);
        COMPATIBILITY_CHOSEONG_MAP.put(0x3138, 0x1104);
        COMPATIBILITY_CHOSEONG_MAP.put(0x3139, 0x1105);
        COMPATIBILITY_CHOSEONG_MAP.put(0x3141, 0x1106);
        COMPATIBILITY_CHOSEONG_MAP.put(0x3142, 0x1107);
        COMPATIBILITY_CHOSEONG_MAP.put(0x3143, 0x1108);
        COMPATIBILITY_CHOSEONG_MAP.put(0x3145, 0x1109);
        COMPATIBILITY_CHOSEONG_MAP.put(0x3146, 0x110A);
        COMPATIBILITY_CHOSEONG_MAP.put(0x3147, 0x110B);
        COMPATIBILITY_CHOSEONG_MAP.put(0x3148, 0x110C);
        COMPATIBILITY_CHOSEONG_MAP.put(0x3149, 0x110D);
        COMPATIBILITY_CHOSEONG_MAP.put(0x314A, 0x110E);
        COMPATIBILITY_CHOSEONG_MAP.put(0x314B, 0x110F);
        COMPATIBILITY_CHOSEONG_MAP.put(0x314C, 0x1110);
        COMPATIBILITY_CHOSEONG_MAP.put(0x314D, 0x1111);
        COMPATIBILITY_CHOSEONG_MAP.put(0x314E, 0x1112);
    }

    public static boolean isHangulChoseong(char c) {
        return isHangulJamoChoseong(c) || isCompatibilityChoseong(c);
    }

    /**
     * True only for the 19 table keys, so a compatibility vowel in the same block gives false.
     */
    public static boolean isCompatibilityChoseong(char c) {
        boolean result = false;
        if (isHangulCompatibilityJamo(c)) {
            Integer value = COMPATIBILITY_CHOSEONG_MAP.get((int)c);
            if (value != null) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isHangulSyllablesWithNoJongseong(char c) {
        // True when the final index is 0. For example, 하 passes and 한 does not.
        return isHangulSyllables(c) && findJongseongIndex(c) == 0;
    }

    /**
     * Subtracting the final index removes the final. For example, 한 (U+D55C) has final index 4 and
     * becomes U+D558, 하.
     */
    public static char convertToSyllablesWithNoJongseong(char c) {
        return isHangulSyllables(c) ? (char)(c - findJongseongIndex(c)) : c;
    }

    /**
     * Null or empty input gives an empty string. Each char converts on its own, so 한글 gives U+1112
     * U+1100, and non-Hangul chars pass through unchanged.
     */
    public static String convertHangulJamoChoseong(String str) {
        if (StringUtils.isEmpty(str)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (char ch : charArray) {
            sb.append(convertHangulJamoChoseong(ch));
        }
        return sb.toString();
    }

    /**
     * Compatibility initials use the table and return early. Other compatibility jamo fall through
     * and, not being syllables, come back unchanged.
     */
    public static char convertHangulJamoChoseong(final char c) {
        char result = c;
        if (isHangulCompatibilityJamo(c)) {
            Integer value = COMPATIBILITY_CHOSEONG_MAP.get((int)c);
            if (value != null) {
                // 코드값을 char로 변환
                result = (char)value.intValue();
                return result;
            }
        }

        if (isHangulSyllables(c)) {
            result = (char)(CHOSEONG_START + findChoseongIndex(c));
        }
        return result;
    }

    public static char convertHangulJamoJungseong(char c) {
        return isHangulSyllables(c) ? (char)(JUNGSEONG_START + findJungseongIndex(c)) : c;
    }

    public static char convertHangulJamoJongseong(char c) {
        // Subtracts one because final index 0 means no final; for example, 한 with index 4 gives
        // U+11AB. Syllables without a final are returned unchanged.
        return isHangulSyllables(c) && findJongseongIndex(c) > 0 ? (char)(JONGSEONG_START + findJongseongIndex(c) - 1) : c;
    }

    private static int findChoseongIndex(char c) {
        // For 한, the offset is 0xD55C − 0xAC00 = 10588, and 10588 / 588 = 18, so the initial is
        // U+1100 + 18 = U+1112.
        return (c - HANGUL_SYLLABLES_START) / (JUNGSEONG_RANGE * JONGSEONG_RANGE);
    }

    private static int findJungseongIndex(char c) {
        // For 한, 10588 % 588 = 4 and 4 / 28 = 0, so the medial is the first one, U+1161.
        return (c - HANGUL_SYLLABLES_START) % (JUNGSEONG_RANGE * JONGSEONG_RANGE) / JONGSEONG_RANGE;
    }

    private static int findJongseongIndex(char c) {
        // For 한, 10588 % 28 = 4, so it has a final.
        return (c - HANGUL_SYLLABLES_START) % JONGSEONG_RANGE;
    }

    /**
     * 한글 음절 또는 자모 글자인지 판별
     *
     * @param c character
     * @return boolean
     */
    public static boolean isHangul(char c) {
        // True for the syllables block, the conjoining jamo block and the compatibility jamo
        // block.
        Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
        return  Character.UnicodeBlock.HANGUL_SYLLABLES.equals(unicodeBlock)
            || Character.UnicodeBlock.HANGUL_JAMO.equals(unicodeBlock)
            || Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO.equals(unicodeBlock);
    }

    public static boolean isHangulSyllables(char c) {
        Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
        return Character.UnicodeBlock.HANGUL_SYLLABLES.equals(unicodeBlock);
    }

    public static boolean isHangulJamo(char c) {
        Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
        return Character.UnicodeBlock.HANGUL_JAMO.equals(unicodeBlock);
    }

    public static boolean isHangulCompatibilityJamo(char c) {
        Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
        return Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO.equals(unicodeBlock);
    }

    public static boolean isHangulJamoChoseong(char c) {
        Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
        // Requires both the block check and the range U+1100 to U+115E, so medials and finals in
        // the same block give false.
        return Character.UnicodeBlock.HANGUL_JAMO.equals(unicodeBlock) && CHOSEONG_START <= c && c <= CHOSEONG_END;
    }

    public static boolean isHangulJamoJungseong(char c) {
        Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
        return Character.UnicodeBlock.HANGUL_JAMO.equals(unicodeBlock) && JUNGSEONG_START <= c && c <= JUNGSEONG_END;
    }

    public static boolean isHangulJamoJongseong(char c) {
        Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
        return Character.UnicodeBlock.HANGUL_JAMO.equals(unicodeBlock) && JONGSEONG_START <= c && c <= JONSEONG_END;
    }
}
