/*
 * Reads the "CardContextDataList" array of a JSON payload into Items that add no accessors of
 * their own; CardData.Item reaches this class by wrapping its own data. Missing data or list
 * yields an empty array.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class CardContextData extends JsonModel {
	
	public static CardContextData cast(IModel m) {
		return (m instanceof JsonModel) ? new CardContextData((JsonModel) m)
				: null;
	}
	
	public static String DTO_TYPE = "CardContextData";
	
	public CardContextData(JsonModel json){
		super(json);
	}
	

	public Item[] getChildren() {
		
		Item[] items = new Item[0];
		
		Hashtable json = this.getData();
		if( json!=null ){
			// Elements must be Hashtables or the cast throws ClassCastException.
			Object[] objects = this.getArray("CardContextDataList");
			if( objects!=null ){
				items = new Item[objects.length];
				for(int i=0;i<objects.length;i++){
					items[i] = new Item( (Hashtable)objects[i] );
				}
				objects = null;
			}
		}
		
		return items;
	}
	
	public static class Item extends JsonModel {
				
		public Item(Hashtable data) {
			super(data);
		}
	}

}
