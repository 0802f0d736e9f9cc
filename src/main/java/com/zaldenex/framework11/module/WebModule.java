/*
 * Indexed web module that resolves configuration like AbstractModule without extending it:
 * getName() joins "WebModule" and the index, the constructor takes that child of the root, and the
 * best version dictionary is found once and cached.
 */
package com.zaldenex.framework11.module;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;

public class WebModule {
	public static String[] VERSIONS = new String[] { "1.0" };
	public static String NAME = "WebModule";
	public static String KEY = "WebRootVC";
	public static String LABEL = "Web";

	private Dictionary mRoot;
	private Dictionary mCache;
	private int mIndex = 1;

	public WebModule(IModel root, int index) {
		// Assign the index first, since getName() reads it; index 7 makes getName() return
		// "WebModule7".
		mIndex = index;
		mRoot =(root == null) ? null : Dictionary.cast(root).getChild(getName());

	}

	public String[] getVersions() {
		return VERSIONS;
	}

	public String getName() {
		return NAME + mIndex;
	}

	public int getIndex() {
		return mIndex;
	}

	public Dictionary getVersionDictionary() {
		// A null result is not cached, so the lookup repeats on the next call.
		if (mCache == null) {
			mCache = getBestVersion();
		}
		return mCache;
	}

	public Dictionary getRootDictionary() {
		return mRoot;
	}

	private Dictionary getBestVersion() {

		Dictionary result = null;
		if (mRoot != null) {
			String[] moduleVersions = getVersions();
			Dictionary configVersions = mRoot.getChild("versions");
			if (configVersions != null) {
				for (int i = moduleVersions.length - 1; i >= 0; i--) {
					result = configVersions.getChild(moduleVersions[i]);
					if (result != null) {
						break;
					}
				}
			} else {
				result = mRoot;
			}
		}
		return result;

	}
}
