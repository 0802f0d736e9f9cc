package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class PlistParser implements IParser {

	/**
	 * Any Throwable, including a malformed document or a null stream, results in null. The caller
	 * owns the stream and must close it. The stream is read as C.DEFAULT_ENCODING, which
	 * AbstractNetwork has transcoded it to, whatever its XML declaration still says.
	 */
	public Dictionary parse(InputStream input) {
		Dictionary result = null;
		DocumentBuilderFactory documentBuilderFactory = null;
		DocumentBuilder builder = null;
		Document document = null;
		Node root = null;

		try {
			documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilderFactory.setValidating(false);
			// keep external entities and DTDs from being loaded
			try {
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
			builder = documentBuilderFactory.newDocumentBuilder();
			InputSource source = new InputSource(input);
			source.setEncoding(C.DEFAULT_ENCODING);
			document = builder.parse(source);
			root = document.getDocumentElement();
			// Merges adjacent text nodes so that Dictionary sees each value as a single node.
			root.normalize();

			result = new Dictionary(root);

			document = null;
			builder = null;
			documentBuilderFactory = null;
		} catch (Throwable t) {
		}

		return result;
	}

	@Override
	public IModel parse(String text) {
		// String input is not supported; this always returns null.
		return null;
	}
}
