/*
 * Wraps one Payment under data, for replies that return a single payment rather than a list.
 */
package drarotro.model;

/**
 * A reply that carries a single payment.
 */
public class PaymentItem {

    private Payment data;

    public Payment getData() {
        return data;
    }

}
