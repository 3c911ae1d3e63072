package com.midario.framework.xml.parser;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A node of a parsed XML document: an element (type 1, value = tag name) or a text node (type 2, value = text).
 */
public class XmlNode {
	int type;
	String value;
	Hashtable<String, String> attributes;
	XmlNode nextSibling;
	Vector<XmlNode> children = new Vector<XmlNode>();

	XmlNode(int type, String value) {
		this.type = type;
		this.value = value;
	}

	void addChild(XmlNode child) {
		if (!children.isEmpty()) {
			children.lastElement().nextSibling = child;
		}
		children.addElement(child);
	}

	public XmlNode getChild(int index) {
		return index < children.size() ? children.elementAt(index) : null;
	}

	public XmlNode getNextSibling() {
		return nextSibling;
	}

	public int getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	/** Attributes of an element, or null when it has none. */
	public Hashtable<String, String> getAttributes() {
		return attributes;
	}
}
