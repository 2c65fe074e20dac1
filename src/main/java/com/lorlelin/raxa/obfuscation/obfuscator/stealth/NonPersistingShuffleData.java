/*
 * A ShuffleData whose only change is returning false from enablePersistance; all other behaviour
 * comes from ShuffleData.
 */
package com.lorlelin.raxa.obfuscation.obfuscator.stealth;

import org.w3c.dom.Element;

public class NonPersistingShuffleData extends ShuffleData {

    private static final long serialVersionUID = 1997301044685941134L;

    public NonPersistingShuffleData(final String pID, final Element pXMLConfig)
	    throws Exception {
	super(pID, pXMLConfig);
    }

    @Override
    protected boolean enablePersistance() {
	return (false);
    }

}
