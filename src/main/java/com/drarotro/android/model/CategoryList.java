/*
 * Holds an array of categories; the getter returns an empty array instead of null.
 */
package com.drarotro.android.model;

public class CategoryList {

    private Category[] categories;

    public Category[] getCategories() {
        return categories == null ? new Category[0] : categories;
    }

    public void setCategories(Category[] categories) {
        this.categories = categories;
    }

}
