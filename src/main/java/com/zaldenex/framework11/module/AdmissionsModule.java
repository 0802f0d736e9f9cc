/*
 * Binds AbstractModule to the "AdmissionsModule" child of the configuration, with "1.0" as the
 * only version sought under its versions child.
 */
package com.zaldenex.framework11.module;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;

public class AdmissionsModule extends AbstractModule {
	public static String[] VERSIONS = new String[] { "1.0" };
	public static String NAME = "AdmissionsModule";
	public static String KEY = "AdmissionsRootVC";
	public static String LABEL = "Admissions";

	/**
	 * Constructor
	 * 
	 * @param root
	 *            IModel configuration dictionary
	 */
	public AdmissionsModule(IModel root) {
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
