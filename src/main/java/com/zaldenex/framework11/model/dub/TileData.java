/*
 * Wraps tile configuration as a DubModel typed "TileData"; getChildren turns its typed children
 * into Item views whose count and name are read under C.JSON_COUNT and C.JSON_NAME.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

/**
 * Representation of Tile Configuration Data
 * 
 */
public class TileData extends DubModel {

	public static String DTO_TYPE = "TileData";

	/**
	 * Yields null for any model that is not a JsonModel instead of failing the cast.
	 */
	public static TileData cast(IModel model) {
		return (model instanceof JsonModel) ? new TileData((JsonModel) model)
				: null;
	}

	public TileData(JsonModel data) {
		super(data);
	}

	public TileData() {
		super(new Hashtable());
	}

	public static class Item extends JsonModel {
		public Item(JsonModel data) {
			super(data);
		}

		/**
		 * This raw Hashtable constructor lets UserSettingsData build tiles straight from the
		 * MyTiles array entries.
		 */
		public Item(Hashtable data) {
			super(data);
		}

		public int getCount() {
			return getInt(C.JSON_COUNT);
		}

		public String getName() {
			return getString(C.JSON_NAME);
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

	/**
	 * A null result from getChildren(DTO_TYPE) gives an empty array, so callers can loop without a
	 * null check.
	 */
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
