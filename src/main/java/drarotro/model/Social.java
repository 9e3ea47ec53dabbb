/*
 * Holds one social account's title, link and avatar as read from JSON, with no setters; on the
 * list reply object the accounts sit in data.
 */
package drarotro.model;

/**
 * A social account shown on the about page; the list reply carries them in data.
 */
public class Social {

    private Social[] data;
    private String social_title;
    private String social_url;
    private String social_avatar;

    public Social[] getData() {
        return data;
    }

    public String getSocial_title() {
        return social_title;
    }

    public String getSocial_url() {
        return social_url;
    }

    public String getSocial_avatar() {
        return social_avatar;
    }

}
