/*
 * Reads and builds a list of term entries stored under "TermList", and separately a single entry
 * under "entry". Items expose term number, description, institution, the AcadCareer value and
 * begin/end dates as longs, and let callers set a display name.
 */
package com.zaldenex.framework11.model;

import com.zaldenex.framework11.C;

import java.util.Hashtable;

public class Terms extends JsonModel {
	
	public static Terms cast(IModel m) {
		return (m instanceof JsonModel) ? new Terms((JsonModel) m)
				: null;
	}
	
	public Terms(JsonModel jm){
		super(jm);
	}
	
	public Terms(){
		super( new Hashtable() );
	}
	
	/**
	 * Writes to the same "TermList" key that getChildren reads, so items added here come back from
	 * getChildren; null is ignored.
	 */
	public void addItem( Item t ){
		if(t!=null){
			this.addToArray("TermList", t.getData());
		}
	}
	
	public Item[] getChildren() {
		
		Item[] items = new Item[0];
		
		Hashtable json = this.getData();
		if( json!=null ){
			Object[] objects = this.getArray("TermList");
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
	
	/**
	 * Never returns null: an Item over null data comes back when there is no data or no "entry"
	 * value.
	 */
	public Item getChild() {
		
		Item item = new Item( null );
		
		Hashtable json = this.getData();
		if( json!=null ){
			Object object = this.get("entry");
			if( object!=null ){
				item = new Item( (Hashtable)object );
			}
		}
		
		return item;
	}


	public static class Item extends CommonItems.CustomerIds
	{
		public Item(Hashtable data){
			super(data);
		}
		
		public void setDisplayName( String displayName ){
			this.set(C.JSON_DISPLAYNAME, displayName);
		}
		
		public String getTermNo(){
			return this.getString("TermNo");
		}
		
		public String getTermDescr(){
			return this.getString("TermDescr");
		}
		
		public String getInstitutionId(){
			return this.getString("Institution");
		}
		
		public String getAcadCareer(){
			return this.getString("AcadCareer");
		}
		
		public long getTermBeginDate(){
			return this.getDate("TermBeginDate");
		}	
		
		public long getTermEndDate(){
			return this.getDate("TermEndDate");
		}
		
	} 


}
