/*
 * A piece that appends its output to a builder while consuming characters from the input reader.
 */
package com.lorlelin.raxa.obfuscation.generator;

import java.io.StringReader;

public interface ReadablePart extends Part {

	public StringBuilder generateNextValue(StringBuilder pStringBuilder, StringReader pIn) throws Exception;

}
