/*
 * Reads a JsonModel holding an array under the key "WrapperGroups" and presents each entry as an
 * Item that exposes its field-id list and the card id markers it applies to.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class WrapperGroups extends JsonModel {
	public static String DTO_TYPE = "WrapperGroups";

	public static WrapperGroups cast(IModel model) {
		return (model instanceof JsonModel) ? new WrapperGroups(
				(JsonModel) model) : null;
	}

	public WrapperGroups(JsonModel data) {
		super(data);
	}

	public static class Item extends JsonModel {
		public Item(Hashtable data) {
			super(data);
		}

		public FieldIdList getFieldIdList() {
			return new FieldIdList((Hashtable) get("FieldIdList"));
		}

		public String[] getCardIdMarkerList() {
			return getStringArray("CardIdMarkerList");
		}

		/**
		 * Linear search that stops at the first match and returns false when the marker list is
		 * null or empty. With markers {"A","B"}, "B" matches on the second comparison.
		 * cardIdMarker must be non-null whenever the list has entries.
		 */
		public boolean isForCardId(String cardIdMarker) {
			boolean has = false;
			String[] ids = getCardIdMarkerList();
			if (ids != null) {
				for (int i = 0; !has && i < ids.length; i++) {
					if (cardIdMarker.equals(ids[i])) {
						has = true;
					}
				}
			}
			return has;
		}
	}

	public Item[] getChildren() {
		Item[] children = new Item[0];
		Hashtable ht = getData();
		if (ht != null) {
			Object[] data = getArray(DTO_TYPE);
			if (data != null) {
				children = new Item[data.length];
				for (int i = 0; i < children.length; i++) {
					children[i] = new Item((Hashtable) data[i]);
				}
				data = null;
			}
		}
		return children;
	}
}
