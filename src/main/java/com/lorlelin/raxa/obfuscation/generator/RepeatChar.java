/*
 * Copies input through unchanged, up to and including the first occurrence of its stop character
 * or to the end of input, and generates nothing of its own.
 */
package com.lorlelin.raxa.obfuscation.generator;

import java.io.StringReader;

public class RepeatChar implements ReadablePart {

	char mChar;

	boolean mEscaped = false;

	public RepeatChar(char c) {
		mChar = c;
	}

	public String toString(){
		return Character.toString(mChar);
	}

	public StringBuilder generateNextValue(StringBuilder pStringBuilder, StringReader pIn) throws Exception {
    
     int i;
		 while ((i = pIn.read()) != -1) {
        pStringBuilder.append((char)i);
        if (i==mChar) break;
       }
		
		return pStringBuilder;
	}
}
