/*
 * Holds the text of one bracketed generator and expands it into the values a Block draws from;
 * constructing it registers it with its block.
 */
package com.lorlelin.raxa.obfuscation.generator;

import java.util.ArrayList;

public class CharGenerator implements Part {

	String mPattern;

	Block mParentBlock;
	
	public CharGenerator(Block block, String pattern) {
		mPattern = pattern;
		mParentBlock = block;
		block.addPart(this);
	}

	public String toString(){
		return mPattern;
	}

	/**
	 * Splits on commas. An item without '-' is kept whole as a String, while "a-b" adds each
	 * Character from a to b inclusive; for example, "x,0-2" gives "x", '0', '1', '2'. An item with
	 * more than one '-' throws.
	 */
	public Object[] values() throws Exception {
	  	String[] res = mPattern.split(",");
	        ArrayList vals = new ArrayList();
	        for (int i = 0; i < res.length; i++) {
	          String[] range = res[i].split("-");
	          if (range.length == 1)
	            vals.add(res[i]);
	          else {
	            if (range.length > 2) throw new Exception("Invalid range " + res[i]);
	            
	            char startChar = range[0].charAt(0);
	            char endChar = range[1].charAt(0);
	            for (char p=startChar; p <= endChar; p++){
	              vals.add(new Character(p));
	            }
	          }
	        
	        }
	        Object[] result = new Object[vals.size()];
	         for (int i = 0; i < vals.size(); i++){
	        	result[i] = vals.get(i); 
	        	
	        }  
	  		return result;
	}

	

}
