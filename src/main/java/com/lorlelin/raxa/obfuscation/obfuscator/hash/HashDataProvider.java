/*
 * Extends the encryption provider so hashed values can never be read back: decrypt passes null
 * through and otherwise returns a fixed placeholder string. configureEncryptor builds the
 * encryptor from the XML config through KeyStore.newInstance. If that fails with
 * NoSuchAlgorithmException, it first logs every implementation that getCryptoImpls reports for the
 * "MessageDigest" service type, then rethrows the exception.
 */
package com.lorlelin.raxa.obfuscation.obfuscator.hash;

import com.lorlelin.raxa.common.KOSPException;
import com.lorlelin.raxa.common.util.KeyStore;
import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.obfuscation.obfuscator.encrypt.EncryptDataProvider;
import com.lorlelin.raxa.obfuscation.record.ObfuscationBatch;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.logging.Logger;

import javax.crypto.NoSuchPaddingException;

import org.w3c.dom.Element;

public class HashDataProvider extends EncryptDataProvider
{
	private final static Logger logger = LoggingService.getLogger(HashDataProvider.class);
	private static final long serialVersionUID = 4078717986812179483L;
	
	

	public HashDataProvider(String pID, Element pXMLConfig) throws Exception
	{
		super(pID, pXMLConfig);
	}

	@Override
	protected String decrypt(ObfuscationBatch.Entry entry) throws Exception
	{
		// A null current value stays null, so empty columns are not shown as the placeholder.
		if (entry.current() == null)
		{
			return null;
		}
		// TODO can this be made readable
		return "- NA(Hash) -";
	}

	@Override
	public void configureEncryptor(Element pXMLConfig)
			throws InvalidKeyException, NoSuchPaddingException,
			ClassNotFoundException, InstantiationException,
			IllegalAccessException, KOSPException, NoSuchAlgorithmException,
			InvalidKeySpecException, InvalidAlgorithmParameterException
	{
		try
		{
			setEncryptor(KeyStore.newInstance(pXMLConfig, 0));
		}
		catch (NoSuchAlgorithmException e)
		{
			// Log all the available MessageDigest implementations.
			String[] res = getServiceTypes();
			// For the MessageDigest type the message reads "Available Providers - (A, B, C)".
			// Other service types add nothing to it.
			StringBuilder sb = new StringBuilder("Available Providers");

			for (int i = 0; i < res.length; i++)
			{
				if (res[i].equals("MessageDigest"))
				{
					String[] ciphers = getCryptoImpls(res[i]);
					sb.append(" - (");
					for (int x = 0; x < ciphers.length; x++)
					{
						// A separator goes before every entry except the first, so there is no
						// trailing comma.
						if (x > 0)
						{
							sb.append(", ");
						}
						sb.append(ciphers[x]);
					}
					sb.append(")");
				}
			}

			logger.severe(sb.toString());
			// The original exception is rethrown, so configuration still fails; the log line is
			// only for diagnosis.
			throw e;
		}
	}
}
