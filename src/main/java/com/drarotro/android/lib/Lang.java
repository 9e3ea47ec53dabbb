/*
 * Enum of UI strings, each holding an English and a Persian text; toString picks one by the
 * current language.
 */
package com.drarotro.android.lib;

public enum Lang {

    DIALOG_DISCARD("Discard", "بازگشت"),
    DIALOG_OK("OK", "خُب"),
    DIALOG_SET("SET", "تایید"),
    DIALOG_CONTINUE("CONTINUE", "ادامه"),
    DIALOG_RETRY("RETRY", "تلاش مجدد"),
    DIALOG_REMOVE("EXCLUDE", "حذف"),

    PROMPT_CONNECTING("Connecting, please wait...", "در حال برقراری ارتباط، لطفا منتظر بمانید."),
    PROMPT_ERROR("Unfortunately some error occurred, please try again in a moment", "اشکال در برقراری ارتباط، مجددا تلاش کنید."),
    PROMPT_INTERNET("Internet connection is missing", "ارتباط شما برقرار نیست، پس از برقراری ارتباط مجددا تلاش کنید.");

    private String en;
    private String fa;

    Lang(String en, String fa) {
        this.en = en;
        this.fa = fa;
    }

    @Override
    public String toString() {
        // Checked on each call, so a language change applies at once. Only EN selects English; any
        // other value gets the Persian text.
        if (BaseApplication.getLanguage() == BaseApplication.Language.EN) {
            return en;
        } else {
            return fa;
        }
    }

}
