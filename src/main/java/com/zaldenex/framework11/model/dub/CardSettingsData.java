/*
 * Reads card-settings entries of a DubModel payload: getChildren wraps each JsonModel that the
 * inherited getChildren(DTO_TYPE) returns for "CardSettingsData" in an Item that exposes a name.
 * getDTOType reports the same key.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class CardSettingsData extends DubModel {
	
	public static CardSettingsData cast(IModel m) {
		return (m instanceof JsonModel) ? new CardSettingsData((JsonModel) m)
				: null;
	}
	
	public static String DTO_TYPE = "CardSettingsData";
	
	public CardSettingsData(JsonModel json){
		super(json);
	}
	
	public CardSettingsData(){
		super(new Hashtable());
	}
	
	public String getDTOType(){
		return DTO_TYPE;
	}
	
	/**
	 * If the inherited lookup returns null the empty array is kept, so callers never receive null.
	 */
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
	
	public static class Item extends JsonModel {
				
		public Item(JsonModel jm) {
			super(jm);
		}
		
		public String getName(){
			return getString(C.JSON_NAME);
		}
		
	}

}
