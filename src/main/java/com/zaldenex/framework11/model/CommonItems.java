/*
 * Holds small JSON wrappers shared by other models: a type/value pair and a master/sub customer id
 * pair. CustomerIds is the base class of the contact and contact tracking items, so they inherit
 * its two id getters.
 */
package com.zaldenex.framework11.model;

import com.zaldenex.framework11.C;

import java.util.Hashtable;

/**
 * Generic collaboration engine unit items.
 * 
 */
public class CommonItems {

	/**
	 * Type and value pair.
	 */
	public static class TypeValue extends JsonModel {
		public TypeValue(Hashtable dto) {
			super(dto);
		}

		public String getValue() {
			return getString(C.JSON_VALUE_LOWER);
		}

		public String getType() {
			return getString(C.JSON_TYPE_LOWER);
		}

	}

	/**
	 * Master and sub customer ids.
	 */
	public static class CustomerIds extends JsonModel {

		public CustomerIds(JsonModel model) {
			super(model);
		}

		public CustomerIds(Hashtable dictionary) {
			super(dictionary);
		}

		public String getMasterCustomerId() {
			return getString("masterCustomerId");
		}

		public String getSubCustomerId() {
			return getString("subCustomerId");
		}

	}

}
