/*
 * Views a JsonModel as PromoData, whose children under DTO_TYPE become Item promos with an
 * ItemOrder, Id, Title, Body and Url. getChildren keeps the stored order and does not sort by
 * ItemOrder.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class PromoData extends DubModel {

	/**
	 * Private, unlike the DTO_TYPE of the other models here, so callers reach it only through
	 * getDTOType.
	 */
	private static String DTO_TYPE = "PromoData";
	
	/**
	 * Null for input that is not a JsonModel.
	 */
	public static PromoData cast(IModel model) {
		if (model instanceof JsonModel) {
			return new PromoData((JsonModel)model);
		}
		return null;
	}
	
	public PromoData(JsonModel jsonModel) {
		super(jsonModel);
	}
	
	public PromoData() {
		super(new Hashtable<Object, Object>());
	}
	
	@Override
	public String getDTOType() {
		return DTO_TYPE;
	}

	/**
	 * Empty array, not null, when no children exist.
	 */
	public Item[] getChildren() {
		Item[] result = new Item[0];
		JsonModel[] children = getChildren(DTO_TYPE);
		if (children != null) {
			result = new Item[children.length];
			for (int i = 0; i < children.length; i++) {
				result[i] = new Item(children[i]);
			}
			children = null;
		}
		return result;
	}

	public static class Item extends JsonModel {

		public Item(JsonModel jsonModel) {
			super(jsonModel);
		}
		
		public int getItemOrder() {
			return getInt("ItemOrder");
		}
		
		public String getBody() {
			return getString("Body");
		}
		
		public String getTitle() {
			return getString("Title");
		}
		
		public String getId() {
			return getString("Id");
		}
		
		public String getUrl() {
			return getString("Url");
		}
	}
}
