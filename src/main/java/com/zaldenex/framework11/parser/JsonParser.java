/*
 * Wraps the given text in a new JsonModel built from it; nothing is checked here.
 */
package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

public class JsonParser implements IParser {

	@Override
	public IModel parse(String text) {
		JsonModel result = null;
		result = new JsonModel(text);
		return result;
	}
}
