/*
 * Holds a discount voucher's code, amounts, percentage and cap, plus the step and category ids it
 * is tied to. All of these are plain fields with getters and setters, and the class contains no
 * logic.
 */
package com.drarotro.android.model;

public class Voucher {
    private String code;
    /**
     * amount, amount_not_percent and percent are independent ints. Nothing here derives one from
     * another or checks their ranges.
     */
    private int amount;
    private int amount_not_percent;
    private int percent;
    /**
     * The cap flag is an int rather than a boolean, and nothing here checks its value or ties it
     * to max_amount, so any rule linking the two must live in the caller.
     */
    private int has_max_amount;
    private int max_amount;
    private String step_id;
    private String category_id;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getAmount_not_percent() {
        return amount_not_percent;
    }

    public void setAmount_not_percent(int amount_not_percent) {
        this.amount_not_percent = amount_not_percent;
    }

    public int getHas_max_amount() {
        return has_max_amount;
    }

    public void setHas_max_amount(int has_max_amount) {
        this.has_max_amount = has_max_amount;
    }

    public int getMax_amount() {
        return max_amount;
    }

    public void setMax_amount(int max_amount) {
        this.max_amount = max_amount;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getStep_id() {
        return step_id;
    }

    public void setStep_id(String step_id) {
        this.step_id = step_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }
}
