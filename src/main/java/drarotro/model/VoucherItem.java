/*
 * Goes both ways in a voucher check: setters fill the code and content id of the request, and the
 * answer's fields are read from the nested object under data.
 */
package drarotro.model;

/**
 * A voucher check: the request carries the code and the content; the reply's data carries the
 * voucher id to pay with, a message and the new amount to pay.
 */
public class VoucherItem {

    private VoucherItem data;
    private String voucher_code;
    private String content_id;
    private String voucher_id;
    private String voucher_message;
    /**
     * Boxed, so a reply without a new amount leaves it null rather than 0.
     */
    private Double new_amount;

    public VoucherItem getData() {
        return data;
    }

    public void setVoucher_code(String voucher_code) {
        this.voucher_code = voucher_code;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public String getVoucher_id() {
        return voucher_id;
    }

    public String getVoucher_message() {
        return voucher_message;
    }

    public Double getNew_amount() {
        return new_amount;
    }

}
