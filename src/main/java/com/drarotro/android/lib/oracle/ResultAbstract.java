package com.drarotro.android.lib.oracle;

/**
 * Empty defaults, so subclasses override only the callbacks they need; onRetry is left to them.
 */
public abstract class ResultAbstract implements ResultInterface {


    @Override
    public void onBefore() {

    }

    @Override
    public void onResult(String response) {

    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onConnection() {

    }
}
