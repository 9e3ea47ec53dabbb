/*
 * Holds a top-level grouping with its own nested groupings, categories and free video sessions,
 * and builds mixed lists for display. getContentMain returns only the free sessions, while
 * getContentFull returns the categories followed by those sessions. Both flag each non-null
 * session as free and attach a new Collection carrying this id and name. They change the shared
 * Session objects in place on every call.
 */
package com.drarotro.android.model;

import java.util.ArrayList;
import java.util.Collections;

public class Collection {

    private Collection[] top_categories;
    private String top_category_id;
    private String top_category_name;
    private String top_category_description;
    private String top_category_banner;
    private String top_category_video;
    private Session[] free_videos;
    private Category[] categories;
    private String share_text;

    /**
     * Unlike getCategories, this getter and getFree_videos return null when the field is unset.
     */
    public Collection[] getTop_categories() {
        return top_categories;
    }

    public void setTop_categories(Collection[] top_categories) {
        this.top_categories = top_categories;
    }

    public Session[] getFree_videos() {
        return free_videos;
    }

    public void setFree_videos(Session[] free_videos) {
        this.free_videos = free_videos;
    }

    public Category[] getCategories() {
        return categories == null ? new Category[0] : categories;
    }

    public void setCategories(Category[] categories) {
        this.categories = categories;
    }

    public String getShare_text() {
        return share_text;
    }

    public void setShare_text(String share_text) {
        this.share_text = share_text;
    }

    public String getTop_category_banner() {
        return top_category_banner;
    }

    public void setTop_category_banner(String top_category_banner) {
        this.top_category_banner = top_category_banner;
    }

    public String getTop_category_description() {
        return top_category_description;
    }

    public void setTop_category_description(String top_category_description) {
        this.top_category_description = top_category_description;
    }

    public String getTop_category_id() {
        return top_category_id;
    }

    public void setTop_category_id(String top_category_id) {
        this.top_category_id = top_category_id;
    }

    public String getTop_category_name() {
        return top_category_name;
    }

    public void setTop_category_name(String top_category_name) {
        this.top_category_name = top_category_name;
    }

    public String getTop_category_video() {
        return top_category_video;
    }

    public void setTop_category_video(String top_category_video) {
        this.top_category_video = top_category_video;
    }

    /**
     * Returns a raw list holding Session objects only, or an empty list when free_videos is null.
     */
    public ArrayList getContentMain() {

        ArrayList result = new ArrayList();

        if (free_videos != null) {

            for (Session session : free_videos) {

                if (session != null) {

                    session.setIs_free(true);
                    // A fresh Collection carrying only the id and name is attached, not this
                    // object, so the session does not hold this object's arrays.
                    Collection collection = new Collection();
                    collection.setTop_category_id(this.top_category_id);
                    collection.setTop_category_name(this.top_category_name);
                    session.setCollection_object(collection);

                }

            }

            // Adds every entry, null ones included, after the loop has flagged them.
            Collections.addAll(result, free_videos);

        }

        return result;

    }

    /**
     * Two categories and three free sessions give five items: indexes 0 and 1 are categories, and
     * 2 to 4 are sessions. Callers must tell the types apart item by item.
     */
    public ArrayList getContentFull() {

        ArrayList result = new ArrayList();

        // Null entries in categories are added as they are.
        if (categories != null)
            Collections.addAll(result, categories);

        if (free_videos != null) {

            for (Session session : free_videos) {

                if (session != null) {
                    session.setIs_free(true);
                    Collection collection = new Collection();
                    collection.setTop_category_id(this.top_category_id);
                    collection.setTop_category_name(this.top_category_name);
                    session.setCollection_object(collection);
                }

            }

            Collections.addAll(result, free_videos);

        }

        return result;

    }

}
