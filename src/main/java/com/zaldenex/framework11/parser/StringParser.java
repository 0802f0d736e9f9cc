package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.StringModel;

import java.io.InputStream;

public class StringParser implements IParser {

	public StringModel parse(InputStream input) {
		return new StringModel(toString(input));
	}

	@Override
	public IModel parse(String text) {
		// Always returns null; only stream input is supported.
		return null;
	}

	/**
	 * Returns null for null input. A read error ends reading silently and keeps the text read so
	 * far. The stream is not closed.
	 */
	public static String toString(InputStream input) {
		String result = null;
		if (input != null) {
			StringBuffer buffer = new StringBuffer();
			byte[] bytes = new byte[8192];
			int length = -1;
			try {
				while ((length = input.read(bytes)) > 0) {
					buffer.append(new String(bytes, 0, length, C.DEFAULT_ENCODING));
				}
			} catch (Throwable t) {
			}
			result = buffer.toString();
			buffer = null;
		}
		return result;
	}
}
