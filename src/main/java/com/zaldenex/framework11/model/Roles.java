/*
 * Reads roles from the "roles" array. Each Item extends CommonItems.TypeValue and adds an id and a
 * primary flag.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Roles ( of all types ).
 * 
 */
public class Roles extends JsonModel {
	public static class Item extends CommonItems.TypeValue {
		public Item(Hashtable ht) {
			super(ht);
		}
		/**
		 * Reads the "primary" key through getBoolean as a primitive boolean.
		 */
		public boolean isPrimary(){
			return getBoolean("primary");
		}
		public String getId(){return getString("id");}
		
	}
	public static Roles cast(IModel model){
		return model instanceof JsonModel ? new Roles((JsonModel)model) : null;
	}

	/**
	 * Copy constructor
	 */
	public Roles(JsonModel model){
		super(model);
	}
	/**
	 * Get the array of models from the payload.
	 */
	public Item[] getChildren(){
		Item[] rc = new Item[0];
		Hashtable ht = getData();
		if(ht != null){
			// A missing array gives an empty result, and each element must be a Hashtable.
			Object[] a = getArray("roles");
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
