/*
 * Encrypts each batch value to a string with an Encryptor that the constructor builds from the XML
 * configuration through KeyStore. Construction calls configureEncryptor, which stores the
 * encryptor via setEncryptor; getValueByHashKey and decrypt then rely on that field. When the
 * configured algorithm is missing, the Cipher implementations of all registered JCA providers are
 * gathered by getServiceTypes and getCryptoImpls, logged, and the failure is rethrown. commit and
 * close do nothing.
 */
package com.lorlelin.raxa.obfuscation.obfuscator.encrypt;

import com.lorlelin.raxa.obfuscation.record.ObfuscationBatch;

import com.lorlelin.raxa.common.KOSPException;
import com.lorlelin.raxa.common.util.Encryptor;
import com.lorlelin.raxa.common.util.KeyStore;
import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.obfuscation.obfuscator.ObfuscationDataProvider;

import java.math.BigDecimal;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

import javax.crypto.NoSuchPaddingException;

import org.w3c.dom.Element;

public class EncryptDataProvider extends ObfuscationDataProvider {
    @SuppressWarnings("unchecked")
    private static final Logger logger = LoggingService
	    .getLogger(EncryptDataProvider.class);

    private static final long serialVersionUID = 1L;

    private static String getString(final byte[] bytes) {
	final StringBuilder sb = new StringBuilder();
	for (int i = 0; i < bytes.length; i++) {
	    final byte b = bytes[i];
	    sb.append(0xff & b);
	}
	return (sb.toString());
    }

    /**
     * Returned by canBeSkipped; false unless assigned elsewhere.
     */
    boolean mSkip = false;

    /**
     * Null until setEncryptor runs; getValueByHashKey throws while it is still null.
     */
    Encryptor mEncryptor;

    @Override
    public Class getReturnedClass() {
	return String.class;
    }

    @Override
    public void getValueByHashKey(final ObfuscationBatch pBatch) throws Exception {
	if (mEncryptor == null)
	    throw new Exception("Encryption type not set");
	for (final ObfuscationBatch.Entry e : pBatch) {
	    final Object source = e.current();
	    final Object pHashKey = e.hash();
	    if (source == null)
		e.out(null);
	    // With mMergeHash on and a key that differs from the source, the encrypted text is
	    // "key:source". For example, key "A" and source 42 encrypt "A:42", so one source yields
	    // different output under different keys.
	    else if (mMergeHash && (pHashKey != null) && !pHashKey.equals(source))
		e.out(mEncryptor.encrypt(pHashKey + ":" + source.toString()));
	    else
		e.out(mEncryptor.encrypt(source.toString()));
	}
    }

    /** The original text of an encrypted value. */
    protected String decrypt(final ObfuscationBatch.Entry entry) throws Exception {
	// A null value gives null; anything else is decrypted from its toString form.
	if (entry.current() == null)
	    return null;
	return mEncryptor.decrypt(entry.current().toString());
    }

    /**
     * Lists algorithm names for one service type from the property keys of every registered
     * provider. For "Cipher", the key "Cipher.AES SupportedModes" is cut at the space to
     * "Cipher.AES" and yields "AES"; alias keys count too. The HashSet drops names offered by
     * several providers, so the array order is unspecified.
     */
    public static String[] getCryptoImpls(final String serviceType) {
	final Set result = new HashSet();

	// All providers
	final Provider[] providers = Security.getProviders();
	for (int i = 0; i < providers.length; i++) {
	    // Get services provided by each provider
	    final Set keys = providers[i].keySet();
	    for (final Iterator it = keys.iterator(); it.hasNext();) {
		String key = (String) it.next();
		key = key.split(" ")[0];

		if (key.startsWith(serviceType + ".")) {
		    result.add(key.substring(serviceType.length() + 1));
		} else if (key.startsWith("Alg.Alias." + serviceType + ".")) {
		    // 11 skips "Alg.Alias." (10 characters) plus the dot after the type, so
		    // "Alg.Alias.Cipher.X" gives "X".
		    result.add(key.substring(serviceType.length() + 11));
		}
	    }
	}
	return ((String[]) result.toArray(new String[result.size()]));
    }

    public EncryptDataProvider(final String pID, final Element pXMLConfig)
	    throws Exception {
	super(pID, pXMLConfig);
	configureEncryptor(pXMLConfig);
    }

    @Override
    public boolean canBeSkipped() {
	return (mSkip);
    }

    /**
     * Collects the service type of each provider key, taken as the text before the first dot once
     * any "Alg.Alias." prefix is removed; "Alg.Alias.Signature.SHA1withRSA" gives "Signature".
     */
    public static String[] getServiceTypes() {
	final Set result = new HashSet();

	// All providers
	final Provider[] providers = Security.getProviders();
	for (int i = 0; i < providers.length; i++) {

	    // Get services provided by each provider
	    final Set keys = providers[i].keySet();
	    for (final Iterator it = keys.iterator(); it.hasNext();) {
		String key = (String) it.next();
		key = key.split(" ")[0];

		if (key.startsWith("Alg.Alias.")) {
		    // Strip the alias
		    key = key.substring(10);
		}
		final int ix = key.indexOf('.');
		result.add(key.substring(0, ix));
	    }
	}
	return ((String[]) result.toArray(new String[result.size()]));
    }

    public void configureEncryptor(final Element pXMLConfig)
	    throws InvalidKeyException, NoSuchPaddingException,
	    ClassNotFoundException, InstantiationException,
	    IllegalAccessException, KOSPException, NoSuchAlgorithmException,
	    InvalidKeySpecException, InvalidAlgorithmParameterException {
	try {
	    // Exceptions other than NoSuchAlgorithmException reach the caller unchanged.
	    setEncryptor(KeyStore.newInstance(pXMLConfig, 1));
	} catch (final NoSuchAlgorithmException e) {
	    final String[] res = getServiceTypes();
	    final StringBuilder sb = new StringBuilder("Available Providers");
	    for (int i = 0; i < res.length; i++) {
		// Only Cipher implementations are listed, giving for example "Available Providers - (AES,
		// DES)".
		if (res[i].equals("Cipher")) {
		    final String[] ciphers = getCryptoImpls(res[i]);

		    sb.append(" - (");
		    for (int x = 0; x < ciphers.length; x++) {
			if (x > 0)
			    sb.append(", ");

			sb.append(ciphers[x]);
		    }
		    sb.append(")");
		}
	    }
	    logger.severe(sb.toString());
	    // Rethrowing makes the constructor fail instead of leaving mEncryptor null.
	    throw e;
	}
    }

    /**
     * Nothing is buffered or held open here, so commit and close have no work.
     */
    @Override
    public void commit() throws Exception {
    }

    @Override
    public void close() throws Exception {
    }

    public final void setEncryptor(final Encryptor pEncryptor) {
	mEncryptor = pEncryptor;
    }

    @Override
    public boolean hasHashKey() {
	return (false);
    }

}
