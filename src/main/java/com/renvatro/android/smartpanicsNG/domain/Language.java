package com.renvatro.android.smartpanicsNG.domain;

/**
 * Idioma de la aplicación identificado por su código, por ejemplo "es" o "en-us".
 */
public class Language {

    private String code;

    /**
     * The code is stored as given, with no case or format check.
     */
    public Language(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
