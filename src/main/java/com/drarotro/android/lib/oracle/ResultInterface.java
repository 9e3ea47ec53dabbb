package com.drarotro.android.lib.oracle;

/**
 * Callbacks for one Rest call; onConnection means no network was available.
 */
public interface ResultInterface {

    void onBefore();
    void onRetry();
    void onConnection();
    void onResult(String result);
    void onError(String message);

}
