package com.drarotro.android.model;

/**
 * Attachment descriptor, built from a Session through from().
 */
public class Attach {

    private String attach_name;
    private String attach_id;
    private String media_type;
    private String media_link;

    public String getAttach_id() {
        return attach_id;
    }

    public void setAttach_id(String attach_id) {
        this.attach_id = attach_id;
    }

    public String getAttach_name() {
        return attach_name;
    }

    public void setAttach_name(String attach_name) {
        this.attach_name = attach_name;
    }

    public String getMedia_link() {
        return media_link;
    }

    public void setMedia_link(String media_link) {
        this.media_link = media_link;
    }

    public String getMedia_type() {
        return media_type;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    /**
     * Copies the session's name, media type, link and id into the attach fields. The session id
     * becomes attach_id. The argument must be non-null.
     */
    public static Attach from(Session session) {
        Attach attach = new Attach();
        attach.setAttach_name(session.getSession_name());
        attach.setMedia_type(session.getMedia_type());
        attach.setMedia_link(session.getMedia_link());
        attach.setAttach_id(session.getSession_id());
        return attach;
    }

}
