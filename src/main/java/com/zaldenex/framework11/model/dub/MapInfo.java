/*
 * Holds one map location: latitude, longitude, a source field and an update date, read from
 * lowercase keys except UpdatedDate. Hashtable keys are case-sensitive, so the casing must match
 * the payload.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class MapInfo extends JsonModel {
    
    public static String DTO_TYPE = "MapInfo";
    
    public static MapInfo cast(IModel model) {
        return model instanceof JsonModel ? new MapInfo((JsonModel)model) : null;
    };

    public MapInfo() {
        super(new Hashtable());
    }    

    public MapInfo(JsonModel data) {
            super(data);
    }
    
    public MapInfo(Hashtable data) {
        super(data);
    }
    
    public String getSourceData(){
        return getString("sourceData");
    }
    
    /**
     * Coordinates come back as strings. Callers must parse them before doing arithmetic.
     */
    public String getLatitude(){
        return getString("latitude");
    }
    
    public String getLongitude(){
        return getString("longitude");
    }
    
    /**
     * Returns the getDate value as a long, not a Date object.
     */
    public long getUpdatedDate(){
        return getDate("UpdatedDate");
    }
}
