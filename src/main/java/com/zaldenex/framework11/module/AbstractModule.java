/*
 * Resolves a module's configuration: the constructor takes the root child named by getName(), and
 * getVersionDictionary caches the best entry found for getVersions().
 */
package com.zaldenex.framework11.module;

import com.zaldenex.framework11.model.Dictionary;

public abstract class AbstractModule {
	private Dictionary mRoot;
	private Dictionary mCache;

	/**
	 * getName() runs inside this constructor, before subclass fields are set.
	 */
	protected AbstractModule(Dictionary root) {
		mRoot = (root == null) ? null : root.getChild(getName());
	}

	protected abstract String[] getVersions();

	protected abstract String getName();

	public Dictionary getVersionDictionary() {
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
				// Tries the last version first, e.g. {"1.0","2.0"} checks "2.0" then "1.0"; the
				// result is null if none match.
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
