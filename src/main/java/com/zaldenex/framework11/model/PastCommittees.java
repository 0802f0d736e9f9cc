/*
 * Reads past committee entries from the "pastCommitteeList" array and wraps each map in an Item
 * that reuses Committees.Item's accessors.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class PastCommittees extends JsonModel{
	public static class Item extends Committees.Item {
		public Item(Hashtable ht) {
			super(ht);
		}
	}
	public static PastCommittees cast(IModel model){
		return model instanceof JsonModel ? new PastCommittees((JsonModel)model) : null;
	}

	/**
	 * Copy constructor
	 */
	public PastCommittees(JsonModel model){
		super(model);
	}
	/**
	 * Get the array of models from the payload.
	 */
	public Item[] getChildren(){
		Item[] rc = new Item[0];
		Hashtable ht = getData();
		if(ht != null){
			// A missing array gives an empty result, not null. Every element must be a Hashtable.
			Object[] a = getArray("pastCommitteeList");
			if(a != null){
				rc = new Item[a.length];
				for(int i=0; i<a.length; i++){
					rc[i] = new Item((Hashtable)a[i]);
				}
				return rc;
			}
		}
		return rc;
	}

}
