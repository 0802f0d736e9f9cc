/*
 * Thin JsonModel wrapper over a Hashtable, with no accessors of its own.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class FieldIdList extends JsonModel {

    public FieldIdList(Hashtable data) {
        super(data);
    }

}
