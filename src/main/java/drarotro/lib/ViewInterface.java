/*
 * Shared constants: Persian placeholder texts and a large set of named int codes. As interface
 * fields they are implicitly public, static and final, so an implementing class can use them
 * without qualification. No methods are declared.
 */
package drarotro.lib;

public interface ViewInterface {

    String HALF_SPACE = "‌";
    /**
     * Persian placeholder texts of rising length, and each longer one begins with the whole of the
     * shorter one before it.
     */
    String LOREM = "لورم ایپسوم";
    String LOREM_MINI = "لورم ایپسوم متن ساختگی با تولید سادگی نامفهوم از صنعت چاپ و با استفاده از طراحان گرافیک است.";
    String LOREM_MEDIUM = "لورم ایپسوم متن ساختگی با تولید سادگی نامفهوم از صنعت چاپ و با استفاده از طراحان گرافیک است. چاپگرها و متون بلکه روزنامه و مجله در ستون و سطرآنچنان که لازم است و برای شرایط فعلی تکنولوژی مورد نیاز و کاربردهای متنوع با هدف بهبود ابزارهای کاربردی می باشد.";
    String LOREM_FULL = "لورم ایپسوم متن ساختگی با تولید سادگی نامفهوم از صنعت چاپ و با استفاده از طراحان گرافیک است. چاپگرها و متون بلکه روزنامه و مجله در ستون و سطرآنچنان که لازم است و برای شرایط فعلی تکنولوژی مورد نیاز و کاربردهای متنوع با هدف بهبود ابزارهای کاربردی می باشد. کتابهای زیادی در شصت و سه درصد گذشته، حال و آینده شناخت فراوان جامعه و متخصصان را می طلبد تا با نرم افزارها شناخت بیشتری را برای طراحان رایانه ای علی الخصوص طراحان خلاقی و فرهنگ پیشرو در زبان فارسی ایجاد کرد. در این صورت می توان امید داشت که تمام و دشواری موجود در ارائه راهکارها و شرایط سخت تایپ به پایان رسد وزمان مورد نیاز شامل حروفچینی دستاوردهای اصلی و جوابگوی سوالات پیوسته اهل دنیای موجود طراحی اساسا مورد استفاده قرار گیرد.";

    /**
     * No two int constants here share a value, so comparing a code against them matches at most
     * one name.
     */
    int LANGUAGE = 167700;

    int BACK = 65991666;
    int FRAME = 663251544;
    int EDIT = 65991699;
    int TITLE = 65403686;
    int SEARCH = 6481888;
    int FAVORITE = 651116;
    int DISCOUNT = 659916;
    int DELETE = 65133116;

    int STATUS = 45334353;
    int NAVIGATION = 45334355;
    int HEADER = 99666201;
    int FOOTER = 99666202;
    int FUNCTION = 99666203;
    int DETAIL = 99666204;

    /**
     * The seven FUNCTION_n codes are consecutive, so FUNCTION_1 + (n - 1) gives FUNCTION_n, e.g.
     * FUNCTION_1 + 3 = 146848 = FUNCTION_4.
     */
    int FUNCTION_1 = 146845;
    int FUNCTION_2 = 146846;
    int FUNCTION_3 = 146847;
    int FUNCTION_4 = 146848;
    int FUNCTION_5 = 146849;
    int FUNCTION_6 = 146850;
    int FUNCTION_7 = 146851;

    /**
     * Numerically CODE, 9777946, sits between PHONE, 9777945, and SPACE, 9777947, even though it
     * is declared first in this group.
     */
    int CODE = 9777946;
    int EMAIL = 9777941;
    int PASSWORD = 9777942;
    int FIRST_NAME = 9777943;
    int LAST_NAME = 9777944;
    int PHONE = 9777945;
    int SPACE = 9777947;
    int PROGRESS = 9777948;
    int BIO = 667771544;
    int BIRTH = 18867700;
    int SEX = 1677700;
    int ADDRESS = 654869;
    int VERIFY = 12458900;

    int NAME = 96319941;
    int LOGO = 9877741;
    int LINE = 987779941;
    int ID = 96679941;

    int LAYOUT = 51484514;
    int CARD = 65402633;
    int ICON = 200000882;
    int ICON_ = 200000112;
    int ICON__ = 200000332;

    int TEXT = 408636;
    /**
     * The numbers run top 256663, left 256664, bottom 256665, right 256666, so numeric order
     * differs from the order of declaration.
     */
    int SPACE_TOP = 256663;
    int SPACE_BOTTOM = 256665;
    int SPACE_LEFT = 256664;
    int SPACE_RIGHT = 256666;
    int TABS = 5146514;
    int IMAGE = 65402636;
    int LABEL = 514514;
    int AVATAR = 65408636;
    int PRICE = 651114;
    int COUNTER = 2651699;
    int VIEW = 65841;
    int CHECK_BOX = 65413633;
    int DESCRIPTION = 65198333;
    int TIME = 1666600;
    int DATE = 6583341;
    int CLICK = 2000882;
}
