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
import java.util.ArrayList;
import java.util.List;

import com.lorlelin.raxa.obfuscation.record.ObfuscationBatch;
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


    //The stealth provider is the last of the chain, so it writes the batch's output
    if (mStealthDataProvider != null) {
      mStealthDataProvider.isEndPoint(true);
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


  //Obfuscates and/or formats the values of the batch based on the obfuscation strategy used.
  @Override
  public void getValueByHashKey(ObfuscationBatch pBatch) throws Exception {
    //Pre-obfuscation trace log is saved
    List<String> traceLog = new ArrayList<String>();
    if (mTrace) {
      for (ObfuscationBatch.Entry e : pBatch) {
        traceLog.add(mID + (mSecureDataProvider != null && mSecureDataProvider.hasHashKey() == true ? (", HASH KEY: " + e.hash()) : "") + ", IN:" + e.original());
      }
    }

    //Lets the stealth provider prepare the values before obfuscation
    if (this.mStealthDataProvider != null) {
      mStealthDataProvider.prepValue(pBatch);
    }

    //If the SecureDataProvider instance is used it obfuscates the values and passes them to the stealth class
    if (this.mSecureDataProvider != null) {
      mSecureDataProvider.getValueByHashKey(pBatch);
      for (ObfuscationBatch.Entry e : pBatch) {
        //The hash key is obfuscated as well before the stealth provider stores it
        if (e.hash() != null) {
          e.hash(mSecureDataProvider.getValue(e.hash()));
        }
        if (this.mStealthDataProvider != null) {
          e.current(e.out());
          e.out(null);
        }
      }
    }

    //The stealth provider converts the obfuscated value to the destination type
    if (this.mStealthDataProvider != null) {
      mStealthDataProvider.getValueByHashKey(pBatch);
    }

    int i = 0;
    for (ObfuscationBatch.Entry e : pBatch) {
      Object pString = e.out();
      //If an output format is specified, the string is formatted here
      if (mFormat != null && pString != null) {
        if (pString.getClass() == String.class) {
          int pos = 0;
          StringBuilder sb = new StringBuilder();

          //Each '#' in mFormat takes the next character of the value, other characters are copied as is
          for (int f = 0; f < mFormat.length; f++) {
            if (mFormat[f] == '#') {
              sb.append(((String) pString).charAt(pos++));
            } else {
              sb.append(mFormat[f]);
            }
          }

          e.out(sb.toString());
        }
      }

      //After obfuscation is done the obfuscated value is written to the trace log
      if (mTrace) {
        logger.info(traceLog.get(i++) + ", OUT:" + e.out());
      }
    }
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
   * Returns true if getValueByHashKey needs a hash key as input
   */
  @Override
  public boolean hasHashKey() {
    return mStealthDataProvider != null && mStealthDataProvider.hasHashKey();
  }

}
