package com.midario.framework.xml.parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Stack;

/**
 * Parses an XML document into XmlNode elements and text nodes; text that is only white space is left out.
 */
public class XmlParser {
	/** The root element, or null when the bytes are not well-formed XML. */
	public XmlNode parse(byte[] data, String encoding) {
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new ByteArrayInputStream(data), encoding);
			XmlNode root = null;
			Stack<XmlNode> open = new Stack<XmlNode>();
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					XmlNode node = new XmlNode(1, parser.getName());
					if (parser.getAttributeCount() > 0) {
						node.attributes = new Hashtable<String, String>();
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							node.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
						}
					}
					if (open.isEmpty()) {
						root = node;
					} else {
						open.peek().addChild(node);
					}
					open.push(node);
				} else if (event == XmlPullParser.END_TAG) {
					open.pop();
				} else if (event == XmlPullParser.TEXT && !open.isEmpty() && !parser.isWhitespace()) {
					open.peek().addChild(new XmlNode(2, parser.getText()));
				}
			}
			return root;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
