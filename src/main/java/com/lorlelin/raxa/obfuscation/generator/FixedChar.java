/*
 * Emits one fixed character per call and consumes one input character, so output and input stay
 * aligned.
 */
package com.lorlelin.raxa.obfuscation.generator;

import java.io.StringReader;

public class FixedChar implements ReadablePart {

	char mChar;

	boolean mEscaped = false;

	public FixedChar(char c) {
		mChar = c;
	}

	public FixedChar(char c, boolean escaped) {
		this(c);
		mEscaped = escaped;
	}

	public String toString(){
		return Character.toString(this.mChar);
	}
	
	public StringBuilder generateNextValue(StringBuilder pStringBuilder, StringReader pIn) throws Exception {

			// An unescaped KEEP character instead copies the next input character through; at end
			// of input nothing is appended.
			if (!mEscaped && mChar == ValueGenerator.KEEP) {
  
        int c = pIn.read();
        if (c != -1){
				pStringBuilder.append((char)c);
        }
      } else {
          pIn.read();
  				pStringBuilder.append(mChar);
      }
		
		return pStringBuilder;
	}
}
