/*
 * Builds and reads a list of social profile entries stored under the "socialProfiles" key, each
 * entry a type/value item. addItem appends an item's data to that array and getChildren rebuilds
 * Items from it, so both depend on DTO_TYPE as their shared key.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class SocialProfiles extends JsonModel {
	public static SocialProfiles cast(IModel m) {
				return (m instanceof JsonModel) ? new SocialProfiles((JsonModel) m)
						: null;
			}
			
			public SocialProfiles(JsonModel jm) {
				super(jm);
			}
			
			public SocialProfiles(){
				super( new Hashtable() );
			}
			
			/**
			 * Key of the array that addItem writes and getChildren reads.
			 */
			public static String DTO_TYPE = "socialProfiles";
			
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
