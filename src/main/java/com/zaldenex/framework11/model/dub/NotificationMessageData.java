/*
 * Views a JsonModel as NotificationMessageData; each child under DTO_TYPE becomes an Item, which
 * exposes its Message and Recipient entries as NotificationMessage and NotificationRecipient
 * models built straight from the stored Hashtables.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class NotificationMessageData extends DubModel {

	public static String DTO_TYPE = "NotificationMessageData";
	
	public static NotificationMessageData cast(IModel model) {
		if (model instanceof JsonModel) {
			return new NotificationMessageData((JsonModel)model);
		}
		return null;
	}
	
	public NotificationMessageData(JsonModel jsonModel) {
		super(jsonModel);
	}
	
	public NotificationMessageData() {
		super(new Hashtable<Object, Object>());
	}
	
	@Override
	public String getDTOType() {
		return DTO_TYPE;
	}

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
		
		/**
		 * The Message value must be a Hashtable or null, otherwise the cast throws
		 * ClassCastException.
		 */
		public NotificationMessage getNotificationMessage() {
			return new NotificationMessage((Hashtable<?, ?>) get("Message"));
		}
		
		/**
		 * Same cast rule as getNotificationMessage, applied to the Recipient value.
		 */
		public NotificationRecipient getNotificationRecipient() {
			return new NotificationRecipient((Hashtable<?, ?>) get("Recipient"));
		}

	}
}
