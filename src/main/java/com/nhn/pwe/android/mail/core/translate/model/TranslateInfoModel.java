/*
 * Holds the translation state of one piece of content: whether it is translated, a recommendation
 * flag, the current source and target locales, and a keyword read from string resources. Each
 * locale setter remembers the first non-null locale it receives as the origin, so callers can
 * switch languages and later call recoverOriginState to return to those first choices. Language
 * getters return an empty string when no locale is set.
 */
package com.nhn.pwe.android.mail.core.translate.model;

import android.content.Context;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.translate.front.TranslationUtils;

import java.util.Locale;

public class TranslateInfoModel {
    private boolean isTranslated;
    private boolean isRecommnaed;
    /**
     * Origins stay null until the matching public setter receives a non-null locale, and are not
     * changed after that.
     */
    private Locale originSrcLocale, originDestLocale;
    private Locale srcLocale, destLocale;
    private String translateDetectKeyword;

    public TranslateInfoModel(Context context) {
        // The keyword is read from resources once, at construction; setTranslateDetectKeyword can
        // replace it later.
        this.translateDetectKeyword = context.getString(R.string.translated_detect_keyword);
    }

    public boolean isTranslated() {
        return isTranslated;
    }

    public void setIsTranslated(boolean translated) {
        isTranslated = translated;
    }

    public boolean isRecommnaed() {
        return isRecommnaed;
    }

    public void setIsRecommnaed(boolean recommnaed) {
        isRecommnaed = recommnaed;
    }

    private Locale getOriginSrcLocale() {
        return originSrcLocale;
    }

    public String getOriginSrcLocaleLanguage() {
        // Falls back to the current source language when no origin was recorded, which is an empty
        // string if no source locale was ever set.
        return originSrcLocale == null ? getSrcLocaleLanguage() : originSrcLocale.getLanguage();
    }

    private void setOriginSrcLocale(Locale originSrcLocale) {
        this.originSrcLocale = originSrcLocale;
    }

    private Locale getOriginDestLocale() {
        return originDestLocale;
    }

    public String getOriginDestLocaleLanguage() {
        return originDestLocale == null ? getDestLocaleLanguage() : originDestLocale.getLanguage();
    }

    private void setOriginDestLocale(Locale originDestLocale) {
        this.originDestLocale = originDestLocale;
    }

    public Locale getSrcLocale() {
        return srcLocale;
    }

    public String getSrcLocaleLanguage() {
        return srcLocale == null ? "" : srcLocale.getLanguage();
    }

    public String getSrcLocalToUserFriendlyText() {
        return srcLocale == null ? "" : TranslationUtils.localeToUserFriendlyText(srcLocale);
    }

    /**
     * A null argument while no origin is recorded leaves the origin null, so the next non-null
     * call becomes the origin. E.g. setSrcLocale(KOREA) then setSrcLocale(US) keeps KOREA as
     * origin and US as current.
     */
    public void setSrcLocale(Locale srcLocale) {
        if (getOriginSrcLocale() == null) {
            setOriginSrcLocale(srcLocale);
        }
        this.srcLocale = srcLocale;
    }

    public Locale getDestLocale() {
        return destLocale;
    }

    public String getDestLocaleLanguage() {
        return destLocale == null ? "" : destLocale.getLanguage();
    }

    public String getDestLocalToUserFriendlyText() {
        return destLocale == null ? "" : TranslationUtils.localeToUserFriendlyText(destLocale);
    }

    public void setDestLocale(Locale destLocale) {
        if (getOriginDestLocale() == null) {
            setOriginDestLocale(destLocale);
        }
        this.destLocale = destLocale;
    }

    public String getTranslateDetectKeyword() {
        return translateDetectKeyword;
    }

    public void setTranslateDetectKeyword(String translateDetectKeyword) {
        this.translateDetectKeyword = translateDetectKeyword;
    }

    /**
     * Restores each side on its own; a side whose origin was never recorded keeps its current
     * locale.
     */
    public void recoverOriginState() {
        if (originSrcLocale != null) {
            srcLocale = originSrcLocale;
        }
        if (originDestLocale != null) {
            destLocale = originDestLocale;
        }
    }
}
