/*
 * Wraps a JSON payload whose "SectionMeetings" array lists meeting entries, turning each entry
 * into an Item with string accessors for dates, days, times and an id, plus an optional nested
 * Location. Callers wrap an existing JsonModel through cast or the constructor, then walk the
 * entries with getChildren.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class SectionMeetings extends JsonModel {
	
	public static SectionMeetings cast(IModel m) {
		return (m instanceof JsonModel) ? new SectionMeetings((JsonModel) m)
				: null;
	}
	
	public SectionMeetings(JsonModel jm){
		super(jm);
	}
	
	/**
	 * Returns an empty array rather than null when there is no data or no "SectionMeetings" array;
	 * each element must be a Hashtable or the cast throws ClassCastException.
	 */
	public Item[] getChildren() {
		
		Item[] items = new Item[0];
		
		Hashtable json = this.getData();
		if( json!=null ){
			Object[] objects = this.getArray("SectionMeetings");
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
		public Item( Hashtable model ){
			super(model); 
		} 

		public Item(){ 
			super( new Hashtable() ); 
		} 
		 
		public String getDateEnd(){  
			return getString("DateEnd");
		}  
		
		public String getDateStart(){  
			return getString("DateStart");
		}  
		
		public String getDays(){  
			return getString("Days");
		}  
		
		public String getId(){  
			return getString("Id");
		}  
		
		public String getTimeEnd(){  
			return getString("TimeEnd");
		}
		
		public String getTimeStart(){  
			return getString("TimeStart");
		}  
		
		public Location getLocation(){  
			Location loc = null;
			Hashtable data = this.getHashtable("Location");
			if(data!=null){
				loc = new Location(data);
			}
			return loc; 
		}  
		
	}; 

}
