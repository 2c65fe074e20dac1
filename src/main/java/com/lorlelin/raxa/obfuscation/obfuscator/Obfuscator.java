package com.lorlelin.raxa.obfuscation.obfuscator;

import com.lorlelin.raxa.common.util.LoggingService;

import java.util.logging.Logger;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;

/** 
 * Abstract class for all Obfuscators.
 */
public abstract class Obfuscator {
	
	protected static Logger logger = LoggingService.getLogger(Obfuscator.class);
	
	protected Element mXMLConfig;
	/**
	 * Field initialisers run before constructor bodies, so subclass constructors can already use
	 * this evaluator.
	 */
	protected XPath mXPathEvaluator = XPathFactory.newInstance().newXPath();
	
	/*
	 * Does this object support the provided object type.
	 */		
	public abstract boolean supportsObjectType();
	
	/*
	 * Does this encryption support bi-directionality, i.e. an interface is also provided for its decryption. 
	 */
	public abstract boolean supportsBiDirectional();
	
	/*
	 * Does this encryption support providing unique representation of this data
	 */
	public abstract boolean supportsUnique();

	public Obfuscator(Element pXMLConfig) {
		this.mXMLConfig = pXMLConfig;
	}
	
	/**
	 * Returns the object type.
	 * 
	 * @return
	 */
	protected int getObjectType() {
		// -1 means no object type; subclasses may override.
		return -1;
	}
}
