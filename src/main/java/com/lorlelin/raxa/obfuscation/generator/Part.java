/*
 * Base type for the serializable pieces a compiled value pattern is made of.
 */
package com.lorlelin.raxa.obfuscation.generator;

import java.io.Serializable;

public interface Part extends Serializable {

	public String toString();
}
