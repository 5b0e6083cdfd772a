/*
 * Lists the supported glossary languages and maps a locale string to one by its leading language
 * code, with English as the fallback.
 */
package com.sytetor.lolreadyup.data.dto;

public enum GlossaryLanguage {
    ENGLISH,
    FRENCH,
    GERMAN,
    ITALIAN,
    KOREAN,
    PORTUGUESE,
    RUSSIAN,
    SPANISH,
    TURKISH,
    JAPANESE;

    /**
     * Prefixes are checked in order and the check is case-sensitive: "fr_FR" gives FRENCH, while
     * "FR" or "en_US" falls through to ENGLISH, and a null string throws NullPointerException.
     */
    public static GlossaryLanguage localeToGlossaryLanguage(String localeString) {
        if (localeString.startsWith("fr")) {
            return FRENCH;
        }
        else if (localeString.startsWith("de")) {
            return GERMAN;
        }
        else if (localeString.startsWith("it")) {
            return ITALIAN;
        }
        else if (localeString.startsWith("ko")) {
            return KOREAN;
        }
        else if (localeString.startsWith("pt")) {
            return PORTUGUESE;
        }
        else if (localeString.startsWith("ru")) {
            return RUSSIAN;
        }
        else if (localeString.startsWith("es")) {
            return SPANISH;
        }
        else if (localeString.startsWith("tr")) {
            return TURKISH;
        }
        else if (localeString.startsWith("ja")) {
            return JAPANESE;
        }
        return ENGLISH;
    }
}
