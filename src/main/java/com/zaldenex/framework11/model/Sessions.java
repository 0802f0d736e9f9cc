/*
 * Reads session lists and single session details from a JSON payload: getChildren looks for a list
 * under three possible keys, getChild looks for one session under two. Each Item exposes the
 * session's fields and derives Speakers and FloorPlan views from its own data.
 */
package com.zaldenex.framework11.model;

import com.zaldenex.framework11.C;

import java.util.Hashtable;

public class Sessions extends JsonModel {
	
	public static Sessions cast(IModel m) {
		return (m instanceof JsonModel) ? new Sessions((JsonModel) m)
				: null;
	}
	
	public Sessions(JsonModel json){
		super(json);
	}
	
	/**
	 * Tries "SessionList", then "Sessions", then "results", keeping the first array found; a
	 * payload holding only "results" with three entries yields three Items, and one with none of
	 * the keys yields an empty array.
	 */
	public Item[] getChildren() {
		
		Item[] items = new Item[0];
		
		Hashtable json = this.getData();
		if( json!=null ){
			Object[] objects = this.getArray( "SessionList" );
			if( objects==null ){
				objects = this.getArray( "Sessions" );
			}
			if( objects==null ){
				objects = this.getArray( "results" );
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
	
	/**
	 * Never returns null: starts from an Item over null data and replaces it only when
	 * "SessionDetail" or, failing that, "Session" is present; a present value that is not a
	 * Hashtable makes the cast throw ClassCastException.
	 */
	public Item getChild() {
		
		Item item = new Item( null );
		
		Hashtable json = this.getData();
		if( json!=null ){
			Object object = this.get( "SessionDetail" );
			if( object==null ){
				object = this.get( "Session" );
			}
			if( object!=null ){
				item = new Item( (Hashtable)object );
			}
		}
		
		return item;
	}
	
	public String[] getSessionCategories(){
		return this.getStringArray("sessionCategories");
	}
	
	public static class Item extends JsonModel {
		
		public Item( Hashtable data ){
			super(data);
		}
		
		public String getTitle(){
			return getString(C.JSON_TITLE_LOWER);
		}
		
		public String getPrice(){
			return getString("price");
		}
		
		public String getMemberPrice(){
			return getString("memberprice");
		}
		
		public String getDescription(){
			return getString("description");
		}
		
		public String getStartDateTime(){
			return getString("startDateTime");
		}
		
		public String getEndDateTime(){
			return getString("endDateTime");
		}

		public long getStartDate(){
			return getDate("startDate");
		}
		
		public long getEndDate(){
			return getDate("endDate");
		}
		
		public String getLocation(){
			return getString("location");
		}
		
		public String getOrgId(){
			return getString("orgId");
		}
		
		public String getOrgUnitId(){
			return getString("orgUnitId");
		}
		
		public String getSessionId(){
			return getString("sessionId");
		}
		
		public String getId(){
			return getString("id");
		}
		
		public String getCategory(){
			return getString("category");
		}
		
		public String getRoom(){
			return getString("room");
		}

		/**
		 * Wraps this session's own data, so the returned Speakers looks for "speakerList" or
		 * "speakers" inside the session entry.
		 */
		public Speakers getSpeakers(){
			return Speakers.cast(this);
		}
		
		public FloorPlan getFloorPlan(){
			FloorPlan floorPlan = null;
			Hashtable data = getHashtable("FloorPlan");
			if( data!=null ){
				floorPlan = new FloorPlan( data );
			}
			return floorPlan;
		}
		
	}
	
}
