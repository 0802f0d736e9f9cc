/*
 * Binds AbstractModule to the "DiningHallModule" child of the configuration, with "1.0" as the
 * only version sought under its versions child.
 */
package com.zaldenex.framework11.module;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;

public class DiningHallModule extends AbstractModule {
	public static String[] VERSIONS = new String[] { "1.0" };
	public static String NAME = "DiningHallModule";
	public static String KEY = "DiningHallRootVC";
	public static String LABEL = "Dining Hall";

	/**
	 * Constructor
	 * 
	 * @param root
	 *            IModel configuration dictionary
	 */
	public DiningHallModule(IModel root) {
		// With a null root, getRootDictionary and getVersionDictionary both return null.
		super((root == null) ? null : Dictionary.cast(root));

	}

	protected String[] getVersions() {
		return VERSIONS;
	}

	protected String getName() {
		return NAME;
	}
}
