package drarotro.lib.ui.date;

import drarotro.lib.BaseApplication;

public interface DateCallBack {

    long ANIM_TIME = 250;

    /**
     * Receives the picked date as int arrays {year, month, day}, Persian first and then Georgian,
     * together with the language they were picked in.
     */
    void onResult(int[] date, int[] time, BaseApplication.Language lang);

}
