package com.lorlelin.raxa.obfuscation.obfuscator;

import org.w3c.dom.Element;

public class FileSystemObfuscator extends EncryptObfuscator {

	public FileSystemObfuscator(Element pXMLConfig) {
		super(pXMLConfig);
	}

	@Override
	protected int getTypeOfEncrpytion() {
		// Always reports type 0; no cipher lookup is done here.
		return 0;
	}

	
}
