/*
 * Serves both as the body sent to create a payment and as the shape of the server's replies; on
 * the transactions list reply the rows sit in data. Requests are built through the setters for
 * amount, type, description, mode, content and voucher, while state, url and date are only read.
 */
package drarotro.model;

/**
 * A payment, both the request that creates one and a row of the transactions list. payment_type
 * 0 is a wallet charge, 1 a content purchase, 2 to 5 invite rewards and 6 a donation; a
 * payment_state of 30 is a refund. payment_mode 1 pays from the wallet credit first.
 */
public class Payment {

    private Payment[] data;
    /**
     * All numbers are boxed, so a field never set or absent from a reply stays null rather than 0,
     * which for type would read as a wallet charge.
     */
    private Double payment_amount;
    private Integer payment_type;
    private String payment_description;
    private Integer payment_state;
    private Integer payment_mode;
    /**
     * Write-only in this class: set for a purchase request and never read back here.
     */
    private String content_id;
    private String voucher_id;
    private String payment_url;
    private String create_at;

    public Payment[] getData() {
        return data;
    }

    public Double getPayment_amount() {
        return payment_amount;
    }

    public void setPayment_amount(Double payment_amount) {
        this.payment_amount = payment_amount;
    }

    public Integer getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(Integer payment_type) {
        this.payment_type = payment_type;
    }

    public String getPayment_description() {
        return payment_description;
    }

    public void setPayment_description(String payment_description) {
        this.payment_description = payment_description;
    }

    public Integer getPayment_state() {
        return payment_state;
    }

    public void setPayment_mode(Integer payment_mode) {
        this.payment_mode = payment_mode;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public void setVoucher_id(String voucher_id) {
        this.voucher_id = voucher_id;
    }

    /**
     * The bank gateway page to open; null when the payment was settled from the wallet.
     */
    public String getPayment_url() {
        return payment_url;
    }

    public String getCreate_at() {
        return create_at;
    }

}
