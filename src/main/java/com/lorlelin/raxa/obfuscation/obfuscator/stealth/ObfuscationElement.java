package com.lorlelin.raxa.obfuscation.obfuscator.stealth;

public interface ObfuscationElement
{
	// TODO Every so many records put back original data table from the finds
	// done in data provider
	// TODO ability to transfer original data to seperate encrypted table for
	// later lookup if required (emergency)

	/**
	 * To get the one way encoded value
	 */
	Object hash();

	/**
	 * To get the current value as selected from the database
	 */
	Object original();

	/**
	 * To get the stealthed value generated
	 */
	Object in();
}
