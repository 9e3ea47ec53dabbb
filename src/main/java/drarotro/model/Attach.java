/*
 * Holds one attachment, and being Serializable it can go into an Intent or Bundle as an extra. key
 * and value have getters only, so only deserialization or reflection can fill them; the attach_
 * and media_ fields also have setters.
 */
package drarotro.model;

import java.io.Serializable;

/**
 * Attachment descriptor of a content: key is the label shown and value the link it opens.
 */
public class Attach implements Serializable {

    private String key;
    private String value;
    private String attach_name;
    private String attach_id;
    private String media_type;
    private String media_link;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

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

}
