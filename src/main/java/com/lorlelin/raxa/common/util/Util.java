/*
 * Reads one property from a classpath properties file, loading the file again on each call.
 */
package com.lorlelin.raxa.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Util {
	
	
	 /**
	  * Returns null for an absent key; a missing or unreadable file is printed and rethrown as a
	  * `RuntimeException` that carries only the message.
	  */
	 public static  String getProperty(String fileName, String propertyName) {
		    try {
				Properties prop = loadProperties(fileName);
				return prop.getProperty(propertyName);
			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException(e.getMessage());
			}
		  }
	 private static  Properties loadProperties(String fileName) throws IOException {
		    // A null stream means the resource was not found; try-with-resources closes the stream
		    // on every path.
		    try (InputStream in = Util.class.getClassLoader().getResourceAsStream(fileName)) {
		    	if (in == null) {
		    		throw new IOException("Resource not found: " + fileName);
		    	}
			
		    	Properties prop = new Properties();
		    	prop.load(in);
		    	return prop;
		    }
		  }

}
