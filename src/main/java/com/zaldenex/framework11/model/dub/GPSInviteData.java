package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.C;

import java.util.Hashtable;

public class GPSInviteData extends DubModel {
    
    public static String DTO_TYPE = "GPSInviteData";
    
    public GPSInviteData() {
        super(new Hashtable());
    }
    
    /**
     * The tag is added just before serializing, so every outgoing JSON carries it. When
     * C.SERVICE_TAG is null, Tags is left as it is.
     */
    public String toJson() {
        if(C.SERVICE_TAG != null) { // add the service tag to Tags
            this.addToArray("Tags",C.SERVICE_TAG);
        }
        return super.toJson();
    }
    
    public String getDTOType() {
        return GPSInviteData.DTO_TYPE;
    }
}
