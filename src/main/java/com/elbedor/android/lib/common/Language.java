/*
 * Resolves a Locale to one of five supported languages, falling back to English. constantFor
 * returns the shared constants, which callers compare with ==; fromLocale returns a fresh instance
 * with the same language code but the full locale string, so it is never identical to a constant.
 * No equals is defined, so comparison is always by reference.
 */
package com.elbedor.android.lib.common;

import java.util.Locale;

/**
 * A supported content/UI language ("en", "de", "fr", "es", "it"), together with the full locale it
 * was taken from. Unsupported languages map to "en".
 */
public final class Language {

    public static final Language EN = new Language("en", "en_US");
    public static final Language DE = new Language("de", "de_DE");
    public static final Language FR = new Language("fr", "fr_FR");
    public static final Language ES = new Language("es", "es_ES");
    public static final Language IT = new Language("it", "it_IT");

    private static final Language[] SUPPORTED = {EN, DE, FR, ES, IT};

    private final String lang;
    private final String locale;

    private Language(String lang, String locale) {
        this.lang = lang;
        this.locale = locale;
    }

    public static Language fromLocale(Locale locale) {
        // E.g. de_AT gives lang de with locale de_AT, while pt_BR gives lang en with locale pt_BR.
        return new Language(constantFor(locale).lang, locale.toString());
    }

    public static Language constantFor(Locale locale) {
        for (Language l : SUPPORTED) {
            // Only the language part is compared, so every region of a supported language matches.
            if (l.lang.equals(locale.getLanguage())) {
                return l;
            }
        }
        return EN;
    }

    public String getLang() {
        return lang;
    }

    public String getUiLang() {
        // Returns the same code as getLang.
        return lang;
    }

    public String getLocale() {
        return locale;
    }

    @Override
    public String toString() {
        return locale;
    }
}
