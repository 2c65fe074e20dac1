/*
 * A StealthedData variant whose only change is that enablePersistance returns false; everything
 * else comes from its parent.
 */
package com.lorlelin.raxa.obfuscation.obfuscator.randomize;

import com.lorlelin.raxa.obfuscation.obfuscator.stealth.StealthedData;

import org.w3c.dom.Element;

/**
 * Stealthed data whose generated values are not persisted.
 */

public class RandomizeData extends StealthedData {

    private static final long serialVersionUID = -2437786833082504866L;

    public RandomizeData(final String pID, final Element pXMLConfig)
	    throws Exception {
	super(pID, pXMLConfig);
    }

    @Override
    protected boolean enablePersistance() {
	return (false);
    }

}
