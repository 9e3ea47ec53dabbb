/*
 * Holds a category with its steps, comments and related categories, plus helpers that map
 * category_rate to a star image, total the step prices and append comments. The array getters
 * return a new empty array instead of null, so callers can loop without checks. Writing into that
 * empty array does not set the field.
 */
package com.drarotro.android.model;

import com.drarotro.android.R;

import java.util.ArrayList;
import java.util.Collections;

public class Category {

    private String category_id;
    private double category_price;
    private int abs_price;
    private int buy_steps;
    private String category_name;
    private String category_duration;
    private long category_visits;
    private String category_description;
    private float category_rate;
    private float category_discount;
    private String category_banner;
    private String category_video;
    private Step[] steps;
    private Comment[] comments;
    private int can_buy;
    private int only_full_buy;
    private int code;
    private Category[] related;
    private int message_counter;
    private String share_text;

    public int getBuy_steps() {
        return buy_steps;
    }

    public void setBuy_steps(int buy_steps) {
        this.buy_steps = buy_steps;
    }

    public int getAbs_price() {
        return abs_price;
    }

    public void setAbs_price(int abs_price) {
        this.abs_price = abs_price;
    }

    public int getMessage_counter() {
        return message_counter;
    }

    public void setMessage_counter(int message_counter) {
        this.message_counter = message_counter;
    }

    public String getShare_text() {
        return share_text;
    }

    public void setShare_text(String share_text) {
        this.share_text = share_text;
    }

    public Category() {

    }

    /**
     * Sets only the id; every other field keeps its default.
     */
    public Category(String category_id) {
        this.category_id = category_id;
    }

    public Category[] getRelated() {
        return related == null ? new Category[0] : related;
    }

    public void setRelated(Category[] related) {
        this.related = related;
    }

    public double getCategory_price() {
        return category_price;
    }

    public void setCategory_price(double category_price) {
        this.category_price = category_price;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCan_buy() {
        return can_buy;
    }

    public void setCan_buy(int can_buy) {
        this.can_buy = can_buy;
    }

    public int getOnly_full_buy() {
        return only_full_buy;
    }

    public void setOnly_full_buy(int only_full_buy) {
        this.only_full_buy = only_full_buy;
    }

    public Comment[] getComments() {
        return comments == null ? new Comment[0] : comments;
    }

    public void setComments(Comment[] comments) {
        this.comments = comments;
    }

    public String getCategory_banner() {
        return category_banner;
    }

    public void setCategory_banner(String category_banner) {
        this.category_banner = category_banner;
    }

    public String getCategory_description() {
        return category_description;
    }

    public void setCategory_description(String category_description) {
        this.category_description = category_description;
    }

    public float getCategory_discount() {
        return category_discount;
    }

    public void setCategory_discount(float category_discount) {
        this.category_discount = category_discount;
    }

    public String getCategory_duration() {
        return category_duration;
    }

    public void setCategory_duration(String category_duration) {
        this.category_duration = category_duration;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public float getCategory_rate() {
        return category_rate;
    }

    public void setCategory_rate(float category_rate) {
        this.category_rate = category_rate;
    }

    public String getCategory_video() {
        return category_video;
    }

    public void setCategory_video(String category_video) {
        this.category_video = category_video;
    }

    public long getCategory_visits() {
        return category_visits;
    }

    public void setCategory_visits(long category_visits) {
        this.category_visits = category_visits;
    }

    public Step[] getSteps() {
        return steps == null ? new Step[0] : steps;
    }

    public void setSteps(Step[] steps) {
        this.steps = steps;
    }

    /**
     * Picks the star image by rounding to the nearest half star. Exactly 0 gives star_0, and
     * anything below 0.75, negative values included, gives star_0_5. Each later band ends a
     * quarter above its star value, so 2.6 fails the 2.25 test, passes the 2.75 one and gives
     * star_2_5. Values of 4.75 and above give star_5.
     */
    public int getRateResource() {

        float rate = this.category_rate;

        // The 2.75 and 4.25 bounds are double literals, so rate is widened for those two tests;
        // both are exact in binary, so the bands stay as written.
        return rate == 0 ? R.mipmap.star_0 : rate < .75f ? R.mipmap.star_0_5 : rate < 1.25f ? R.mipmap.star_1 : rate < 1.75f ? R.mipmap.star_1_5 : rate < 2.25f ? R.mipmap.star_2 : rate < 2.75 ? R.mipmap.star_2_5 : rate < 3.25f ? R.mipmap.star_3 : rate < 3.75f ? R.mipmap.star_3_5 : rate < 4.25 ? R.mipmap.star_4 : rate < 4.75f ? R.mipmap.star_4_5 : R.mipmap.star_5;

    }

    /**
     * Adds getRealPrice() of each non-null step, skipping null entries; no steps gives 0. Two
     * steps priced 10.5 and 20 give 30.5.
     */
    public double getRawPrice() {

        double sum = 0;
        for (Step step : getSteps()) {

            if (step != null)
                sum += step.getRealPrice();

        }

        return sum;

    }

    /**
     * Appends the given comments after the existing ones, keeping their order and any duplicates;
     * a null on either side adds nothing. Existing [a, b] plus [c] gives [a, b, c].
     */
    public void add(Comment[] comments) {

        ArrayList<Comment> result = new ArrayList<>();

        if (this.comments != null)
            Collections.addAll(result, this.comments);

        if (comments != null)
            Collections.addAll(result, comments);

        // Replaces the field with a new array, so arrays handed out earlier by getComments keep
        // their old contents.
        this.setComments(result.toArray(new Comment[result.size()]));

    }

}
