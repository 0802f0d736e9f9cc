package com.zaldenex.framework11.model;

import java.util.Hashtable;
import java.util.Locale;

/**
 * Phones ( of all types ).
 * 
 */
public class Phones extends JsonModel{
	public static String DTO_TYPE = "phoneNumbers";
	public static class Item extends CommonItems.TypeValue {
		public Item(Hashtable ht) {
			super(ht);
		}
        public Item() {
            super(new Hashtable());
        }
        /**
         * A null type or value prints as "null", e.g. "home 123" or "null 123".
         */
        public String toString(){
            return new StringBuilder(String.valueOf(getType())).append(" ").append(getValue()).toString();
        }
        /**
         * Equality compares the toString text ignoring case, so "Home 123" equals "home 123".
         * Non-Item arguments are never equal.
         */
        public boolean equals(Object obj){
            boolean rc = false;
            if(obj != null && obj instanceof Item){
                rc = ((Item)obj).toString().equalsIgnoreCase(this.toString());
            }
            return rc;
        }
        /**
         * Folds case as equals compares it, so equal items give equal hash codes.
         */
        public int hashCode(){
            return toString().toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT).hashCode();
        }

	}
	public static Phones cast(IModel model){
		return model instanceof JsonModel ? new Phones((JsonModel)model) : null;
	}

	/**
	 * Copy constructor
	 */
	public Phones(JsonModel model){
		super(model);
	}
	public Phones(String json){
		super(json);
	}
    
    /**
     * Empty Item Query
     */
    public Phones(){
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
