/*
 * Wraps an array of User under data, for replies that list users.
 */
package drarotro.model;

/**
 * A reply that carries a list of users, e.g. the invitees.
 */
public class UserList {

    private User[] data;

    public User[] getData() {
        return data;
    }

}
