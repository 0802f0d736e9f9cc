/*
 * Keeps a list of URL entries under the "urls" key as type/value items; addItem appends an item's
 * table to the array and getChildren wraps each stored table back into an Item, both going through
 * DTO_TYPE.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Urls extends JsonModel {
	
	public static Urls cast(IModel m) {
		return (m instanceof JsonModel) ? new Urls((JsonModel) m)
				: null;
	}
	
	public Urls(JsonModel jm) {
		super(jm);
	}
	
	public Urls(){
		super( new Hashtable() );
	}
	
	public static String DTO_TYPE = "urls";
	
	/**
	 * Null items are skipped.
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

	public static class Item extends CommonItems.TypeValue {
		
		public Item(Hashtable data) {
			super(data);
		}
		
		public Item(){
			super( new Hashtable() );
		}
		
	}
}
