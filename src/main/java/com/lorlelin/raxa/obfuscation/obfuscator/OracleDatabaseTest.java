/*
 * JUnit test that builds one OracleDatabase per TABLE element found in a classpath XML resource.
 * Both test methods have empty bodies, so they pass whenever setup succeeds.
 */
package com.lorlelin.raxa.obfuscation.obfuscator;

import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.common.util.XMLHelper;

import java.util.logging.Level;
import java.util.logging.Logger;

import junit.framework.TestCase;
import junit.textui.TestRunner;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class OracleDatabaseTest extends TestCase {

	public static void main(String[] args) {
		TestRunner.run(OracleDatabaseTest.class);	
	}

	OracleDatabase[] testObject; 

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		Document xmlConfig = null;
		try {
			try {
				// The leading slash makes the lookup start at the classpath root rather than at
				// this class's package.
				xmlConfig = XMLHelper.readXMLFromStream(getClass().getResourceAsStream("/XMLParserSourceTest.xml"));
				NodeList nl = xmlConfig.getElementsByTagName("TABLE");
				testObject = new OracleDatabase[nl.getLength()];
				for (int i = 0; i < nl.getLength(); i++) {
					testObject[i] = new OracleDatabase((Element)nl.item(i));
				}
			} catch (SAXException e) {	
				LoggingService.log(logger, Level.SEVERE, "Parsing XML configuration document, " + e.toString(), e);
				// Any parse or load failure ends the JVM with status -1, so the outer catch only
				// sees exceptions raised while logging.
				System.exit(-1);
			} catch (Exception e) {
				LoggingService.log(logger, Level.SEVERE, e);
				System.exit(-1);
			}
		} catch (Exception e1) {
			LoggingService.log(logger, Level.SEVERE, e1);	
			LoggingService.LogException(e1);
		}
	}

	protected static Logger logger = LoggingService.getLogger(Obfuscator.class);
	public void testGenTDEJob() {
	}

	public void testGenDBMSCryptoJob() {
	}

}
