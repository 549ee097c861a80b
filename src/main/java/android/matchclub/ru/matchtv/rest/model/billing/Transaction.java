/*
 * The answer of ApiService.purchase, which Gson fills through private fields that have no setters.
 * The nested Offer, PpvInfo and CancelDetails carry the offer name, the event title and the
 * cancellation text.
 */
package android.matchclub.ru.matchtv.rest.model.billing;

import android.matchclub.ru.matchtv.rest.model.ErrorItem;

/** A purchase as the backend records it; error is set when it was not paid. */
public class Transaction {
    /**
     * The only long id among these models; the other ids are int.
     */
    private long id;
    private int amount;
    private String product_type;
    private Offer offer;
    private PpvInfo ppv_info;
    /**
     * Null when the backend sends no error object.
     */
    private ErrorItem error;
    private CancelDetails cancel_details;

    public long getId() {
        return id;
    }

    public int getAmount() {
        return amount;
    }

    public String getProduct_type() {
        return product_type;
    }

    public Offer getOffer() {
        return offer;
    }

    public PpvInfo getPpv_info() {
        return ppv_info;
    }

    public ErrorItem getError() {
        return error;
    }

    public CancelDetails getCancel_details() {
        return cancel_details;
    }

    public static class Offer {
        private String name;

        public String getName() {
            return name;
        }
    }

    public static class PpvInfo {
        public String title;
    }

    public static class CancelDetails {
        private String text;

        public String getText() {
            return text;
        }
    }
}
