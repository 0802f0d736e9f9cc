/*
 * Binds AbstractModule to the "EnrollmentModule" child of the configuration, with "1.0" as the
 * only version sought under its versions child.
 */
package com.zaldenex.framework11.module;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;

public class EnrollmentModule extends AbstractModule {
	public static String[] VERSIONS = new String[] { "1.0" };
	public static String NAME = "EnrollmentModule";
	public static String KEY = "EnrollmentRootVC";
	public static String LABEL = "Enrollment";

	/**
	 * Constructor
	 * 
	 * @param root
	 *            IModel configuration dictionary
	 */
	public EnrollmentModule(IModel root) {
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
