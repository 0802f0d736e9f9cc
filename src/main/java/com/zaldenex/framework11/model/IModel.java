package com.zaldenex.framework11.model;

/**
 * Defines the basic model capabilities.
 * 
 */
public interface IModel {
	/**
	 * Convert this data object to a human readable type.
	 * 
	 * @return human readable data
	 **/
	public String toString();
}
