/*
 * Unit checks of SearchKeywordChecker's two rules: isKeywardSearchable for typed search keywords
 * and isNameSearchable for names typed into address completion. Both are tested with Korean
 * letters built from the constants below.
 */
package com.nhn.pwe.android.mail.core.list.search;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nhn.pwe.android.mail.core.common.utils.SearchKeywordChecker;

import org.junit.Test;

/** When the search screen searches a typed keyword, and when address completion searches a name. */
public class SearchKeywordRulesTest {

    private static final String GIYEOK = "\u3131";      // a lone initial consonant
    private static final String NIEUN = "\u3134";
    private static final String MAIL = "\uBA54\uC77C";  // two whole syllables

    @Test
    public void keywordsSearchUnlessBlankOrMixedWithLoneInitialConsonants() {
        assertTrue(SearchKeywordChecker.isKeywardSearchable("carol"));
        assertTrue(SearchKeywordChecker.isKeywardSearchable(MAIL));
        // Empty and whitespace-only keywords are refused.
        assertFalse(SearchKeywordChecker.isKeywardSearchable(""));
        assertFalse(SearchKeywordChecker.isKeywardSearchable("  "));
        // A lone initial consonant anywhere in the keyword refuses it, even after whole syllables
        // or a Latin letter.
        assertFalse(SearchKeywordChecker.isKeywardSearchable(GIYEOK));
        assertFalse(SearchKeywordChecker.isKeywardSearchable(MAIL + GIYEOK));
        assertFalse(SearchKeywordChecker.isKeywardSearchable("a" + GIYEOK));
    }

    @Test
    public void namesSearchByInitialConsonantsAloneButNotMixedWithSyllables() {
        // Names made only of initial consonants are searched, whether one or several.
        assertTrue(SearchKeywordChecker.isNameSearchable(GIYEOK));
        assertTrue(SearchKeywordChecker.isNameSearchable(GIYEOK + NIEUN));
        assertTrue(SearchKeywordChecker.isNameSearchable("kim"));
        // Initial consonants mixed with whole syllables are refused in either order, and so is a
        // single space.
        assertFalse(SearchKeywordChecker.isNameSearchable(GIYEOK + MAIL));
        assertFalse(SearchKeywordChecker.isNameSearchable(MAIL + GIYEOK));
        assertFalse(SearchKeywordChecker.isNameSearchable(" "));
    }
}
