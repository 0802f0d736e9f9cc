/*
 * Fixed web module for AbstractModule using the configuration child "WebModule19", the same child
 * that WebModule with index 19 selects, and looking up version "1.0" under its versions child.
 */
package com.zaldenex.framework11.module;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;

public class WebModule19 extends AbstractModule {
	public static String[] VERSIONS = new String[] { "1.0" };
	public static String NAME = "WebModule19";
	public static String KEY = "WebRootVC";
	public static String LABEL = "Web";

	public WebModule19(IModel root) {
		super((root == null) ? null : Dictionary.cast(root));
	}

	protected String[] getVersions() {
		return VERSIONS;
	}

	protected String getName() {
		return NAME;
	}
}
