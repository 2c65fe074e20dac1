package com.lorlelin.raxa.obfuscation.xmlobject;

import com.lorlelin.raxa.common.MetadataItem;
import com.lorlelin.raxa.common.util.XMLHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * <p>
 * Parent configuration object containing functions to obtain current state while parsing XML Document Objects.
 * </p>
 * <p>
 * <b>Configuration options are explained here.</b>
 * 
 * <ol>
 * <li>String <b>XPathQueryConfiguration</b>: This XPath filter will be used to select which nodes to filter. Any node which is not matched by this filter will be retained in the output as is.
 * <li>boolean <b>KeepData</b>: If set to true, complete XML node which matches XPath query would be retained into filtered output. If false whole node which matches XPath query would be removed for filtered output.
 * <li>Set <b>ElementsList</b>: This is a list of List of sensitive columns and whether or not, they should be removed or kept.
 * <ol>
 * <li>String <b>Name</b>: Specifies the XML attribute name which would be matched against this specification.
 * <li>boolean <b>KeepCompleteNode</b>: If set to true whole XML node will be retained as is. <i>NOTE</i> This can be overridden by XPath query.
 * </ol>
 * </ol>
 * 
 * </p>
 */
public class XPathFilterConfiguration extends MetadataItem implements Serializable{
	/**
	 * Both xmlobject configuration classes report 3 from getTypeOfObject, so they share one type
	 * code.
	 */
	private static final long serialVersionUID = 3257003250581648179L;

	/**
	 * Sets whether or not to keep data corresponding to this element or not.
	 */
	boolean mKeepData;

	/**
	 * Stores information about attributes which will be kept.
	 */
	HashMap mAttributesToKeep;

	/**
	 * Stores the XPath query for this XML object.
	 */
	String mXPathQuery;

	/**
	 * Parameterized constructor which takes XPath query and whether or not to keep data from this XPath query.
	 * 
	 * @param pXPathQuery
	 *            XPath statement to identify this type of element
	 * @param pKeepData
	 *            whether or not to keep data corresponding to this element or not.
	 */
	public XPathFilterConfiguration(String pXPathQuery, boolean pKeepData) {
		mKeepData = pKeepData;
		mAttributesToKeep = new HashMap();
		mXPathQuery = pXPathQuery;
	}

	@Override
	public Object getPreAmbleObject() {
		return DEFAULT_PREAMBLE;
	}

	@Override
	public void setPreAmbleObject(Object pPreAmbleObject) {
	}

	/**
	 * Registers one attribute rule keyed by the element's NAME attribute. KEEP defaults to true
	 * when absent, and a repeated NAME replaces the earlier rule.
	 */
	public void addAttribute(Element pElement) throws Exception {
		mAttributesToKeep.put(pElement.getAttribute("NAME"), new Boolean(XMLHelper.getAttributeAsBoolean(pElement.getAttributes(), "KEEP", true)));
	}

	@Override
	public int getTypeOfObject() {
		return 3;
	}

	/**
	 * Lookup order is the exact name, then the "*" wildcard, then true. With rules {"*": false,
	 * "id": true}, "id" is kept and "x" is removed; with no rules everything is kept.
	 */
	public boolean keepAttribute(String pName) {
		Boolean res = (Boolean) mAttributesToKeep.get(pName);
		if (res == null)
			res = (Boolean) mAttributesToKeep.get("*");
		if (res == null)
			return true;
		else
			return res;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(mXPathQuery);
		if (mKeepData)
			sb.append(" : Keep data");
		// HashMap iteration order is not fixed, so the order of the listed attributes can differ
		// between runs.
		Iterator i = mAttributesToKeep.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry e = (Map.Entry) i.next();
			Boolean b = (Boolean) e.getValue();
			sb.append(": ");
			sb.append(e.getKey() + "(" + (b.booleanValue() ? "KEEP" : "REMOVE") + ")");
		}
		return sb.toString();
	}
}
