package com.lorlelin.raxa.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Static helpers over the W3C DOM: reading, creating and writing documents, attribute getters with
 * defaults, element finders and child adders.
 */
public final class XMLHelper {

	private XMLHelper() {
	}

	public static Document newDOM() throws ParserConfigurationException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	public static Document readXMLFromStream(InputStream in) throws ParserConfigurationException, SAXException,
			IOException {
		if (in == null)
			throw new IOException("XML resource not found");
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
	}

	public static Document readXMLFromFile(URL url) throws ParserConfigurationException, SAXException, IOException {
		if (url == null)
			throw new IOException("XML file not found");
		return readXMLFromStream(url.openStream());
	}

	public static void serialize(Node node, OutputStream out) throws TransformerException {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.transform(new DOMSource(node), new StreamResult(out));
	}

	public static String getAttributeAsString(NamedNodeMap attributes, String name, String defaultValue) {
		if (attributes == null)
			return defaultValue;
		Node n = attributes.getNamedItem(name);
		return n == null ? defaultValue : n.getNodeValue();
	}

	public static String getAttributeAsString(Node node, String name, String defaultValue) {
		return getAttributeAsString(node == null ? null : node.getAttributes(), name, defaultValue);
	}

	public static int getAttributeAsInt(NamedNodeMap attributes, String name, int defaultValue) {
		String value = getAttributeAsString(attributes, name, null);
		if (value == null || value.trim().length() == 0)
			return defaultValue;
		return Integer.parseInt(value.trim());
	}

	public static int getAttributeAsInt(Node node, String name, int defaultValue) {
		return getAttributeAsInt(node == null ? null : node.getAttributes(), name, defaultValue);
	}

	public static boolean getAttributeAsBoolean(NamedNodeMap attributes, String name, boolean defaultValue) {
		String value = getAttributeAsString(attributes, name, null);
		if (value == null || value.trim().length() == 0)
			return defaultValue;
		return Boolean.parseBoolean(value.trim());
	}

	public static boolean getAttributeAsBoolean(Node node, String name, boolean defaultValue) {
		return getAttributeAsBoolean(node == null ? null : node.getAttributes(), name, defaultValue);
	}

	/** Sets the attribute only when the value is not null. */
	public static void setNonNullAttrib(Element e, String name, String value) {
		if (value != null)
			e.setAttribute(name, value);
	}

	/** Appends a new element of that name to the parent and returns it. */
	public static Element addChildElement(Node parent, String name) {
		Document doc = parent.getNodeType() == Node.DOCUMENT_NODE ? (Document) parent : parent.getOwnerDocument();
		Element e = doc.createElement(name);
		parent.appendChild(e);
		return e;
	}

	/** The text of the node and all that it holds. */
	public static String getTextContent(Node node) {
		return node == null ? null : node.getTextContent();
	}

	/**
	 * The first direct child element of that name whose attribute equals the value (any such
	 * element when attribute is null), or null.
	 */
	public static Node findChildNode(Node parent, String name, String attribute, String value) {
		if (parent == null)
			return null;
		NodeList nl = parent.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (matches(nl.item(i), name, attribute, value))
				return nl.item(i);
		}
		return null;
	}

	/** Whether the parent has a child element whose ID is that id. */
	public static boolean childExists(Node parent, String id) {
		NodeList nl = parent.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getNodeType() == Node.ELEMENT_NODE && id.equals(getAttributeAsString(nl.item(i), "ID", null)))
				return true;
		}
		return false;
	}

	/** The first element below the node, of that name and attribute value (any when attribute is null), or null. */
	public static Node findElementByName(Node node, String name, String attribute, String value) {
		Node[] found = findElementsByName(node, name, attribute, value);
		return found == null ? null : found[0];
	}

	/** Every element below the node of that name and attribute value (any when attribute is null), or null for none. */
	public static Node[] findElementsByName(Node node, String name, String attribute, String value) {
		NodeList nl = node.getNodeType() == Node.DOCUMENT_NODE ? ((Document) node).getElementsByTagName(name)
				: ((Element) node).getElementsByTagName(name);
		List<Node> found = new ArrayList<Node>();
		for (int i = 0; i < nl.getLength(); i++) {
			if (matches(nl.item(i), name, attribute, value))
				found.add(nl.item(i));
		}
		return found.isEmpty() ? null : found.toArray(new Node[found.size()]);
	}

	private static boolean matches(Node n, String name, String attribute, String value) {
		if (n.getNodeType() != Node.ELEMENT_NODE || !name.equals(n.getNodeName()))
			return false;
		return attribute == null || (value != null && value.equals(getAttributeAsString(n, attribute, null)));
	}
}
