/*
 * Holds a list of query criteria. Each criterion is a Hashtable stored directly under this model's
 * own CriteriaFilters array, not inside a DTOCollection. addChild appends entries, getChildren
 * wraps them, and ListFilterData copies the array through getObjectArray.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.util.ObjectArray;

import java.util.Hashtable;

public class CriteriaFilters extends DubModel {
    
    public static String DTO_TYPE = "CriteriaFilters";

    public static CriteriaFilters cast(IModel model) {
        return model instanceof JsonModel ? new CriteriaFilters((JsonModel)model) : null;
    };

    public CriteriaFilters(JsonModel data) {
        super(data);
    }

    public CriteriaFilters() {
        super(new Hashtable());
    }

    public String getDTOType() {
        return DTO_TYPE;
    }
    
    /**
     * Every element under the CriteriaFilters key must be a Hashtable. Any other element makes the
     * cast throw ClassCastException.
     */
    public Item[] getChildren() {
        Item[] items = new Item[0];
        Object[] children =  getArray(CriteriaFilters.DTO_TYPE);
        if(children!=null) {
            items = new Item[children.length];
            for(int i=0; i<children.length; i++) {
                items[i] = new Item( new JsonModel((Hashtable)children[i]) );
            }
            children = null;
            return items;
        }
        return items;
    }
    
    /**
     * Appends one criterion. IsUnion is stored as the string "true", not a boolean, and every
     * child added here gets it.
     */
    public void addChild(String DTOType, String DTOPropertyName, String criteriaStr) {

        Hashtable child = new Hashtable<>();
        child.put(C.JSON_DTOTYPE,DTOType);
        child.put(C.JSON_DTOPROPERTYNAME,DTOPropertyName);
        child.put("Criteria",criteriaStr);
        child.put("IsUnion","true");
        addToArray(CriteriaFilters.DTO_TYPE,child);
    }
    
    /**
     * Redeclaring the protected method in this package lets ListFilterData, in the same package,
     * call it on a CriteriaFilters reference.
     */
    protected ObjectArray getObjectArray(String key) {
        return super.getObjectArray(key);
    }
    
    public static class Item extends JsonModel {

        public Item(JsonModel data) {
            super(data);
        }

    }
}
