/*
 * Implements ResultInterface with a no-op for every request hook, so an instance can be passed
 * wherever a ResultInterface is wanted, and any hook left alone has no effect.
 */
package drarotro.lib.oracle.interfaces;

/**
 * Empty defaults, so subclasses override only the callbacks they need.
 */
public class ResultClass implements ResultInterface {


    @Override
    public void onBefore() {

    }

    @Override
    public void onRetry() {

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

    @Override
    public void onPermit(int requestCode) {

    }
}
