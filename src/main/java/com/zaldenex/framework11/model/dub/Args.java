/*
 * Reads a list of name/value argument pairs from the "Args" array of a JSON payload;
 * ActionInfo.getArgs wraps its own data here. Items expose name and value strings.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class Args extends JsonModel {
	
	public static Args cast(IModel m) {
		return (m instanceof JsonModel) ? new Args((JsonModel) m)
				: null;
	}
	
	public static String DTO_TYPE = "Args";
	
	public Args(JsonModel json){
		super(json);
	}
	
	/**
	 * Returns an empty array, not null, when there is no data or no "Args" array; non-Hashtable
	 * elements make the cast throw ClassCastException.
	 */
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
			super(new Hashtable());
		}
		
		public String getName(){
			return getString(C.JSON_NAME);
		}
		
		public String getValue(){
			return getString(C.JSON_VALUE);
		}
		
	}
}
