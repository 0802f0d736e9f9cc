/*
 * An IModel built from a DOM Node; it keeps no fields.
 */
package com.zaldenex.framework11.model;

import org.w3c.dom.Node;

public class XmlModel implements IModel {

	public XmlModel(Node node){
	}

}
