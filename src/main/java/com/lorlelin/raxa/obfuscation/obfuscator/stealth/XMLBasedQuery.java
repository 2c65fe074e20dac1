package com.lorlelin.raxa.obfuscation.obfuscator.stealth;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * 
 * Allow obfuscators to provide customized queries at runtime using XML configuration data
 * 
 */
public interface XMLBasedQuery {

  /**
   * Returns the XML configuration for the given namespace, which may require parsing XML.
   */
  public Node getConfig(String nameSpace) throws ParserConfigurationException, SAXException, IOException;

  /**
   * Return a unique id for the given query.
   */
  public String getId();
}
