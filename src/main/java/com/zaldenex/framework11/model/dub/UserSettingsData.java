/*
 * Wraps user settings as a DubModel typed "UserSettingsData"; each child Item carries a MyTiles
 * array that getTileData converts into TileData.Item objects.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class UserSettingsData extends DubModel {

	public static String DTO_TYPE = "UserSettingsData";

	/**
	 * Returns null when the model is not a JsonModel.
	 */
	public static UserSettingsData cast(IModel model) {
		return (model instanceof JsonModel) ? new UserSettingsData(
				(JsonModel) model) : null;
	}

	public UserSettingsData(JsonModel data) {
		super(data);
	}

	public UserSettingsData() {
		super(new Hashtable());
	}

	public static class Item extends JsonModel {
		public Item(JsonModel data) {
			super(data);
		}

		/**
		 * Returns an empty array when MyTiles is missing, empty, or its first entry is not a
		 * Hashtable. Only that first entry is type-checked; every later entry is cast to Hashtable
		 * directly, so all entries must then be Hashtables. For example, three Hashtable entries
		 * give three tiles in the same order.
		 */
		public com.zaldenex.framework11.model.dub.TileData.Item[] getTileData() {
			com.zaldenex.framework11.model.dub.TileData.Item[] tiles = new com.zaldenex.framework11.model.dub.TileData.Item[0];
			Object[] array = getArray("MyTiles");
			if (array != null && array.length > 0) {
				if (array[0] instanceof Hashtable) {
					tiles = new com.zaldenex.framework11.model.dub.TileData.Item[array.length];
					for (int i = 0; i < tiles.length; i++) {
						tiles[i] = new com.zaldenex.framework11.model.dub.TileData.Item(
								(Hashtable) array[i]);
					}
				}
			}
			return tiles;

		}

	}

	/* ***********************************************************
	 * IModel overrides
	 * ***********************************************************
	 */

	@Override
	public String getDTOType() {
		return DTO_TYPE;
	}

	public Item[] getChildren() {
		Item[] children = new Item[0];
		JsonModel[] data = getChildren(DTO_TYPE);
		if (data != null) {
			children = new Item[data.length];
			for (int i = 0; i < children.length; i++) {
				children[i] = new Item(data[i]);
			}
			data = null;
		}
		return children;
	}

}
