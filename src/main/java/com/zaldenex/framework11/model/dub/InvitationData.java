package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Arrays;
import java.util.Hashtable;

public class InvitationData extends DubModel {
    
    public static String DTO_TYPE = "InvitationData";
    
    /**
     * Returns null for any model that is not a JsonModel.
     */
    public static InvitationData cast(IModel model) {
        return model instanceof JsonModel ? new InvitationData((JsonModel)model) : null;
    };
    
    public InvitationData(JsonModel model) {
        super(model);
    }
    
    public InvitationData() {
        super(new Hashtable());
    }
    
    /**
     * Adds the service tag before serializing only when C.SERVICE_TAG is set and Tags does not
     * hold it yet.
     */
    public String toJson() {
        Object[] tags = getArray("Tags");
        if(C.SERVICE_TAG != null && (tags == null || !Arrays.asList(tags).contains(C.SERVICE_TAG))) { // add the service tag to Tags
            this.addToArray("Tags",C.SERVICE_TAG);
        }
        return super.toJson();
    }
    
    public String getDTOType() {
        return InvitationData.DTO_TYPE;
    }
}
