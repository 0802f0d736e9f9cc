/*
 * Views a JsonModel as NotificationData: getChildren wraps each child stored under DTO_TYPE in an
 * Item, which reads a notification's ActionLink as an int and its Body and Title as strings.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class NotificationData extends DubModel {
	
	public static String DTO_TYPE = "NotificationData";
	
	/**
	 * Returns null when model is not a JsonModel, including when it is null, since instanceof is
	 * false for null.
	 */
	public static NotificationData cast(IModel model) {
		if (model instanceof JsonModel) {
			return new NotificationData((JsonModel)model);
		}
		return null;
	}
	
	public NotificationData(JsonModel jsonModel) {
		super(jsonModel);
	}
	
	public NotificationData() {
		super(new Hashtable<Object, Object>());
	}
	
	@Override
	public String getDTOType() {
		return DTO_TYPE;
	}

	/**
	 * Yields an empty array rather than null when there are no children.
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
		
		public int getActionLink() {
			return getInt("ActionLink");
		}
		
		public String getBody() {
			return getString("Body");
		}
		
		public String getTitle() {
			return getString("Title");
		}

	}
}
