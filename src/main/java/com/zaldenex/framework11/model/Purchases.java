/*
 * Reads a purchase history from the "purchaseList" array and wraps each map in an Item whose
 * getters read order, invoice and amount fields. Amounts and balances come back as strings. Only
 * the order date goes through getDate and comes back as a long. The subsystem list is got by
 * casting this model to Subsystems.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Purchases extends JsonModel {
    public static class Item extends JsonModel {
        public Item(Hashtable ht) {
            super(ht);
        }

        public String getInvoiceNo() {
            return this.getString("invoiceNo");
        }

        /**
         * Uses getDate rather than getString, so the value comes back as a long instead of the raw
         * text.
         */
        public long getOrderDate() {
            return this.getDate("orderDate");
        }

        public String getOpenBalance() {
            return this.getString("openBalance");
        }

        public String getOrderLineNo() {
            return this.getString("orderLineNo");
        }

        public String getOrderNo() {
            return this.getString("orderNo");
        }

        public String getShortName() {
            return this.getString("shortName");
        }

        public String getSubsystem() {
            return this.getString("subsystem");
        }

        public String getTotalAmount() {
            return this.getString("totalAmount");
        }
    }

    public static Purchases cast(IModel model) {
        return model instanceof JsonModel ? new Purchases((JsonModel) model) : null;
    }

    /**
     * Copy constructor
     */
    public Purchases(JsonModel model) {
        super(model);
    }

    /**
     * Get the array of models from the payload.
     */
    public Item[] getChildren() {
        Item[] rc = new Item[0];
        Hashtable ht = getData();
        if (ht != null) {
            // With no "purchaseList" array, an empty array is returned. Every element must be a
            // Hashtable, or the cast throws ClassCastException.
            Object[] a = this.getArray("purchaseList");
            if (a != null) {
                rc = new Item[a.length];
                for (int i = 0; i < a.length; i++) {
                    rc[i] = new Item((Hashtable) a[i]);
                }
                return rc;
            }
        }
        return rc;
    }

    public Subsystems getSubsystemList() {
        return Subsystems.cast(this);
    }
}
