package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.util.ObjectArray;

import java.io.InputStream;
import java.io.StringReader;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * Reads an RSS 2.0 or Atom feed into a JsonModel for model/News. The channel's
 * or feed's own simple elements become top-level keys by local name ("title", "lastBuildDate",
 * "updated", ...), and "entries" holds one Hashtable per item or entry, keyed the same way. The
 * first element of a name wins. Special cases: an enclosure (or an Atom link rel="enclosure")
 * gives "enclosureUrl" and "enclosureType"; an Atom link's href gives "link", rel="alternate"
 * preferred, a text link (RSS) winning over both; an Atom author gives its name as "author"
 * (dc:creator stands in when there is no author); an Atom category gives its term. Values are the
 * trimmed text; empty values are left out.
 */
public class AtomRssParser implements IParser {

	/**
	 * A malformed document, one that is no feed, or a null stream gives null. The caller owns the
	 * stream and must close it. The stream is read as C.DEFAULT_ENCODING, which AbstractNetwork
	 * has transcoded it to, whatever its XML declaration still says.
	 */
	public JsonModel parse(InputStream input) {
		if (input == null) {
			return null;
		}
		InputSource source = new InputSource(input);
		source.setEncoding(C.DEFAULT_ENCODING);
		return parse(source);
	}

	/**
	 * Feed text already decoded; any encoding declaration in it is not applied.
	 */
	@Override
	public JsonModel parse(String text) {
		return text == null ? null : parse(new InputSource(new StringReader(text)));
	}

	private JsonModel parse(InputSource source) {
		JsonModel result = null;
		DocumentBuilderFactory documentBuilderFactory = null;
		DocumentBuilder builder = null;
		Document document = null;
		Element root = null;

		try {
			documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilderFactory.setValidating(false);
			// names are matched by local name; without namespace checks an undeclared prefix,
			// common in feeds, is no error
			documentBuilderFactory.setNamespaceAware(false);
			// keep external entities and DTDs from being loaded
			try {
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
			builder = documentBuilderFactory.newDocumentBuilder();
			builder.setErrorHandler(QUIET);
			document = builder.parse(source);
			root = document.getDocumentElement();
			root.normalize();

			result = read(root);

			document = null;
			builder = null;
			documentBuilderFactory = null;
		} catch (Throwable t) {
			result = null;
		}

		return result;
	}

	/**
	 * rss: channel > item; feed: the feed and its entries. Any other root gives null.
	 */
	private JsonModel read(Element root) {
		String name = localName(root);
		Element channel;
		Element itemParent;
		String itemName;

		if ("rss".equalsIgnoreCase(name)) {
			channel = firstChild(root, "channel");
			itemParent = channel;
			itemName = "item";
		} else if ("feed".equalsIgnoreCase(name)) {
			channel = root;
			itemParent = root;
			itemName = "entry";
		} else {
			return null;
		}
		if (channel == null) {
			return null;
		}

		Hashtable top = readElement(channel);
		ObjectArray entries = new ObjectArray();
		for (Node n = itemParent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && itemName.equals(localName(n))) {
				entries.add(readElement((Element) n));
			}
		}

		JsonModel result = new JsonModel(top);
		result.set("entries", entries);
		return result;
	}

	private Hashtable readElement(Element parent) {
		Hashtable table = new Hashtable();
		String hrefLink = null;
		boolean hrefAlternate = false;
		String creator = null;

		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element e = (Element) n;
			String key = localName(e);
			if ("encoded".equals(key)) {
				key = "content"; // an RSS item's content:encoded is its full text
			}
			String value = null;

			if ("enclosure".equals(key)) {
				put(table, "enclosureUrl", e.getAttribute("url"));
				put(table, "enclosureType", e.getAttribute("type"));
				continue;
			} else if ("link".equals(key) && e.hasAttribute("href")) {
				String rel = e.getAttribute("rel").trim();
				String href = e.getAttribute("href").trim();
				if ("enclosure".equals(rel)) {
					put(table, "enclosureUrl", href);
					put(table, "enclosureType", e.getAttribute("type"));
				} else if (href.length() > 0) {
					boolean alternate = rel.length() == 0 || "alternate".equals(rel);
					if (hrefLink == null || (alternate && !hrefAlternate)) {
						hrefLink = href;
						hrefAlternate = alternate;
					}
				}
				continue;
			} else if ("author".equals(key) && hasElementChildren(e)) {
				Element authorName = firstChild(e, "name");
				value = authorName == null ? null : authorName.getTextContent();
			} else if ("category".equals(key) && e.hasAttribute("term") && e.getTextContent().trim().length() == 0) {
				value = e.getAttribute("term");
			} else if (isTextConstruct(key) || !hasElementChildren(e)) {
				value = e.getTextContent();
			}

			if ("creator".equals(key)) {
				creator = value;
			}
			put(table, key, value);
		}

		if (hrefLink != null) {
			put(table, "link", hrefLink);
		}
		if (creator != null) {
			put(table, "author", creator);
		}
		return table;
	}

	/**
	 * Atom text constructs may hold XHTML markup; their text is taken without the tags.
	 */
	private static boolean isTextConstruct(String key) {
		return "title".equals(key) || "subtitle".equals(key) || "summary".equals(key) || "content".equals(key) || "rights".equals(key);
	}

	/**
	 * Keeps the first value for a key; null and blank values are skipped.
	 */
	private static void put(Hashtable table, String key, String value) {
		if (value != null) {
			value = value.trim();
			if (value.length() > 0 && !table.containsKey(key)) {
				table.put(key, value);
			}
		}
	}

	private static boolean hasElementChildren(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return true;
			}
		}
		return false;
	}

	private static Element firstChild(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(n))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String localName(Node n) {
		String name = n.getLocalName();
		if (name == null) {
			name = n.getNodeName();
			int colon = name.indexOf(':');
			if (colon >= 0) {
				name = name.substring(colon + 1);
			}
		}
		return name;
	}

	/**
	 * Keeps the default handler from printing parse errors; a fatal error still ends the parse.
	 */
	private static final ErrorHandler QUIET = new ErrorHandler() {
		public void warning(SAXParseException e) {
		}

		public void error(SAXParseException e) {
		}

		public void fatalError(SAXParseException e) throws SAXParseException {
			throw e;
		}
	};
}
