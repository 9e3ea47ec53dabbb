/*
 * Holds one process-wide set of screen selections (a payment, a payment type code, a content item
 * and a list type) that screens set and later read back through getInstance. Nothing here persists
 * or resets them, so each value starts as null and stays until it is overwritten.
 */
package drarotro.instance;

import drarotro.activity.DataListActivity;
import drarotro.model.Content;
import drarotro.model.Payment;

public class AppInstance {
    /**
     * Created eagerly when the class loads, and the private constructor blocks other instances, so
     * every caller shares these fields.
     */
    private static final AppInstance instance = new AppInstance();
    private Payment payment;
    private DataListActivity.Type type;

    private Integer paymentType;

    private Content content;

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public Payment getPayment() {
        return payment;
    }

    public Integer getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(Integer paymentType) {
        this.paymentType = paymentType;
    }

    public static AppInstance getInstance() {
        return instance;
    }

    private AppInstance() {
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public Content getContent() {
        return content;
    }

    public DataListActivity.Type getType() {
        return type;
    }

    public void setType(DataListActivity.Type type) {
        this.type = type;
    }
}
