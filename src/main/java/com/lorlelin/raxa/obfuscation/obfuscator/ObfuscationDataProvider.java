package com.lorlelin.raxa.obfuscation.obfuscator;

import com.lorlelin.raxa.common.util.XMLHelper;
import com.lorlelin.raxa.obfuscation.record.ObfuscationBatch;

import org.w3c.dom.Element;

/**
 * A user obfuscation data provider, any external source can be used to obfuscate data using this interface.
 */
public abstract class ObfuscationDataProvider {

	protected String mID;
	
	@Override
	public String toString(){
		return this.getClass().getName() + " - " + mID;
	}

	/** Does this provider consume a hash key to obfuscate objects?
	 * This has to be set in subclasses.
	 * 
	 * @return
	 */
	public abstract boolean hasHashKey();

	/** Whether the provider has nothing to do under its configuration, so that callers may leave it out. */
	public boolean canBeSkipped() {
		return false;
	}
	protected boolean mMergeHash=false;
	private boolean endPoint=false;

	public ObfuscationDataProvider(String pID,Element pXMLConfig) throws ClassNotFoundException{
		mID = pID;
		// With a null config, returnClass stays null and mMergeHash stays false.
		if (pXMLConfig!=null){
			// CLASS names the type of the returned values and defaults to String. An unknown name
			// makes the constructor throw ClassNotFoundException.
			String tmp = XMLHelper.getAttributeAsString(pXMLConfig.getAttributes(), "CLASS", "java.lang.String");
			mMergeHash = XMLHelper.getAttributeAsBoolean(pXMLConfig.getAttributes(), "HASHCOMBINE", mMergeHash);
			// Sorting out to see if an array has been set, in which case an array of the class is created
			if (tmp.contains("[]")) {
				// Class.forName needs the binary array name, e.g. "java.lang.String[]" becomes
				// "[Ljava.lang.String;". Every "[]" is removed, so the result has one dimension.
				tmp = tmp.replace("[]","");
				tmp = "[L" + tmp + ";";
			}
			returnClass = java.lang.Class.forName(tmp);
		}
	}
	/**
	 * Set only in the constructor.
	 */
	private Class returnClass;


	/** Create a new obfuscation batch for use with this data provider.
	 * 
	 * @return
	 */
	public ObfuscationBatch newBatch() {
		return new ObfuscationBatch();
	}
	
	/** Process an obfuscation batch.
	 * 
	 * @param pBatch
	 * @throws Exception
	 */
	public abstract void getValueByHashKey(ObfuscationBatch pBatch) throws Exception;
	
	@Deprecated
	public final void getValueByHashKey(ObfuscationBatch pBatch, Class pClass, Class pTemplateClass) throws Exception{
		getValueByHashKey(pBatch);
	}

	@Deprecated
	public final void getValue(ObfuscationBatch pBatch, Class pClass, Class pTemplateClass) throws Exception{
		getValueByHashKey(pBatch);
	}
	
	public final void getValue(ObfuscationBatch pBatch) throws Exception{
		getValueByHashKey(pBatch);
	}	

	/** Obfuscates one value, with its hash key, as a batch of one, and returns the result. */
	public final Object getValue(Object pValue, Object pHashKey) throws Exception {
		ObfuscationBatch batch = newBatch();
		batch.add(0, pValue, pHashKey == null ? null : pHashKey.toString());
		getValueByHashKey(batch);
		return batch.entries().get(0).out();
	}

	public final Object getValue(Object pValue) throws Exception {
		return getValue(pValue, null);
	}

	@Deprecated
	public final void getValue(ObfuscationBatch pBatch, Class pClass) throws Exception{
		getValueByHashKey(pBatch);
	}

	public final String getID(){
		return mID;
	}
   
    /* Commit all data if necessary */
    public abstract void commit() throws Exception;
    /* Close all resources if necessary */
    public abstract void close() throws Exception;
	/**
	 * Return the class configured for the values returned by this data provider.
	 * @return
	 */
	public Class getReturnedClass() {
		return returnClass;
	}

	/** Runs the obfuscation batch against the data provider.
	 * 
	 * @param batch
	 * @throws Exception
	 */
	public final void processBatch(ObfuscationBatch batch) throws Exception {
		getValueByHashKey(batch);
	}

	/**
	 * Set this data provider as an endpoint, i.e. data resulting from the provider should not be carried through the data-flow.
	 * 
	 * @param b
	 */
	public final void isEndPoint(boolean b) {
		// Only stores the flag; this setter shares its name with the getter below.
		endPoint = b;
	}

	/** Checks whether the data provider has been set as an end point.
	 * 
	 * @return
	 */
	public final boolean isEndPoint(){
		return endPoint;
	}

}
