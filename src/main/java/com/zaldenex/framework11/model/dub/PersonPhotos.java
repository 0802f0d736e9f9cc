/*
 * Reads the PersonPhotos array from a JsonModel: each element, a Hashtable, becomes an Item that
 * gives the card ids it applies to and its PhotoMap. MasterCardPayloadData.getPhotosForCardId
 * walks these to gather the photos for one card.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class PersonPhotos extends JsonModel {

	public static String DTO_TYPE = "PersonPhotos";
	
	public static PersonPhotos cast(IModel model) {
		if (model instanceof JsonModel) {
			return new PersonPhotos((JsonModel)model);
		}
		return null;
	}
	
	public PersonPhotos(JsonModel jsonModel) {
		super(jsonModel);
	}
	
	/**
	 * Returns an empty array when getData() is null or there is no DTO_TYPE array; an element that
	 * is not a Hashtable makes the cast throw ClassCastException.
	 */
	public Item[] getChildren() {
		Item[] result = new Item[0];
		Object[] children;
		if (getData() != null &&
			(children = getArray(DTO_TYPE)) != null) {
			result = new Item[children.length];
			for (int i = 0; i < children.length; i++) {
				result[i] = new Item((Hashtable<?, ?>)children[i]);
			}
			children = null;
		}
		return result;
	}

	public static class Item extends JsonModel {

		public Item(Hashtable<?, ?> data) {
			super(data);
		}
		
		public String[] getCardIdList() {
			return getStringArray("CardIdList");
		}
		
		public PhotoMap getPhotoMap() {
			return PhotoMap.cast(this);
		}
	}
}
