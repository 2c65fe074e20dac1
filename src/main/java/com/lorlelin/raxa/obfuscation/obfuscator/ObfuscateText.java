package com.lorlelin.raxa.obfuscation.obfuscator;

/**
 * Performs simple obfuscation actions on a text value.
 */
public interface ObfuscateText {

	/** Processes the value and returns its obfuscated form.
	 * 
	 * @param pRaw
	 * @return
	 */
	public String obfuscate(String pRaw);
}
