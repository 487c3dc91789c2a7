/*
 * Decides whether Hangul search input can be searched, judging it character by character through
 * HangulUnicodeUtils. Names and general keywords share checkSearchableInternal, which takes the
 * first character's class (choseong or not) as the mode and rejects any later character of the
 * opposing class. Keywords are also rejected outright when they start with a choseong. Location
 * names only forbid a choseong after the first character. Blank input is never searchable.
 */
package com.nhn.pwe.android.mail.core.common.utils;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * 검색어를 체크한다.
 *
 */
public class SearchKeywordChecker {
    private static final int SEARCHABLE_KEYWORD_LENGTH = 1;
    private static final int JUNGSEONG_ARAEA = 4510;
    private static final int JUNGSEONG_SSANGARAEA = 4514;

    private SearchKeywordChecker() {
    }

    /**
     * 마지막 입력된 글자가 한글 아래아인가.
     */
    public static boolean isLastKeywordHangulAraea(String keyword) {
        boolean result = false;
        if (!StringUtils.isBlank(keyword)) {
            // Indexing length()-1 is safe here because a non-blank string has at least one
            // character.
            char lastCharacter = keyword.charAt(keyword.length() - 1);
            NLog.d("SearchKeywordChecker", "keyword : " + keyword + ", lastCharacter : " + lastCharacter);
            // Only the last character is checked, against the two jungseong constants.
            if (lastCharacter == (char) JUNGSEONG_ARAEA ||
                    lastCharacter == (char) JUNGSEONG_SSANGARAEA) {
                result = true;
            }
        }
        return result;
    }

    /**
     *
     * name이 초성, 중성, 종성으로 검색 가능한가.
     */
    public static boolean isNameSearchable(String keyword) {
        return checkSearchableInternal(keyword, true);
    }


    /**
     *
     * keyword가 초성, 중성, 종성으로 검색 가능한가.
     */
    public static boolean isKeywardSearchable(String keyword) {
        return checkSearchableInternal(keyword, false);
    }

    /**
     * overOneChar is true for names and false for keywords. For example, in a name whose first
     * character passes isHangulChoseong, a later character passing isHangulSyllables gives false.
     * A name whose first character does not pass that check fails on any later choseong.
     */
    private static boolean checkSearchableInternal(String keyword, boolean overOneChar) {
        boolean result = false;
        if (!StringUtils.isBlank(keyword)) {
            // 1글자 이상 이여야 한다.
            if (overOneChar && keyword.length() < SEARCHABLE_KEYWORD_LENGTH) {
                return result;
            }

            char[] charArray = keyword.toCharArray();

            boolean mode = isChosungMode(charArray[0]);

            // keyword 검색은 초성으로 시작하면 검색할 수 없다.
            if (!overOneChar && mode) {
                return result;
            }

            // 첫 글자 이후의 글자가 첫 글자와 같은 모드인지 확인한다.
            for (int i = 1; i < charArray.length; i++) {
                char each = charArray[i];

                // Choseong mode forbids complete syllables after the first character.
                if (mode && HangulUnicodeUtils.isHangulSyllables(each)) {
                    return result;
                }

                // Non-choseong mode forbids a bare choseong after the first character.
                if (!mode && HangulUnicodeUtils.isHangulChoseong(each)) {
                    return result;
                }
            }

            result = true;
        }

        return result;
    }


    /**
     * 지역명을 검색 가능한가.
     */
    public static boolean isLocationSearchable(String keyword) {
        // Unlike keywords, the first character may itself be a choseong, so input whose only
        // choseong is its first character is searchable.
        boolean result = false;
        if (!StringUtils.isBlank(keyword)) {
            char[] charArray = keyword.toCharArray();

            // 첫 글자 이후에 초성이 있으면 검색할 수 없다.
            for (int i = 1; i < charArray.length; i++) {
                char each = charArray[i];
                if (HangulUnicodeUtils.isHangulChoseong(each)) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }


    /**
     * 첫 글자가 한글 초성인지 확인한다.
     */
    private static boolean isChosungMode(char firstCharacter) {
        return HangulUnicodeUtils.isHangulChoseong(firstCharacter);
    }

}
