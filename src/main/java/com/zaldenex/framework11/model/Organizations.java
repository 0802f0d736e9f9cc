/*
 * Reads organization entries from a JSON payload, along with each entry's names, titles and
 * profile details. getChildren wraps each map of the payload array in an Item, and addItem appends
 * an Item's data to that same array under DTO_TYPE. An Item holds its name and title either as an
 * array of name/value maps or as a plain string, and getName and getTitle prefer the first array
 * entry.
 */
package com.zaldenex.framework11.model;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.util.ObjectArray;

import java.util.Hashtable;

/**
 * Organizations ( Committees ) are a member's affiliation / association.
 * 
 */
public class Organizations extends JsonModel {
	/**
	 * Key used by addItem when appending, and the first key getChildren tries.
	 */
	public static String DTO_TYPE = "organizations";
	public static class Item extends JsonModel {
		public Item(Hashtable ht) {
			super(ht);
		}
		public Item() {
			super(new Hashtable());
		}
		/**
		 * Only runs when the name value is an ObjectArray. Elements that are not Hashtables are
		 * skipped and the result is trimmed to the kept count, so [map, "x", map] gives a length-2
		 * array. The result is empty rather than null when nothing matches.
		 */
		public NameValue[] getNames() { 
			NameValue[] rc = new NameValue[0];
			Object o = get(C.JSON_NAME_LOWER);
			if(o != null &&  o instanceof ObjectArray){
				Object[] a = getArray(C.JSON_NAME_LOWER);
				if(a.length > 0){
					NameValue[] src = new NameValue[a.length];
					int j = 0;
					for(int i=0;i<a.length;i++){
						if(a[i] != null &&  a[i] instanceof Hashtable){
							src[j++] = new NameValue((Hashtable)a[i]);
						}
					}
					rc = new NameValue[j];
					System.arraycopy(src, 0, rc, 0, j);
					src = null;
				}
				a = null;
			}
			return rc;
		}
		/**
		 * Same filtering and trimming as getNames, applied to the title key.
		 */
		public NameValue[] getTitles() { 
			NameValue[] rc = new NameValue[0];
			Object o = get(C.JSON_TITLE_LOWER);
			if(o != null &&  o instanceof ObjectArray){
				Object[] a = getArray(C.JSON_TITLE_LOWER);
				if(a.length > 0){
					NameValue[] src = new NameValue[a.length];
					int j = 0;
					for(int i=0;i<a.length;i++){
						if(a[i] != null &&  a[i] instanceof Hashtable){
							src[j++] = new NameValue((Hashtable)a[i]);
						}
					}
					rc = new NameValue[j];
					System.arraycopy(src, 0, rc, 0, j);
					src = null;
				}
				a = null;
			}
			return rc;
		}

		/**
		 * With no name entries, this falls back to reading the name key as a plain string, which
		 * may be null.
		 */
		public String getName(){
			String rc = null;
			NameValue[] items = getNames();
			if(items.length > 0){
				rc = items[0].getValue();
			}else{
				rc = getString(C.JSON_NAME_LOWER);
			}
			items = null;
			return rc;
		}
		public String getTitle(){
			String rc = null;
			NameValue[] items = getTitles();
			if(items.length > 0){
				rc = items[0].getValue();
			}else{
				rc = getString(C.JSON_TITLE_LOWER);
			}
			items = null;
			return rc;
		}

		public ProfileInfo getProfileInfo(){
			Hashtable ht = getHashtable("profileInfo");
			return ht == null ? null : new ProfileInfo(ht);
		}

	}
	public static Organizations cast(IModel model){
		return model instanceof JsonModel ? new Organizations((JsonModel)model) : null;
	}

	/**
	 * Copy constructor
	 */
	public Organizations(JsonModel model){
		super(model);
	}
    /**
     * Empty Item Query
     */
    public Organizations(){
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
			if(a == null){
				// The singular key is only tried when the plural key yields no array. Each element
				// must be a Hashtable, or the cast throws ClassCastException.
				a = getArray("organization");
			}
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
