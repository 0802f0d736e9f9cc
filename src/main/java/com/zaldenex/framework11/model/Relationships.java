/*
 * Reads a member's relationships from the "relationships" array. Each Item extends
 * CommonItems.CustomerIds and adds the related party's name plus a relationship code and type, all
 * read as strings from fixed keys.
 */
package com.zaldenex.framework11.model;

import com.zaldenex.framework11.C;

import java.util.Hashtable;

/**
 * Relationships of a member.
 */
public class Relationships extends JsonModel {
    /**
     * The id getters inherited from CommonItems.CustomerIds read from the same map as the getters
     * below.
     */
    public static class Item extends CommonItems.CustomerIds {
        public Item(Hashtable ht) {
            super(ht);
        }
        public String getName() {
            return getString(C.JSON_NAME_LOWER);
        }        
        public String getRelationshipCode() {
            return getString("relationshipCode");
        }
        public String getRelationshipType() {
            return getString("relationshipType");
        }

    }

    public static Relationships cast(IModel model) {
        return model instanceof JsonModel ? new Relationships((JsonModel) model) : null;
    }

    /**
     * Copy constructor
     */
    public Relationships(JsonModel model) {
        super(model);
    }

    /**
     * Get the array of models from the payload.
     */
    public Item[] getChildren() {
        Item[] rc = new Item[0];
        Hashtable ht = getData();
        if (ht != null) {
            // A missing array gives an empty result rather than null, and each element must be a
            // Hashtable.
            Object[] a = getArray("relationships");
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
