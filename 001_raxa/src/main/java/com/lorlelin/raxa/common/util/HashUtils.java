package com.lorlelin.raxa.common.util;

import com.lorlelin.raxa.common.KOSPException;
import com.lorlelin.raxa.obfuscation.obfuscator.ObfuscationDataProvider;
import com.lorlelin.raxa.obfuscation.obfuscator.encrypt.EncryptDataProvider;
import com.lorlelin.raxa.obfuscation.obfuscator.hash.HashDataProvider;
import com.lorlelin.raxa.obfuscation.obfuscator.randomize.RandomizeData;
import com.lorlelin.raxa.obfuscation.obfuscator.stealth.NonPersistingShuffleData;
import com.lorlelin.raxa.obfuscation.obfuscator.stealth.StealthDataProvider;
import com.lorlelin.raxa.obfuscation.obfuscator.stealth.StealthedData;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * Utility class to manage the conversion and back conversion of values based on
 * the datatypes and the obfuscation method used
 *
 */
public class HashUtils extends ObfuscationDataProvider {

  private static final long serialVersionUID = 1L;
  private static final Logger logger = LoggingService.getLogger(HashUtils.class);

  //Secure Data Provider that does encryption and hash [non reversible]
  ObfuscationDataProvider mSecureDataProvider = null;
  //Stealthed Data Provider that changes format to traditional datatype
  public StealthDataProvider mStealthDataProvider;
  boolean mTrace = false;

  //the format in which the data is to be returned back. Supported only for String data types
  //example formatting 123456 as ###-### returns 123-456
  char[] mFormat = null;

  /**
   * Instantiates a new hash utils class
   *
   * @param pID ID of the obfuscator
   * @param pXMLConfig XML configuration of the obfuscator
   * @throws Exception on error during processing
   */
  public HashUtils(String pID, Element pXMLConfig) throws Exception {
    super(pID, pXMLConfig);

    //Retrieves the obfuscation technique
    String technique = XMLHelper.getAttributeAsString(pXMLConfig.getAttributes(), "TECHNIQUE", null);
    String id = pXMLConfig.getAttribute("ID");

    mTrace = XMLHelper.getAttributeAsBoolean(pXMLConfig.getAttributes(), "TRACE", false);

    //Retrieves the desired output format
    String tmp = XMLHelper.getAttributeAsString(pXMLConfig.getAttributes(), "FORMAT", null);

    if (tmp != null) {
      mFormat = tmp.toCharArray();
    }

    //If the technique is nothing then we do not need to use an instance of
    //secureDataProvider
    if (technique == null) {
      mSecureDataProvider = null;
    } else {
      //If it is hash then we use an instance of HashDataProvider
      if (technique.equals("HASH")) {
        mSecureDataProvider = new HashDataProvider(id, pXMLConfig);
      } else //Or if it is shuffle then we use NonPersistingShuffleData
      {
        if (technique.equals("SHUFFLE")) {
          mStealthDataProvider = new NonPersistingShuffleData(id, pXMLConfig);
        } else //Or if it is randomize then we use a RandomizeData
        {
          if (technique.equals("RANDOMIZE")) {
            mSecureDataProvider = new RandomizeData(id, pXMLConfig);
          } else //Or if it is encrypt then we use the EncryptDataProvider
          {
            if (technique.equals("ENCRYPT")) {
              mSecureDataProvider = new EncryptDataProvider(id, pXMLConfig);
            } else //Otherwise the technique is unknown
            {
              throw new NoSuchAlgorithmException("Obfuscation technique unknown: " + technique);
            }
          }

        }
      }
    }

    //If the secureDataProvider can be skipped then SecureDataProvider is made null
    if (mSecureDataProvider != null && mSecureDataProvider.canBeSkipped()) {
      mSecureDataProvider = null;
    }

    //If the stealthClass was specified in the XML then it is instantiated here and used
    //if the HashUtils object is instantiated with an user specified stealth class
    String stealthClass = XMLHelper.getAttributeAsString(pXMLConfig.getAttributes(), "STEALTHCLASS", null);

    if (stealthClass != null) {
      try {
        Class cStepClass = Class.forName(stealthClass);
        Constructor cons = cStepClass.getDeclaredConstructor(String.class, Element.class);
        mStealthDataProvider = (StealthDataProvider) cons.newInstance(id, pXMLConfig);

        if (mStealthDataProvider.canBeSkipped()) {
          mStealthDataProvider = null;
        }

        //If the stealth class does not support post formatting, then the output format is dropped
        if (mStealthDataProvider != null && !mStealthDataProvider.postFormatSupported()) {
          mFormat = null;
        }
      } catch (InvocationTargetException e) {
        throw new KOSPException(e.getCause());
      }
    } else {
      if (mSecureDataProvider != null && mSecureDataProvider instanceof StealthedData) {
        //If the provider does not support post formatting, then the output format is dropped
        if (!((StealthedData) mSecureDataProvider).postFormatSupported()) {
          mFormat = null;
        }
      }
    }

  }

  @Override
  public boolean canBeSkipped() {
    return false;
  }

  @Override
  public void close() throws Exception {
    if (mSecureDataProvider != null) {
      mSecureDataProvider.close();
      mSecureDataProvider = null;
    }
    if (mStealthDataProvider != null) {
      mStealthDataProvider.close();
      mStealthDataProvider = null;
    }
  }

  @Override
  public void commit() throws Exception {
    if (mSecureDataProvider != null) {
      mSecureDataProvider.commit();
    }
    if (mStealthDataProvider != null) {
      mStealthDataProvider.commit();
    }
  }

  @Override
  protected void finalize() throws Throwable {
    if (mSecureDataProvider != null || mStealthDataProvider != null) {
      logger.warning("HashUtil not closed, auto-closing");
      close();
    }
    super.finalize();
  }


  //Returns the obfuscated and/or formatted value for the passed string based on the
  //obfuscation strategy used.
  @Override
  public Object getValueByHashKey(Object pHashKey, Object pString, Object pTemplate) throws Exception {
    String traceLog = null;

    //Pre-obfuscation trace log is saved
    if (mTrace) {
      traceLog = mID + (mSecureDataProvider != null && mSecureDataProvider.hasHashKey() == true ? (", HASH KEY: " + pHashKey) : "") + ", IN:" + pString + " (" + pTemplate + ")" + "(" + pString.getClass().getName() + ")";
    }

    //Lets the stealth provider prepare the value before obfuscation
    if (this.mStealthDataProvider != null) {
      pString = mStealthDataProvider.prepValue(pString);
    }

    //If the SecureDataProvider instance is used it obfuscates the String and passes to the stealth class
    if (this.mSecureDataProvider != null) {
      pString = mSecureDataProvider.getValueByHashKey(pHashKey, pString, pTemplate);

      if (pHashKey != null) {
        pHashKey = mSecureDataProvider.getValue(pHashKey);
      }
    }

    //The stealth provider converts the obfuscated value to the destination type
    if (this.mStealthDataProvider != null) {
      pString = mStealthDataProvider.getValueByHashKey(pHashKey, pString, pTemplate);
    }

    //If an output format is specified, the string is formatted here
    if (mFormat != null && pString != null) {
      if (pString.getClass() == String.class) {
        int pos = 0;
        StringBuilder sb = new StringBuilder();

        //Each '#' in mFormat takes the next character of the value, other characters are copied as is
        for (int i = 0; i < mFormat.length; i++) {
          if (mFormat[i] == '#') {
            sb.append(((String) pString).charAt(pos++));
          } else {
            sb.append(mFormat[i]);
          }
        }

        pString = sb.toString();
      }
    }

    //After obfuscation is done the obfuscated value is written to the trace log
    if (mTrace) {
      logger.info(traceLog + ", OUT:" + pString + "(" + pString.getClass().getName() + ")");

    }

    return pString;

  }

  //Returns the class type returned by the obfuscator
  @Override
  public Class getReturnedClass() {
    if (mStealthDataProvider != null) {
      return mStealthDataProvider.getReturnedClass();
    }

    if (mSecureDataProvider != null) {
      return mSecureDataProvider.getReturnedClass();
    }

    return super.getReturnedClass();
  }

  /*
   *  Returns the obfuscated and/or formatted value for the passed string of datatype based on the
   * obfuscation strategy used.
   */
  @Override
  public Object getValueByHashKey(Object pHashKey, Object pObject, Class pClass, Object pTemplate, Class pTemplateClass)
          throws Exception {
    if (this.mStealthDataProvider != null) {
      pObject = mStealthDataProvider.prepValue(pObject, pClass);
    }

    //If the SecureDataProvider instance is used it obfuscates the String and passes to the stealth class
    if (this.mSecureDataProvider != null) {
      pObject = mSecureDataProvider.getValueByHashKey(pHashKey, pObject, pClass, pTemplate, pTemplateClass);
    }

    //The stealth provider converts the obfuscated value to the destination type
    if (this.mStealthDataProvider != null) {
      pObject = mStealthDataProvider.getValueByHashKey(pHashKey, pObject, pClass, pTemplate, pTemplateClass);
    }

    //If an output format is specified, the string is formatted here
    if (mFormat != null) {
      if (pClass == String.class) {
        String pString = (String) pObject;
        int pos = 0;
        StringBuilder sb = new StringBuilder();

        //Each '#' in mFormat takes the next character of the value, other characters are copied as is
        for (int i = 0; i < mFormat.length; i++) {
          if (mFormat[i] == '#') {
            sb.append(pString.charAt(pos++));
          } else {
            sb.append(mFormat[i]);
          }
        }

        pString = sb.toString();

        return pString;
      } else {
        throw new Exception("Format not supported for non-String datatypes");
      }

    }

    return pObject;
  }

  
  /*
   * Returns true if getValueByHashKey needs a hash key as input
   */
  @Override
  public boolean hasHashKey() {
    return mStealthDataProvider.hasHashKey();
  }

}
