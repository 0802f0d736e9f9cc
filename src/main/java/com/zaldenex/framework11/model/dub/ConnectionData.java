/*
 * Reads connection entries of a DubModel payload: getChildren wraps each JsonModel that the
 * inherited getChildren(DTO_TYPE) returns for "ConnectionData" in an Item with no extra accessors.
 * getDTOType reports the same key, and a null lookup leaves an empty array.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class ConnectionData extends DubModel {
	
	public static ConnectionData cast(IModel m) {
		return (m instanceof JsonModel) ? new ConnectionData((JsonModel) m)
				: null;
	}
	
	public static String DTO_TYPE = "ConnectionData";
	
	public ConnectionData(JsonModel json){
		super(json);
	}
	
	public ConnectionData(){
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
	
	
	public static class Item extends JsonModel {
				
		public Item(JsonModel jm) {
			super(jm);
		}
		
	}
}
