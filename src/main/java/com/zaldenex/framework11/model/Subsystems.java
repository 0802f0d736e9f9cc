/*
 * Reads the "subsystemList" array of a JSON payload into Items exposing each subsystem's name and
 * description strings; getChildren returns an empty array when the payload or list is missing.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Subsystems extends JsonModel {
	
	public static Subsystems cast(IModel m) {
		return (m instanceof JsonModel) ? new Subsystems((JsonModel) m)
				: null;
	}
	
	public Subsystems(JsonModel jm){
		super(jm);
	}
	
	public Item[] getChildren() {
		
		Item[] items = new Item[0];
		
		Hashtable json = this.getData();
		if( json!=null ){
			// Elements must be Hashtables; anything else makes the cast throw ClassCastException.
			Object[] objects = this.getArray("subsystemList");
			if( objects!=null ){
				items = new Item[objects.length];
				for(int i=0;i<objects.length;i++){
					items[i] = new Item( (Hashtable)objects[i] );
				}
			}
		}
		
		return items;
	}


	public static class Item extends JsonModel
	{
		public Item( Hashtable json ){
			super(json); 
		} 

		public String getDescription(){
			return this.getString("description"); 
		}
		
		public String getSubsystem(){
			return this.getString("subsystem"); 
		}
		
	}; 

}
