/*
 * Reads badge entries of a DubModel payload: getChildren asks the inherited getChildren(DTO_TYPE)
 * for the JsonModels filed under "BadgeData" and wraps each as an Item exposing a count and a
 * name. getDTOType returns the same key.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class BadgeData extends DubModel {
	
	public static BadgeData cast(IModel m) {
		return (m instanceof JsonModel) ? new BadgeData((JsonModel) m)
				: null;
	}
	
	public static String DTO_TYPE = "BadgeData";
	
	public BadgeData(JsonModel json){
		super(json);
	}
	
	public BadgeData(){
		super(new Hashtable());
	}
	
	public String getDTOType(){
		return DTO_TYPE;
	}
	
	/**
	 * A null result from the inherited lookup leaves the empty array in place, so callers never
	 * get null.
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
				
		public Item(JsonModel model) {
			super(model);
		}
		
		public int getCount(){
			return getInt(C.JSON_COUNT);
		}
		
		public String getName(){
			return getString(C.JSON_NAME);
		}
		
	}
}
