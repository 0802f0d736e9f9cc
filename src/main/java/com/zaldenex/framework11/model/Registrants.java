/*
 * Reads registrants from the "directoryResultsList" array. Each is wrapped in an Item that
 * inherits all its accessors from DirectoryResults.Item, so a registrant exposes the same fields
 * as a directory result.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Registrants, read from the "directoryResultsList" array.
 */
public class Registrants extends JsonModel {
    public static class Item extends DirectoryResults.Item {
        public Item(Hashtable ht) {
            super(ht);
        }
    }

    public static Registrants cast(IModel model) {
        return model instanceof JsonModel ? new Registrants((JsonModel) model) : null;
    }

    /**
     * Copy Constructor
     */
    public Registrants(JsonModel model) {
        super(model);
    }

    /**
     * Get the array of models from the payload.
     */
    public Item[] getChildren() {
        Item[] rc = new Item[0];
        Hashtable ht = getData();
        if (ht != null) {
            // A missing array yields an empty array, never null. A non-Hashtable element makes the
            // cast throw ClassCastException.
            Object[] a = getArray("directoryResultsList");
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
}
