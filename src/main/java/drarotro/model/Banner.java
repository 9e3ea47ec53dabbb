/*
 * Holds one banner and can also serve as a wrapper for others. data holds nested Banner entries.
 * data, banner_poster and content have getters only, so only deserialization or reflection fills
 * them, while the remaining fields also have setters.
 */
package drarotro.model;

/**
 * A home page slide: its poster, keyed by banner_id, opens content when tapped.
 */
public class Banner {

    /**
     * An array of Banner objects inside a Banner; getData returns null when unset, with no
     * empty-array fallback.
     */
    private Banner[] data;
    private String banner_poster;
    private Content content;
    private String banner_image;
    private String banner_id;
    private String banner_text;
    private String link_to;
    private String category_id;
    /**
     * Kept as a plain string; nothing here parses it.
     */
    private String banner_date;

    public Banner[] getData() {
        return data;
    }

    public String getBanner_poster() {
        return banner_poster;
    }

    public Content getContent() {
        return content;
    }

    public String getBanner_date() {
        return banner_date;
    }

    public void setBanner_date(String banner_date) {
        this.banner_date = banner_date;
    }

    public String getBanner_id() {
        return banner_id;
    }

    public void setBanner_id(String banner_id) {
        this.banner_id = banner_id;
    }

    public String getBanner_image() {
        return banner_image;
    }

    public void setBanner_image(String banner_image) {
        this.banner_image = banner_image;
    }

    public String getBanner_text() {
        return banner_text;
    }

    public void setBanner_text(String banner_text) {
        this.banner_text = banner_text;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getLink_to() {
        return link_to;
    }

    public void setLink_to(String link_to) {
        this.link_to = link_to;
    }

}
