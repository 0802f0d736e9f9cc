/*
 * Reads card entries of a DubModel payload: getChildren fetches the JsonModels filed under
 * "CardData" through the inherited getChildren(DTO_TYPE) and wraps each as an Item. Each Item can
 * view its own data as CardContextData, which lists the "CardContextDataList" entries inside that
 * card.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class CardData extends DubModel {
	
	public static CardData cast(IModel m) {
		return (m instanceof JsonModel) ? new CardData((JsonModel) m)
				: null;
	}
	
	public static String DTO_TYPE = "CardData";
	
	public CardData(JsonModel json){
		super(json);
	}
	
	public CardData(){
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
		
		public CardContextData getCardContextData(){
			return CardContextData.cast(this);
		}
		
	}
}
