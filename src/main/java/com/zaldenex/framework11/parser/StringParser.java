/*
 * Reads a whole stream into text through U.convertToString and wraps it in a StringModel; a null
 * stream gives a model built from null. The String overload returns null.
 */
package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.StringModel;
import com.zaldenex.framework11.util.U;

import java.io.InputStream;

public class StringParser implements IParser {

	public StringModel parse(InputStream input) {
		return new StringModel(toString(input));
	}

	@Override
	public IModel parse(String text) {
		return null;
	}

	public static String toString(InputStream input) {
		return input == null ? null : U.convertToString(input).toString();
	}
}
