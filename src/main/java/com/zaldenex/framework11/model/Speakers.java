/*
 * Lists speakers from a JSON payload, reading the array from "speakerList" or else "speakers";
 * each Item adds name, title, key and company-name accessors to the customer-id fields it
 * inherits. Sessions.Item hands its own data here, so the lookup also works on a single session
 * entry.
 */
package com.zaldenex.framework11.model;

import com.zaldenex.framework11.C;

import java.util.Hashtable;

public class Speakers extends JsonModel {
	
	public static Speakers cast(IModel m) {
		return (m instanceof JsonModel) ? new Speakers((JsonModel) m)
				: null;
	}
	
	public Speakers(JsonModel json){
		super(json);
	}
	
	/**
	 * "speakerList" wins when both keys exist; with neither, an empty array comes back, never
	 * null.
	 */
	public Item[] getChildren() {
		
		Item[] items = new Item[0];
		
		Hashtable json = this.getData();
		if( json!=null ){
			Object[] objects = this.getArray( "speakerList" );
			if( objects==null ){
				objects = this.getArray( "speakers" );
			}
			if( objects!=null ){
				items = new Item[objects.length];
				for(int i=0;i<objects.length;i++){
					items[i] = new Item( (Hashtable)objects[i] );
				}
			}
		}
		
		return items;
	}
	
	public static class Item extends CommonItems.CustomerIds
	{
		public Item(Hashtable data){
			super(data);
		}
		
		public String getName(){
			return this.getString(C.JSON_NAME_LOWER);
		}
		
		public String getTitle(){
			return this.getString(C.JSON_TITLE_LOWER);
		}
		
		public String getKey(){
			return this.getString(C.JSON_KEY_LOWER);
		}
		
		public String getCompanyName(){
			return this.getString(C.JSON_COMPANYNAME);
		}
		
	}
	
}
