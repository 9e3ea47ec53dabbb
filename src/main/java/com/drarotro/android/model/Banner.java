package com.drarotro.android.model;

import com.drarotro.android.activity.CategoryActivity;
import com.drarotro.android.instance.AppInstance;
import com.drarotro.android.lib.BaseActivity;

public class Banner {

    private String banner_image;
    private String banner_id;
    private String banner_text;
    private String link_to;
    private String category_id;
    private String banner_date;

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

    /**
     * A "Category" link with a category id stores a new Category holding only that id, then opens
     * CategoryActivity and returns. Any other link, or a missing id, falls through to show
     * banner_text when it is non-empty.
     */
    public void redirect(BaseActivity context) {

        if (link_to != null) {
            switch (link_to) {
                case "Category":
                    if (category_id != null) {
                        AppInstance.getInstance().setCategory(new Category(category_id));
                        context.redirect(CategoryActivity.class);
                        return;
                    }
                    break;
                default:
                    break;
            }
        }

        if (banner_text != null && banner_text.length() > 0)
            context.showAlertMessage(banner_text);

    }

}
