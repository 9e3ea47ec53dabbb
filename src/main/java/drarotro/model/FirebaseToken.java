/*
 * Pairs the two stored tokens so hasUpdate can tell whether the latest one still needs sending.
 */
package drarotro.model;

/**
 * The push token as stored in the preferences: newToken is the latest one Firebase gave, oldToken
 * the one last sent to the server.
 */
public class FirebaseToken {

    private String newToken;
    private String oldToken;

    public String getNewToken() {
        return newToken;
    }

    public void setNewToken(String newToken) {
        this.newToken = newToken;
    }

    public void setOldToken(String oldToken) {
        this.oldToken = oldToken;
    }

    /**
     * True when there is a new token that the server has not been sent yet.
     */
    public boolean hasUpdate() {
        // e.g. a new "b" with an old "a" or a null old token gives true; equal tokens, or no new
        // token, give false.
        return newToken != null && !newToken.equals(oldToken);
    }

}
