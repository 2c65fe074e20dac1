package com.lorlelin.raxa.obfuscation.xmlobject;

import com.lorlelin.raxa.common.MetadataItem;
import com.lorlelin.raxa.common.util.HashUtils;
import com.lorlelin.raxa.common.util.XMLHelper;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * <p>
 * Parent configuration object to obtain current state while parsing XML Document Objects.
 * </p>
 * The <b>XPathQueryConfiguration</b> can contain any number of columns or elements that need to be hashed.
 * 
 * <ol>
 * <li>String <b>XPathQueryConfiguration</b>: XQuery statement used to parse this configuration XML object
 * <li>String <b>XPathHashIDQueryConfiguration</b>: This XPath query would be matched <b>relative</b> to the
 * <b>XPathQueryConfiguration</b> to get the nodeID which can uniquely identify a row for this Block of Metadata.
 * <li>Set of <b>ElementsList</b>: This is a list of List of sensitive columns. Which can either be directly
 * represented as an attribute or sub-element.
 * <ol>
 * <li>String <b>Name</b> : In case of Elements this is the ELEMENT name above tag and in case of attributes this is
 * the attribute name.
 * <li>boolean <b>Obfuscate</b>: Sets whether or not to obfuscate this row, null means use default.
 * <li>String <b>XPathHashIDQueryConfiguration</b> This is a relative XPath query that would be used to calculate HashID relative
 * to this parent element.
 * </ol>
 * <li><b>NOTE:</b> <i>NodeType</i> <b>CANNOT</b> be changed and would always be the same as data. Eg. If integers are hashed
 * their length may change but the <i>NodeType</i> would remain integer.
 * </ol>
 */
public class XPathQueryConfiguration extends MetadataItem implements Serializable {
	private static final long serialVersionUID = 3616452319202652720L;

	/**
	 * XPath query which would be used to calculate hashID this XML column.
	 */
	String mXPathForHashID = null;

	/**
	 * Set of columns associated with their obfuscate status.
	 */
	HashMap mAttributesToObfuscate;

	/**
	 * Stores the XPath query for this XML object.
	 */
	String mXPathQuery;

	/**
	 * Sets whether or not to obfuscate data corresponding to this element or not.
	 */
	boolean mObfuscateData;

	/**
	 * Hash function used to obfuscate this portion of the data.
	 */
	private transient HashUtils mHM;

	/**
	 * Transient fields are not serialized, so after deserialization the trace flag is false and
	 * mHM is null until setHash is called again.
	 */
	private transient boolean mTrace = false;

	public void enableTrace(boolean enabled) {
		mTrace = enabled;
	}

	public boolean traceEnabled() {
		return mTrace;
	}

	/**
	 * Whether or not to obfuscate a certain column.
	 * 
	 * @param pName
	 *            Column name<br>
	 *            It can be ELEMENT name or ATTRIBUTE name as specified in <b>name</b> tag.
	 * @return true if the column needs to be obfuscated else false.
	 */
	public boolean obfuscateAttribute(String pName) {
		Boolean res = (Boolean) mAttributesToObfuscate.get(pName);
		if (res == null)
			res = (Boolean) mAttributesToObfuscate.get("*");
		if (res == null)
			return mObfuscateData;
		else
			return res;
	}

	public void addAttribute(Element pElement) throws Exception {
		mAttributesToObfuscate.put(pElement.getAttribute("NAME"), new Boolean(XMLHelper.getAttributeAsBoolean(pElement.getAttributes(), "OBFUSCATE", true)));
	}

	/**
	 * Parameterized constructor which takes XPath query, XPath hashID function and whether or not to keep data from this XPath query.
	 * 
	 * @param pXPathQuery
	 *            XPath statement to identify this type of element.
	 * @param pObfuscateData
	 *            whether or not to keep data corresponding to this element or not.
	 * @param pXPathHashIDQuery
	 *            XPath Query to identify a column in this element which needs to be obfuscated. <b>In case of attributes just the attribute name</b>.
	 */
	public XPathQueryConfiguration(String pXPathQuery, boolean pObfuscateData, String pXPathHashIDQuery) {
		this.mObfuscateData = pObfuscateData;
		mAttributesToObfuscate = new HashMap();
		mXPathQuery = pXPathQuery;

		// Null and empty hash-ID queries are treated alike and leave mXPathForHashID null.
		if (pXPathHashIDQuery == null)
			return;
		else if (pXPathHashIDQuery.length() == 0)
			return;
		else
			mXPathForHashID = pXPathHashIDQuery;
	}

	/**
	 * Parameterized constructor which takes XPath query, XPath hashID function and whether or not to keep data from this XPath query.
	 * 
	 * @param pXPathQuery
	 *            XPath statement to identify this type of element.
	 * @param pObfuscateData
	 *            whether or not to keep data corresponding to this element or not.
	 * @param pXPathHashIDQuery
	 *            XPath Query to identify a column in this element which needs to be obfuscated. <b>In case of attributes just the attribute name</b>.
	 * @param pHM
	 *            Hash method used for this element.
	 */
	public XPathQueryConfiguration(String pXPathQuery, String pXPathHashIDQuery, boolean pObfuscateData, HashUtils pHM) {
		this(pXPathQuery, pObfuscateData, pXPathHashIDQuery);
		setHash(pHM);
	}

	@Override
	public Object getPreAmbleObject() {
		return DEFAULT_PREAMBLE;
	}

	@Override
	public void setPreAmbleObject(Object pPreAmbleObject) {
	}

	@Override
	public int getTypeOfObject() {
		return 3;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(mXPathQuery);
		if (mObfuscateData)
			sb.append(" : Obfuscate data");
		// HashMap iteration order is not fixed, so attribute order in this text can vary.
		Iterator i = mAttributesToObfuscate.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry e = (Map.Entry) i.next();
			Boolean b = (Boolean) e.getValue();
			sb.append(": Attribute ");
			sb.append(e.getKey() + "(" + (b.booleanValue() ? "Obfuscate" : "Not-Obfuscated") + ")");
		}
		return sb.toString();
	}

	void setHash(HashUtils pHM) {
		mHM = pHM;
	}

	/**
	 * Returns the stored instance only; callers must still handle NoSuchAlgorithmException because
	 * the signature declares it.
	 */
	HashUtils hash() throws NoSuchAlgorithmException {
		return mHM;
	}
}
