/*
 * Base for typed payload models whose child DTOs arrive as a DTOCollection array. Each element is
 * a Hashtable carrying a type name under C.JSON_DTOTYPE and a JSON string under C.JSON_DTOJSON.
 * getChildren, size and getChildAt all filter on that type. Subclasses override getDTOType and
 * pass their own type name in.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class DubModel extends JsonModel {

    public DubModel(JsonModel model) {
        super(model);
    }

    public DubModel(Hashtable data) {
        super(data);
    }

    public DubModel(String json) {
        super(json);
    }
    
    /**
     * The base has no type of its own. Subclasses return their DTO_TYPE string.
     */
    public String getDTOType() {
        return null;
    }
    //get children by array that matches dto_type 
    public JsonModel[] getChildren(String dto_type) {
        JsonModel[] children =  new JsonModel[0];
        Hashtable data = getData();
        if(data!=null && data.containsKey(DTOCollection.DTO_TYPE)) {
            Object[] array = getArray(DTOCollection.DTO_TYPE);
            if(array!=null) {
                int size = 0;
                JsonModel[] found = new JsonModel[array.length];
                for(int i=0; i<array.length; i++) {
                    Hashtable h = (Hashtable)(array[i]);
                    if(dto_type.equals(h.get(C.JSON_DTOTYPE))) {
                            found[size++] = new JsonModel( (String)h.get(C.JSON_DTOJSON) );
                    }
                }
                children = new JsonModel[size];
                System.arraycopy(found,0,children,0,size);
                found = null;
                array = null;
                return children;
            }
        }
        return children;
    }
    
    /**
     * Counts matches the same way getChildren does, without parsing any JSON. It returns 0 when
     * the array or key is absent.
     */
    int size(String dto_type) {
        int result = 0;
        Hashtable data = getData();
        if(data!=null && data.containsKey(DTOCollection.DTO_TYPE)) {
            Object[] array = getArray(DTOCollection.DTO_TYPE);
            if(array!=null) {

                for(int i=0; i<array.length; i++) {
                    Hashtable h = (Hashtable)(array[i]);
                    if(dto_type.equals(h.get(C.JSON_DTOTYPE))) {
                            result++;
                    }
                }
                array = null;
                return result;
            }
        }
        return result;
    }

    /**
     * idx counts only matching entries. For example, with types [A, B, A], idx 1 for A returns the
     * third element. A negative or too-large idx returns null.
     */
    JsonModel getChildAt(int idx, String dto_type) {
        JsonModel result = null;
        Hashtable data = getData();
        if(data!=null && data.containsKey(DTOCollection.DTO_TYPE)) {
            Object[] array = getArray(DTOCollection.DTO_TYPE);
            if(array!=null) {

                int pos = 0;

                for(int i=0; i<array.length; i++) {
                    Hashtable h = (Hashtable)(array[i]);

                    if(dto_type.equals(h.get(C.JSON_DTOTYPE))) {
                        if(pos==idx) {
                            result = new JsonModel( (String)h.get(C.JSON_DTOJSON) );
                            break;
                        }
                        pos++;
                    }
                }
                array = null;
                return result;
            }
        }
        return result;
    }

    
}
