/*
 * Holds the error fields of a server reply; there are no setters, so the values come only from
 * whatever fills the object from the reply.
 */
package drarotro.lib.model;

/**
 * The error body the server may answer with, e.g. {"error": true, "message": "..."}; Rest reads it
 * from every response. logout true means the stored token is no longer valid.
 */
public class Error {

    private boolean error;
    private boolean logout;
    private String message;

    public boolean isError() {
        return error;
    }

    public boolean isLogout() {
        return logout;
    }

    public String getMessage() {
        return message;
    }

}
