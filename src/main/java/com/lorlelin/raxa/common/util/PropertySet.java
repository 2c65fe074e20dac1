package com.lorlelin.raxa.common.util;

/** This class is used to manage a set of Boolean properties in a succinct manner
 *       If a boolean property is true, then the bit values defined by the mask will
 *       be set to high. conversley the bits will be set low when the boolean value is
 *       false. The reason for using a long to store the properties is to limit the
 *       amount of space used by the properties.
 */
public class PropertySet {

    private long mProperty = 0;

    /**
     * True when any bit of the mask is set, not all of them. For example, stored 0b0100 tested
     * with mask 0b0110 gives true.
     */
    public boolean hasProperty(long pProperty) {
        if ((mProperty & pProperty) != 0) {
            return true;
        }
        return false;
    }

    public void setProperty(long pProperty) {
        mProperty = mProperty | pProperty;
    }

    /**
     * Clears only the bits in the mask and leaves every other bit unchanged.
     */
    public void unSetProperty(long pProperty) {
        mProperty = mProperty & ~pProperty;
    }

    public void setProperty(long pProperty, boolean pValue) {
        if (pValue) {
            setProperty(pProperty);
        } else {
            unSetProperty(pProperty);
        }

    }
}
