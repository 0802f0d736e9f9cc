/*
 * Wraps a JSON model holding a committee list and turns each list entry into an Item whose getters
 * read that entry's committee id, name, position and voting status fields. Callers get the wrapper
 * through cast or the constructor, then call getChildren.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Convenience wrapper around collaboration engine committees json.
 * 
 */
public class Committees extends JsonModel {

	/**
	 * Casting from abstraction to concrete.
	 * 
	 * @param model
	 */
	public static Committees cast(IModel model) {
		// Any IModel that is not a JsonModel, including null, yields null rather than an
		// exception.
		return model instanceof JsonModel ? new Committees((JsonModel) model) : null;
	}

	/**
	 * Wraps an existing JsonModel.
	 * 
	 * @param model
	 */
	public Committees(JsonModel model) {
		super(model);
	}

	/**
	 * Children of the Data node.
	 */
	public Item[] getChildren() {
		Item[] result = {};
		Hashtable data = getData();
		if (data != null) {
			Object[] list = getArray("committeeList");
			if (list != null) {
				// Each element of committeeList must be a Hashtable, or the cast below throws
				// ClassCastException.
				result = new Item[list.length];
				for (int i = 0; i < list.length; i++) {
					result[i] = new Item((Hashtable) list[i]);
				}
			}
		}
		return result;
	}

	public static class Item extends JsonModel {
		public Item(Hashtable dictionary) {
			super(dictionary);
		}

		public String getMasterCustomerId() {
			return getString("committeeMcid");
		}

		public String getSubCustomerId() {
			return getString("committeeScid");
		}

		public String getName() {
			return getString("committeeName");
		}
		
		public String getPosition() {
			return getString("position");
		}

		public String getVotingStatus() {
			return getString("votingStatus");
		}

	}

}
