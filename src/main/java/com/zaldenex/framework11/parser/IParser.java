package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.model.IModel;

/**
 * Turns fetched text into a model. The framework's parsers implement it, and an app hands in its
 * own through Request.setParser for C.TYPE_APP_PROVIDED.
 */
public interface IParser {
	public IModel parse(String text);
}
