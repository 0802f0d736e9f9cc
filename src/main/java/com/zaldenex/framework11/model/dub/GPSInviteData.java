package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.C;

import java.util.Arrays;
import java.util.Hashtable;

public class GPSInviteData extends DubModel {
    
    public static String DTO_TYPE = "GPSInviteData";
    
    public GPSInviteData() {
        super(new Hashtable());
    }
    
    /**
     * The tag is added just before serializing, once, so every outgoing JSON carries it. When
     * C.SERVICE_TAG is null, Tags is left as it is.
     */
    public String toJson() {
        Object[] tags = getArray("Tags");
        if(C.SERVICE_TAG != null && (tags == null || !Arrays.asList(tags).contains(C.SERVICE_TAG))) { // add the service tag to Tags
            this.addToArray("Tags",C.SERVICE_TAG);
        }
        return super.toJson();
    }
    
    public String getDTOType() {
        return GPSInviteData.DTO_TYPE;
    }
}
