package com.drarotro.android.lib.ui.date;

import com.drarotro.android.lib.BaseApplication;

public interface DateCallBack {

    long ANIM_TIME = 250;

    /**
     * Receives the picked date and time as int arrays together with the language they were picked
     * in.
     */
    void onResult(int[] date, int[] time, BaseApplication.Language lang);

}
