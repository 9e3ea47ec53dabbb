/*
 * Holds the top-level collections array; unlike most list holders, its getter may return null.
 */
package com.drarotro.android.model;

public class CollectionList {

    private Collection[] top_categories;

    public Collection[] getTop_categories() {
        return top_categories;
    }

    public void setTop_categories(Collection[] top_categories) {
        this.top_categories = top_categories;
    }

}
