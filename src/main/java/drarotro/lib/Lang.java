/*
 * Holds fixed interface text in English and Persian and picks one version when the text is read.
 * Each constant stores both strings when it is created. toString asks BaseApplication for the
 * language on every call, so text converted to a string follows a language change without any
 * constant being rebuilt.
 */
package drarotro.lib;

public enum Lang {

    DIALOG_DISCARD("Discard", "بازگشت"),
    DIALOG_OK("OK", "خُب"),
    DIALOG_SET("SET", "تایید"),
    DIALOG_CONTINUE("CONTINUE", "ادامه"),
    DIALOG_RETRY("RETRY", "تلاش مجدد"),
    DIALOG_REMOVE("EXCLUDE", "حذف"),

    PROMPT_CONNECTING("Connecting, please wait...", "در حال برقراری ارتباط، لطفا منتظر بمانید."),
    PROMPT_ERROR("Unfortunately some error occurred, please try again in a moment", "اشکال در برقراری ارتباط، مجددا تلاش کنید."),
    PROMPT_INTERNET("Internet connection is missing", "ارتباط شما برقرار نیست، پس از برقراری ارتباط مجددا تلاش کنید."),
    /**
     * The Persian text is several literals joined with + and contains a newline, while the English
     * one is a single short line.
     */
    PROMPT_NOTIFICATION("Notification access for best performance","" +
            "سلام کاربر گرامی. در گوشی های دارای اندروید ۱۳ به بالا، برای اینکه بتوانید فایلهای برنامه را در هر شرایطی گوش کنید، لازم است که اجازه دسترسی به اعلانات (نوتیفیکیشن) را به برنامه بدهید. اگر این اجازه داده نشود، فقط در صورتی می توانید به فایل ها گوش دهید که صفحه گوشی شما روشن باشد و داخل اپلیکیشن باشید. \n" +
            "بعد از این پیام، اپلیکیشن از شما سوال خواهد کرد که آیا تمایل به دادن این اجازه دارید یا خیر. ما توصیه می‌کنیم حتما این اجازه را به اپلیکیشن بدهید تا حتی در بک گراند، یا در حالت خاموش بودن صفحه گوشی هم بتوانید به فایل ها گوش دهید. با تشکر از شما.");

    private String en;
    private String fa;
    Lang(String en, String fa) {
        this.en = en;
        this.fa = fa;
    }

    @Override
    public String toString() {
        // Only EN selects the English text. Any other result, including null, falls through to the
        // Persian one.
        if (BaseApplication.getLanguage() == BaseApplication.Language.EN)
            return en;
        else
            return fa;
    }
}
