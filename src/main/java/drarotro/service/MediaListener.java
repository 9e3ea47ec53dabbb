/*
 * Callback that reports whether media is loading and its duration in milliseconds.
 */
package drarotro.service;

public interface MediaListener {
    public void mediaStateChanges(boolean loading, int durationInMs);


}
