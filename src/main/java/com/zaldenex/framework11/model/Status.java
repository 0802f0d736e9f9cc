/*
 * Holds a list of status entries under the "status" key: addItem appends an item's underlying
 * table to that array and getChildren wraps each stored table back into an Item. Items carry no
 * accessors of their own.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Status extends JsonModel {

	public static Status cast(IModel m) {
		return (m instanceof JsonModel) ? new Status((JsonModel) m)
				: null;
	}
	
	public Status(JsonModel jm) {
		super(jm);
	}
	
	public Status(){
		super( new Hashtable() );
	}
	
	public static String DTO_TYPE = "status";
	
	/**
	 * Null items are ignored rather than added.
	 */
	public void addItem( Item item ){
		if(item!=null){
			this.addToArray(DTO_TYPE, item.getData());
		}
	}
	
	public Item[] getChildren() {
		
		Item[] items = new Item[0];
		
		Hashtable json = this.getData();
		if( json!=null ){
			Object[] objects = this.getArray(DTO_TYPE);
			if( objects!=null ){
				items = new Item[objects.length];
				for(int i=0;i<objects.length;i++){
					items[i] = new Item( (Hashtable)objects[i] );
				}
			}
		}
		
		return items;
	}

	public static class Item extends JsonModel {

		
		public Item(Hashtable data) {
			super(data);
		}
		
		public Item(){
			super( new Hashtable() );
		}
		
		
	}
}
