package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Photos ( of all types ).
 * 
 */
public class Photos extends JsonModel {
	public static String DTO_TYPE = "photos";

	/**
	 * Items carry only the shared type and value fields.
	 */
	public static class Item extends CommonItems.TypeValue {
		public Item(Hashtable ht) {
			super(ht);
		}
		/**
		   * Empty Item Query
		   */
		public Item(){
			super(new Hashtable());
		}
	}

	public static Photos cast(IModel model){
		return model instanceof JsonModel ? new Photos((JsonModel)model) : null;
	}

	/**
	 * Copy constructor
	 */
	public Photos(JsonModel model){
		super(model);
	}
	/**
	 * Empty Item Query
	 */
	public Photos(){
		super(new Hashtable());
	}

	/**
	 * Add an Item to the array, ignore nulls.
	 * @param aModel an Item
	 */
	public void addItem(Item aModel){
		if(aModel != null){
			addToArray(DTO_TYPE, aModel.getData());
		}
	}
	/**
	 * Get the array of models from the payload.
	 */
	public Item[] getChildren(){
		Item[] rc = new Item[0];
		Hashtable ht = getData();
		if(ht != null){
			Object[] a = getArray(DTO_TYPE);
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
