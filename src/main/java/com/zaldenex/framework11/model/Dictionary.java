/*
 * Navigates a plist-style XML dictionary in which each key element is followed by its value
 * element. The constructor settles on a dict root. Each lookup resets the shared mIsFound, mNode
 * or mValue fields, fills them through findNode or findValue and then reads them, so one instance
 * must not run two lookups at once. adjustNodeBase steps past one non-element node, such as
 * whitespace text, to reach the value element.
 */
package com.zaldenex.framework11.model;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.util.StringArray;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A convenience helper wrapper around XML data.
 * 
 */
public class Dictionary extends XmlModel {

	/**
	 * The dict element that every lookup starts from.
	 */
	private Node mRoot;

	private Node mNode;
	private String mValue;
	private boolean mIsFound;

	private StringArray mKeys;

	/**
	 * Cast from IModel; returns null unless the model is a Dictionary.
	 * 
	 * @param model
	 */
	public static Dictionary cast(IModel model) {
		return model instanceof Dictionary ? (Dictionary) model : null;
	}

	/**
	 * @param node - a plist dictionary XML object.
	 */
	public Dictionary(Node node) {
		super(node);
		mRoot = node;
		mRoot = adjustNodeBase(mRoot);
		// When the given node is not itself a dict, the first dict descendant in document order
		// becomes the root.
		if (!"dict".equals(mRoot.getNodeName())) {
			mRoot = ((Element) mRoot).getElementsByTagName("dict").item(0);
		}
	}

	public Dictionary getChild(String key) {
		// Resetting these fields first keeps an earlier lookup's match from leaking into this one.
		mIsFound = false;
		mNode = null;
		if (key != null) {
			findNode(key, mRoot);
		}
		Node n = adjustNodeBase(mNode);
		// A key whose value is not a dict, such as a string, gives null.
		if (n == null || !"dict".equals(n.getNodeName())) {
			mNode = null;
		}
		return mNode == null ? null : new Dictionary(mNode);
	}

	public Dictionary[] getChildArray(String key) {
		Dictionary[] result = null;
		if (key != null) {
			mIsFound = false;
			mNode = null;
			findNode(key, mRoot);
			if (mNode != null) {
				mNode = adjustNodeBase(mNode);
				if ("array".equals(mNode.getNodeName())) {
					// Collects the dicts that are entries of the array, in document order. Dicts
					// nested inside those entries stay within them.
					NodeList nodes = mNode.getChildNodes();
					if (nodes != null) {
						Dictionary[] found = new Dictionary[nodes.getLength()];
						int size = 0;
						for (int i = 0; i < nodes.getLength(); i++) {
							if ("dict".equals(nodes.item(i).getNodeName())) {
								found[size++] = new Dictionary(nodes.item(i));
							}
						}
						result = new Dictionary[size];
						System.arraycopy(found, 0, result, 0, size);
					}
				}
			}
		}
		return result;
	}

	public String[] getValueArray(String key) {
		String[] result = null;
		if (key != null) {
			mIsFound = false;
			mNode = null;
			findNode(key, mRoot);
			if (mNode != null) {
				mNode = adjustNodeBase(mNode);
				if ("array".equals(mNode.getNodeName())) {
					String type = getDataType(mNode);
					// The array's first element child fixes the type, and every descendant with
					// that tag is collected. For
					// <array><string>a</string><string>b</string></array> the type is string and
					// the result is {a, b}.
					NodeList nodes = ((Element) mNode).getElementsByTagName(type);
					result = new String[nodes.getLength()];
					for (int i = 0, j = 0; i < nodes.getLength(); i++) {
						Node n = nodes.item(i);
						if (n.getNodeType() == Node.ELEMENT_NODE) {
							result[j++] = getElementValue(n);
						}
					}
				}
			}
		}
		return result;
	}

	public String getValue(String key) {
		mIsFound = false;
		mValue = null;
		if (key != null) {
			// Unlike getChild, this scans only the root's direct children, so keys inside nested
			// dicts are not found here.
			findValue(key, mRoot.getChildNodes());
		}
		return mValue;
	}

	public String[] keys() {
		String[] result = null;
		mKeys = new StringArray();
		// Lists only the keys directly under the root, not those of nested dicts.
		findKeys(mRoot.getChildNodes());
		result = mKeys.array(false);
		mKeys = null;
		return result;
	}

	/**
	 * Returns the text of the first text child, or null for an element without text, such as an
	 * empty true or false tag.
	 */
	private String getElementValue(Node node) {
		String result = null;
		if (node != null) {
			Node kid = null;
			if (node != null && node.hasChildNodes()) {
				NodeList nl = node.getChildNodes();
				for (int i = 0; i < nl.getLength(); i++) {
					kid = nl.item(i);
					if (kid.getNodeType() == Node.TEXT_NODE) {
						result = kid.getNodeValue();
						break;
					}
				}
			}
		}
		return result;
	}

	private void findKeys(NodeList nodes) {
		if (nodes != null) {
			for (int i = 0; i < nodes.getLength(); i++) {
				Node child = nodes.item(i);
				String name = child.getNodeName();
				if (C.JSON_KEY_LOWER.equals(name)) {
					mKeys.add(getElementValue(child));
				}
			}
		}
	}

	private void findValue(String key, NodeList nodes) {
		if (nodes != null) {
			boolean isFound = false;
			for (int i = 0; i < nodes.getLength(); i++) {
				Node child = nodes.item(i);
				if (isFound) {
					Node n = null;
					if (child.getNodeType() == Node.ELEMENT_NODE) {
						n = child;
					} else {
						// When the node after the key is whitespace text, its next sibling is
						// taken as the value.
						n = child.getNextSibling();
					}
					String nodeName = n.getNodeName();
					// Boolean values are empty true or false elements, so the tag name itself is
					// the value.
					if ("false".equals(nodeName) || "true".equals(nodeName)) {
						mValue = nodeName;
					} else {
						mValue = getElementValue(n);
					}
					break;
				} else {
					String name = child.getNodeName();
					if (C.JSON_KEY_LOWER.equals(name)) {
						if (key.equals(getElementValue(child))) {
							isFound = true;
						}
					}
				}
			}
		}
	}

	private void findNode(String key, Node node) {
		String name = node.getNodeName();
		String value = getElementValue(node);
		// A match sets mIsFound and stops the whole search, so the first match in depth-first
		// document order wins. In <dict><key>a</key><dict><key>b</key>…</dict><key>b</key>…</dict>
		// the nested b is found before the outer one.
		if (C.JSON_KEY_LOWER.equals(name) && key.equals(value)) {
			mIsFound = true;
			mNode = node.getNextSibling();
		} else {
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength() && !mIsFound; i++) {
				Node child = children.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					findNode(key, child);
				}
			}
		}
	}

	/**
	 * Returns the name of the first element child, or null when there is none.
	 */
	private static String getDataType(Node node) {
		String result = null;
		if (node != null) {
			Node kid = null;
			if (node != null && node.hasChildNodes()) {
				NodeList nl = node.getChildNodes();
				for (int i = 0; i < nl.getLength(); i++) {
					kid = nl.item(i);
					if (kid.getNodeType() == Node.ELEMENT_NODE) {
						result = kid.getNodeName();
						break;
					}
				}
			}
		}
		return result;
	}

	private static Node adjustNodeBase(Node node) {
		Node result = null;
		if (node != null) {
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				result = node.getNextSibling();
			} else {
				result = node;
			}
		}
		return result;
	}

}
