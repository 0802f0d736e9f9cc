/*
 * Binds AbstractModule to the "LibraryModule" child of the configuration, with "1.0" as the only
 * version sought under its versions child.
 */
package com.zaldenex.framework11.module;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;

public class LibraryModule extends AbstractModule {
	public static String[] VERSIONS = new String[] { "1.0" };
	public static String NAME = "LibraryModule";
	public static String KEY = "LibraryRootVC";
	public static String LABEL = "Library";

	/**
	 * Constructor
	 * 
	 * @param root
	 *            IModel configuration dictionary
	 */
	public LibraryModule(IModel root) {
		// A null root leaves both the root and version dictionaries null.
		super((root == null) ? null : Dictionary.cast(root));
	}

	protected String[] getVersions() {
		return VERSIONS;
	}

	protected String getName() {
		return NAME;
	}

}
