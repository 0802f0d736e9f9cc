/*
 * Reads school entries from the "schools" array; ProfileInfo.getSchools reaches this by casting.
 * Item adds no getters, so its fields are read with the inherited JsonModel accessors.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Schools extends JsonModel {
    public static class Item extends JsonModel {
        public Item(Hashtable ht) {
            super(ht);
        }
    }

    public static Schools cast(IModel model) {
        return model instanceof JsonModel ? new Schools((JsonModel) model) : null;
    }

    /**
     * Copy constructor
     */
    public Schools(JsonModel model) {
        super(model);
    }

    /**
     * Get the array of models from the payload.
     */
    public Item[] getChildren() {
        Item[] rc = new Item[0];
        Hashtable ht = getData();
        if (ht != null) {
            // When "schools" holds no array, an empty array is returned. Each element must be a
            // Hashtable, or the cast throws ClassCastException.
            Object[] a = getArray("schools");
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
