package com.lorlelin.raxa.obfuscation.obfuscator;

import com.lorlelin.raxa.common.util.Job;
import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.common.util.PropertySet;
import com.lorlelin.raxa.common.util.QueryManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

import org.w3c.dom.Element;

public class OracleDatabase extends DatabaseObfuscator {

	/**
	 * Codes stored in mApproachToEncryption by getApproachToEncryption.
	 */
	private static final int ORACLE_TDE=0;
	private static final int ORACLE_DBMS_OBFUSCATE=1;
	private static final int ORACLE_DBMS_CRYPTO=2;
	private String mOracleEncryption;

	public OracleDatabase(Element pXMLConfig) {
		super(pXMLConfig);
	}

	@Override
	protected int getApproachToEncryption() {
		// The result is stored in mApproachToEncryption as well as returned. When nothing matches
		// or a query fails, the previous value is returned, which is UNKNOWN at first.
		try {
			if (mTranparentEncryption) {
				// Is there a Transparent encryption configured for this database
				if (testForSQLForResult("Select value from v$option where parameter = 'Transparent Data Encryption' and value = 'TRUE'"))
					return mApproachToEncryption=ORACLE_TDE;
			} else {
				// Check whether DBMS_CRYPTO is installed
				if (testForSQLForResult("select distinct object_name from all_procedures where object_name = 'DBMS_CRYPTO'"))
					return mApproachToEncryption=ORACLE_DBMS_CRYPTO;
				// Only reached when DBMS_CRYPTO is absent, so DBMS_CRYPTO wins when both are
				// installed.
				if (testForSQLForResult("select distinct object_name from all_procedures where object_name = 'DBMS_OBFUSCATION_TOOLKIT'"))
					return mApproachToEncryption=ORACLE_DBMS_OBFUSCATE;
			}
		} catch (SQLException e) {
			LoggingService.log(logger, Level.SEVERE, e);
			return mApproachToEncryption;
		}
		return mApproachToEncryption;
	}

	/*
	 * Results of the tests run on the configured system, used as a driver for build of any supporting SQL.
	 */	
	private PropertySet mCodeDNA = new PropertySet();
	private static final int EXCEPTION=2;
	private static final int WALLET_MISSING=4;
	private static final int WALLET_OPEN=8;
	private static final int DBMS_CRYPTO_EXECUTABLE=4;
	private static final int DBMS_OBFUSCATE_EXECUTABLE=4;

	@Override
	protected PropertySet checkForPreConditions() {
		try {
			// Relies on getApproachToEncryption having run first. While the approach is UNKNOWN
			// nothing is checked and the set is returned unchanged.
			switch (mApproachToEncryption) {
			case ORACLE_TDE:
				// The wallet state is derived from the error code of an open attempt
				switch (getExceptionCode("alter system set wallet open identified by \"<WALLET_PASSWORD>\"")) {
				case 28353:
					// Wallet could not be opened
					mCodeDNA.setProperty(WALLET_OPEN,false);
					break;

				case 28367:
					// No Wallet
					mCodeDNA.setProperty(WALLET_MISSING,true);
					break;

				case 28354:
					// Wallet is already open
					mCodeDNA.setProperty(WALLET_OPEN,true);
					break;

				// Any other code, including 0 when the open succeeds, records nothing about the
				// wallet.
				default:
					break;
				}
				break;

			case ORACLE_DBMS_OBFUSCATE:
				// True when the EXECUTE privilege appears in role_tab_privs, user_tab_privs or
				// user_col_privs.
				mCodeDNA.setProperty(DBMS_OBFUSCATE_EXECUTABLE,testForSQLForResult("select 1 from (select table_name,privilege from role_tab_privs union all "  +
						"select table_name,privilege from user_tab_privs union all " +
						"select table_name,privilege from user_col_privs)" +
				"where table_name = 'DBMS_OBFUSCATION_TOOLKIT' and privilege = 'EXECUTE'"));
				break;

			case ORACLE_DBMS_CRYPTO:
				mCodeDNA.setProperty(DBMS_CRYPTO_EXECUTABLE,testForSQLForResult("select 1 from (select table_name,privilege from role_tab_privs union all " +
						"select table_name,privilege from user_tab_privs union all " +
						"select table_name,privilege from user_col_privs) where table_name = 'DBMS_CRYPTO' and privilege = 'EXECUTE'"));
				break;

			default:
				break;
			}
		} catch (SQLException e) {
			LoggingService.log(logger, Level.SEVERE, e);
			// A failed check is flagged in the set rather than thrown, so callers must look for
			// EXCEPTION.
			mCodeDNA.setProperty(EXCEPTION);
		}
		return mCodeDNA;
	}

	/**
	 * Indexed in step with ciphers, and a null entry means there is no TDE equivalent. For
	 * example, index 5 is AES128 in all three arrays.
	 */
	private static String[] TDECiphers = new String[] {null,null,"3DES168",null,null,"AES128","AES192","AES256"}; 
	private static String[] TDECipherNames = new String[] {null,null,"3 Key Triple DES 168 bits key",null,null,"AES 128 bits key","AES 192 bits key","AES 256 bits key"}; 
	private static String[] ciphers = new String[] {"DES","3DES2KEY","3DES","AES","PBE_MD5DES","AES128","AES192","AES256"}; 
	/**
	 * Prefix for DBMS_CRYPTO constants, e.g. "AES256" gives dbms_crypto.ENCRYPT_AES256.
	 */
	private static String ciphersOraclePreText="ENCRYPT_"; 

	private static String mTDEAlterColumn; 

	static{ mTDEAlterColumn ="MODIFY (${COLNAME} ${ENCRYPT} ${SALT})"; } 

	@Override
	protected int getTypeOfEncrpytion() {
		// Case-insensitive match of CIPHER against ciphers. A missing or unknown name ends up at
		// index 7, which is AES256.
		if (mCipher!=null) for (int i = 0; i < ciphers.length; i++) {
			if (ciphers[i].equalsIgnoreCase(mCipher)){
				mChosenCipher = i;
				return mChosenCipher;
			}
		}
		// Fall back to the last, strongest cipher
		mChosenCipher = ciphers.length -1;
		return mChosenCipher;
	}

	// Build sequence of actions to enable TDE and encrypt the configured columns
	protected Job genTDEJob() throws Exception {
		Job jb = new Job();

		// A missing wallet needs a master key to be created. Otherwise, a wallet not recorded as
		// open must be opened. Both steps run on the DBA connection.
		if (mCodeDNA.hasProperty(WALLET_MISSING)){
			jb.addStep("ENABLETDE","Enable TDE","Enable Oracle TDE, by creating a master key password");
			jb.addAttributeToCurrentStep("CONNECTION","DBA");
			jb.addStepAction("ALTER SYSTEM SET ENCRYPTION KEY IDENTIFIED BY ${PASSWORD}");
		} else if (!mCodeDNA.hasProperty(WALLET_OPEN)){
			jb.addStep("OPENTDEWALLET","Open TDE Wallet","Please open the TDE Wallet by entering the master key password");
			jb.addAttributeToCurrentStep("CONNECTION","DBA");
			jb.addStepAction("ALTER SYSTEM SET WALLET OPEN IDENTIFIED BY ${PASSWORD}");
		}

		// Does the table have current encrypted columns
		String cipher = getEncryptedColumnsCipher(getDBObjectName(), getDBObjectSchema());
		
		// The optional rekey step is only offered when the table already has encrypted columns,
		// the chosen cipher has a TDE name, and that name differs from the one in use.
		if (mChosenCipher >=0 && cipher!=null && TDECipherNames[mChosenCipher]!=null && !TDECipherNames[mChosenCipher].equalsIgnoreCase(cipher)){
			jb.addStep("SWITCHCIPHER","Cipher Conflict","A different cipher has been set for the table already, do you wish to continue with that cipher or switch to your chosen cipher?");
			jb.addAttributeToCurrentStep("CONNECTION","USER");
			jb.addAttributeToCurrentStep("OPTIONAL","TRUE");
			jb.addStepAction("ALTER TABLE ${TABLE} REKEY USING '" + TDECiphers[mChosenCipher] + "'");
			// DEFAULT is negative, so the mChosenCipher >= 0 guard skips this check on a later
			// call.
			mChosenCipher=DEFAULT;
		}
		
		jb.addStep("ENCRYPTCOLUMNS","Encrypt Columns","Columns are being encrypted");
		jb.addAttributeToCurrentStep("CONNECTION","USER");
		String[] cols = getColumnNames();
		String res = "ALTER TABLE ${TABLE} ";
		// One MODIFY clause per configured column, all in a single ALTER TABLE. For example,
		// columns A and B with no TDE cipher give "ALTER TABLE ${TABLE}  MODIFY (A ENCRYPT)  MODIFY (B ENCRYPT) ".
		for (int i = 0; i < cols.length; i++) {
			res += " MODIFY (" + cols[i] + " " + "ENCRYPT" + (mChosenCipher >= 0 && TDECiphers[mChosenCipher] != null ? " USING '" + TDECiphers[mChosenCipher] + "'" : "") + ") ";
		}
		jb.addStepAction(res);

		return jb;
	}

	/**
	 * mChosenCipher must be a valid index into ciphers here, as set by getTypeOfEncrpytion.
	 */
	protected Job genDBMSCryptoJob() throws Exception {
		Job jb = new Job();

		jb.addStep("CREATEPACKAGE","Create Package","Create package to encrypt and decrypt data.");
		jb.addAttributeToCurrentStep("CONNECTION","DBA");
		StringBuffer sbSpec = new StringBuffer("create or replace package " + getPackageName() + " as ");
		StringBuffer sbBody = new StringBuffer("create or replace package body " + getPackageName() + " as ");
		// l_mod adds the chaining, padding and cipher flags together. With index 7 the cipher term
		// is dbms_crypto.ENCRYPT_AES256; DBMS_CRYPTO names the two-key triple DES ENCRYPT_3DES_2KEY.
		sbBody.append("l_key raw(32); l_enc_val raw (2000); l_mod number :=  dbms_crypto.CHAIN_CBC + dbms_crypto.PAD_PKCS5 + dbms_crypto." + ciphersOraclePreText + ciphers[mChosenCipher].replace("3DES2KEY", "3DES_2KEY") + ";"); 
		String[] cols = getColumnNames();
		// Each column gets an e<name> encrypt function and a d<name> decrypt function, declared in
		// the spec and defined in the body.
		for (int i = 0; i < cols.length; i++) {
			String dType = getColumnDataType(cols[i]); 
			sbSpec.append(" function e" + cols[i] + "(p_in in " + dType +") return raw;\n"); 
			sbSpec.append(" function d" + cols[i] + "(p_in in raw) return "+ dType + ";\n"); 
			sbBody.append(" function e" + cols[i] + "(p_in in " + dType +") return raw is begin return dbms_crypto.encrypt("+getToRAWConversion(dType)+"(p_in, 'AL32UTF8'),l_mod,l_key); end;"); 
			sbBody.append(" function d" + cols[i] + "(p_in in raw) return "+ dType + " is begin return " + getFromRAWConversion(dType) +"(dbms_crypto.decrypt(p_in,l_mod,l_key),'AL32UTF8'); end;"); 
		}
		sbSpec.append("end;");
		// The package initialisation section fills l_key with 32 random bytes, matching raw(32).
		sbBody.append("begin l_key := sys.dbms_crypto.randombytes(32); end;");

		// Spec and body go into separate actions, with the spec first.
		jb.addStepAction(sbSpec.toString());
		jb.addStepAction(sbBody.toString());

		return jb;
	}


	private String getEncryptedColumnsCipher(String pTable, String pOwner) throws SQLException {
		// Table and owner are bound parameters. Only the first algorithm found is returned, or
		// null when the table has no encrypted columns.
		PreparedStatement ps = mSharedConnection.prepareStatement("select distinct encryption_alg from all_encrypted_columns where table_name = ? and owner = ?");
		try {
			ps.setString(1, pTable);
			ps.setString(2, pOwner);
			ResultSet rs = ps.executeQuery();
			String res = null;
			if (rs.next()) {
				res = rs.getString(1);
			}
			QueryManager.releaseResultSet(rs);
			return res;
		} finally {
			// Closed in finally even when the query throws.
			QueryManager.releaseStatement(ps);
		}
	}

	private String getFromRAWConversion(String pDataType) {
		return null;
	}

	private String getToRAWConversion(String pDataType) {
		return null;
	}

	private String getPackageName() {

		return null;
	}

}
