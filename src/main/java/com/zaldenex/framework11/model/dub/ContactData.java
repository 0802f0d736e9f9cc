/*
 * Reads "ContactData" children of a DubModel payload either all at once through getChildren or one
 * at a time as an Enumeration, wrapping each in an Item that reuses Contacts.Item's accessors. The
 * object is its own Enumeration, so the cursor lives on the instance.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Enumeration;
import java.util.Hashtable;

public class ContactData extends DubModel implements Enumeration {
	
	public static ContactData cast(IModel m) {
		return (m instanceof JsonModel) ? new ContactData((JsonModel) m)
				: null;
	}
	
	public static String DTO_TYPE = "ContactData";
	
	public ContactData(JsonModel json){
		super(json);
	}
	
	public ContactData(){
		super(new Hashtable());
	}
	
	public String getDTOType(){
		return DTO_TYPE;
	}
	
	public Item[] getChildren() {
		
		Item[] items = new Item[0];
		
		JsonModel[] models = this.getChildren(DTO_TYPE);
		if( models!=null ){
			items = new Item[models.length];
			for(int i=0;i<models.length;i++){
				items[i] = new Item( models[i] );
			}
			models = null;
		}
		
		return items;
	}
	
	/**
	 * Both stay zero until getEnumeration runs, so hasMoreElements returns false before that call.
	 */
	private int mEnumSize;
	private int mEnumCurrent;
	
	/**
	 * Call before iterating: it takes the child count at this moment and resets the cursor, so a
	 * second call restarts the walk for every holder of this object. With two children,
	 * nextElement yields children 0 and 1, then hasMoreElements is false.
	 */
	public Enumeration getEnumeration(){
		mEnumSize = this.size(DTO_TYPE);
		mEnumCurrent = 0;
		return this;
	}
	public boolean hasMoreElements(){
		if( mEnumCurrent<mEnumSize ){
			return true;
		}
		return false;
	}
	public Object nextElement(){
		JsonModel jm = this.getChildAt(mEnumCurrent, DTO_TYPE);
		mEnumCurrent++;
		return new ContactData.Item(jm);
	}
	
	
	public static class Item extends Contacts.Item {
		public Item(){
			super(new Hashtable());
		}
		public Item(Hashtable data){
			super(data);
		}
		public Item(JsonModel jm){
			super(jm);
		}
	}
}
