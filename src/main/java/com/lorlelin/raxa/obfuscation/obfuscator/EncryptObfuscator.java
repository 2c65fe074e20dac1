package com.lorlelin.raxa.obfuscation.obfuscator;

import com.lorlelin.raxa.common.util.XMLHelper;

import org.w3c.dom.Element;

/**
 * This is an obfuscation that will use an approach to encryption and cipher to encrypt data.
 */
public abstract class EncryptObfuscator extends Obfuscator {

	/**
	 * Sentinels for approach and cipher indexes; real values are 0 or more. DEFAULT is set once a
	 * cipher conflict step has been added.
	 */
	protected static final int UNKNOWN=-1;
	protected static final int DEFAULT=-2;
	protected boolean mTranparentEncryption;
	protected int mApproachToEncryption =UNKNOWN;
	protected String mCipher;
	protected int mChosenCipher=UNKNOWN;

	public EncryptObfuscator(Element pXMLConfig) {
		super(pXMLConfig);
		// TRANSPARENT defaults to false. CIPHER stays null when absent, and subclasses then pick
		// their own default.
		mTranparentEncryption = XMLHelper.getAttributeAsBoolean(mXMLConfig.getAttributes(),"TRANSPARENT", false);
		mCipher = XMLHelper.getAttributeAsString(mXMLConfig.getAttributes(),"CIPHER", null);
	}
	
	/**
	 * Get the implementation type of encryption.
	 * 
	 * @return
	 */
	protected abstract int getTypeOfEncrpytion();
	

	@Override
	public boolean supportsObjectType() {
		return false;
	}

	@Override
	public boolean supportsBiDirectional() {
		return true;
	}

	@Override
	public boolean supportsUnique() {
		return false;
	}

}
