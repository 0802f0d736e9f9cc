/*
 * Request model that carries list criteria. CriteriaFilters entries are copied in under the
 * CriteriaFilters key and read back by viewing this model as a CriteriaFilters.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class ListFilterData extends DubModel {
    
    public static String DTO_TYPE = "ListFilterData";

    public static ListFilterData cast(IModel model) {
        return model instanceof JsonModel ? new ListFilterData((JsonModel)model) : null;
    };

    public ListFilterData(JsonModel data) {
        super(data);
    }

    public ListFilterData() {
        super(new Hashtable());
    }

    public String getDTOType() {
        return DTO_TYPE;
    }
    
    /**
     * Stores the other model's CriteriaFilters array under the same key. A null argument throws
     * NullPointerException.
     */
    public void setCriteriaFilters(CriteriaFilters criteria) {
        set(CriteriaFilters.DTO_TYPE,criteria.getObjectArray(CriteriaFilters.DTO_TYPE));
    }
    
    /**
     * Wraps this model, so getChildren on the result reads the array that setCriteriaFilters
     * stored here.
     */
    public CriteriaFilters getCriteriaFilters() {
        return CriteriaFilters.cast(this);
    } 
}
