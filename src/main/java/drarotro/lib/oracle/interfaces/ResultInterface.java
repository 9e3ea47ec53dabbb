/*
 * Callbacks through which a request reports its start, connectivity, result and errors.
 */
package drarotro.lib.oracle.interfaces;

public interface ResultInterface {

    void onBefore();
    void onRetry();
    void onConnection();
    void onResult(String result);
    void onError(String message);
    void onPermit(int requestCode);

}
