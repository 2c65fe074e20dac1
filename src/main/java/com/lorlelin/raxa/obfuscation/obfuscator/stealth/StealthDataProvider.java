package com.lorlelin.raxa.obfuscation.obfuscator.stealth;

import com.lorlelin.raxa.common.KOSPException;
import com.lorlelin.raxa.common.services.JDBCTypeMap;
import com.lorlelin.raxa.common.util.AutoClassCaster;
import com.lorlelin.raxa.common.util.LRUCache;
import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.common.util.QueryManager;
import com.lorlelin.raxa.common.util.ResourcePool;
import com.lorlelin.raxa.common.util.XMLHelper;
import com.lorlelin.raxa.common.util.db.JDBCHelper;
import com.lorlelin.raxa.obfuscation.obfuscator.ObfuscationDataProvider;
import com.lorlelin.raxa.obfuscation.record.Key;
import com.lorlelin.raxa.obfuscation.record.ObfuscationBatch;
import com.lorlelin.raxa.obfuscation.record.ObfuscationBatch.Entry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * 
 * Use arbitrary data values and carry out substitution using either existing
 * SEED values, or generating new values.
 * 
 * Using this type of obfuscation means that newly generated values will not include
 * values that are already in the database and duplicates can be kept out.
 * 
 */
public abstract class StealthDataProvider extends ObfuscationDataProvider {

	/** Logger for this class. */
	private static final Logger logger = LoggingService
			.getLogger(StealthDataProvider.class);

	protected enum StealthQueryTypes implements XMLBasedQuery {
		countSeedValues, createObfuscationTable, createObfuscationTableIdx, createObfuscationTableRvrIdx, createSeedIndex, createSeedTable, deleteSeeds, dropObfuscationTable,
		fetchSeedValue, fetchValue, fetchValueWithKey, getSeedValues, reverseValue, reverseValueWithKey, writeSeed, writeValue, writeValueWithKey;
		Document config;
		@Override
		public Node getConfig(String databaseId) throws ParserConfigurationException,
				SAXException, IOException {
				// Each enum constant loads and keeps its own copy of the SQL document on first
				// use.
				if (config==null) {
					config = XMLHelper.readXMLFromStream(StealthDataProvider.class.getResourceAsStream("/obfuscationSQL.xml"));
							}
				return XMLHelper.findElementByName(config, "database", "id", databaseId);
				}
			@Override
			public String getId() {
			return name();
			}
	}
	
	/** Wrapper for key objects, containing original value, across the stealth generator. **/
	class ItemToObfuscate extends Key implements ObfuscationElement {

		/**
		 * Kept alongside the key so generators can see the untransformed value.
		 */
		private Object original;
		
		public ItemToObfuscate(Entry pEntry) {
			super(pEntry.in(),pEntry.hash());
			original=pEntry.original();
		}
		
		@Override
		public Object original() {
			return original;
		}
		
	}
	
	/**
	 * Marks a stored null seed; addSeedValue writes this empty array in place of null.
	 */
	static final byte[] NULL=new byte[0];

	/** Storage type for seed values. **/
	private static Class SEED_STORAGE_TYPE=byte[].class;
	
	/** Cache size setting. */
	private int cacheMB=1;

	/** Connection to the backing store for inserts. */
	private transient Connection db;

	/** Driver for backing store. **/
	private Class driverClass;

	/** When backing the obfuscated values with a database. **/
	private boolean enablePersistance=true;

	@SuppressWarnings("unused")
	private String file;

	/** If supported, the number of entries to batch together for filtration. */
	private int filterSetSize=10;

	/** Is a hash key for each entry required. **/
	private boolean hasHashKey;

	/** Database specific utility functions. **/
	private JDBCHelper jdbcItemHelper;

	/**
	 * Transactions occurring before automatic commit.
	 */
	private long mBatchSize=3000L;

	/** Set true when database connection established. **/
	transient boolean mDBOpen=false;

	/** Destination values. **/
	private HashMap mDestinationValues=new HashMap();

	String mDriver;

	/** seeds protector. **/
	HashSet mDuplicateSeedProtector;

	/** Are duplicate target values allowed. **/
	private boolean mDuplicateTargetsAllowed;

	/** Find a stored value. **/
	private transient PreparedStatement mFetchValue;

	/** Find a stored value. **/
	private transient PreparedStatement mFetchValueWithKey;

	/**
	 * number of attempts to re-generate a value if it appears to be a duplicate.
	 * 
	 */
	private int mGenerationRetryLimit=100;

	/** Records inserted since last commit. **/
	long mInsertCnt=0;

	/**
	 * Cache of recently looked up values.
	 */
	private LRUCache mLRUCache;

	/**
	 * Max length for input string.
	 */
	private int mMaxCipherLength;

	/**
	 * Max length for output string. Targeted maximum size for obfuscated
	 * datatypes.
	 */
	private int mMaxLength;

	/** Total records inserted, for logging. **/
	long mNumberOfRecords=0;

	String mPassword;

	/** Last time data was flushed, for auto commit. **/
	Date mPreviousCommitTimestamp;

	/** Reverse the obfuscation logic. */
	private boolean mReverse;

	/** Find the original value. **/
	private transient PreparedStatement mReverseFetchValue;

	/** Find the original value. **/
	private transient PreparedStatement mReverseFetchValueWithKey;

	/**
	 * Scale for output datatypes.
	 */
	private int mScale=0;

	/** Find a stored seed value. **/
	private transient PreparedStatement mSeedFetchValue;

	/** Insert a seed value. **/
	private transient PreparedStatement mSeedInsert;

	/** Records inserted since last commit. **/
	private long mSeedInsertCnt=0;

	/** Total seed records inserted, for logging. **/
	private long mSeedNumberOfRecords=0;

	/** Found seeds. **/
	List mSeedReturnBlock=new ArrayList();

	/** List of seed values for data type class. **/
	List mSeedValues;

	String mURL;

	String mUser;

	/** Insert a new obfuscation into the backing store. **/
	private transient PreparedStatement mWriteValue;

	/** Insert a new obfuscation into the backing store. **/
	private transient PreparedStatement mWriteValueWithKey;

	/** Last hash used. **/
	private int previousHash=-1;

	/** Last string position used. **/
	private int previousPos=-1;

	/** Generate random values. **/
	private SecureRandom random;

	/** Remove backing store before starting process. **/
	private boolean resetValues=false;

	/** Treat blanks as nulls. **/
	private boolean treatBlanksAsNull=true;

	/** Maintain nulls in the output. */
	private boolean mKeepNulls=true;

	public StealthDataProvider(String pID, Element pXMLConfig) throws Exception {
		this(pID, pXMLConfig, false);
	}

	public StealthDataProvider(String pID, Element pXMLConfig, boolean pReset)
			throws Exception {
		this(pID, pXMLConfig, pReset, null);
	}

	public StealthDataProvider(String pID, Element pXMLConfig, boolean pReset,
			String[] pDBConnection) throws Exception {
		super(pID, pXMLConfig);
		random=SecureRandom.getInstance("SHA1PRNG");

		// Called during construction, so a subclass override runs before the subclass's own field
		// initializers.
		enablePersistance=enablePersistance();

		if (enablePersistance) {
			// Get connection url etc. and if allow duplicate flag settings.
			if (pDBConnection != null && pDBConnection.length == 4) {
				mURL=pDBConnection[2];
				mUser=pDBConnection[0];
				mPassword=pDBConnection[1];
				mDriver=pDBConnection[3];
			}

			mDuplicateTargetsAllowed=XMLHelper.getAttributeAsBoolean(
					pXMLConfig, "DUPLICATESALLOWED",
					defaultSupportForDuplicateTargetValues());

			// Store attributes in the XML override any values passed in the array.
			if (pXMLConfig != null) {
				pReset=XMLHelper.getAttributeAsBoolean(pXMLConfig, "RESETVALUES",
						pReset);

				filterSetSize=XMLHelper.getAttributeAsInt(pXMLConfig,
						"FILTERBATCHSIZE", filterSetSize);
				
				cacheMB=XMLHelper.getAttributeAsInt(pXMLConfig,
						"CACHE", cacheMB);
	
				mMaxLength=XMLHelper.getAttributeAsInt(pXMLConfig, "MAXLENGTH",
						512);
				mMaxCipherLength=XMLHelper.getAttributeAsInt(pXMLConfig,
						"MAXCIPHERLENGTH", 512);
				mReverse=XMLHelper.getAttributeAsBoolean(pXMLConfig, "REVERSE",
						false);
	
				hasHashKey=XMLHelper.getAttributeAsBoolean(pXMLConfig,
						"REQUIRESHASHKEY", false);
	
				treatBlanksAsNull=XMLHelper.getAttributeAsBoolean(pXMLConfig,
						"TREATBLANKSASNULL", true);
	
				String storeId=XMLHelper.getAttributeAsString(pXMLConfig, "STORE",
						null);
				Node store=null;
				if (storeId==null) {
					// if not defined assume that the store element is part of
					// the substitution.
					store=pXMLConfig;
				} else {
					store=XMLHelper.findElementByName(pXMLConfig.getOwnerDocument(),
							"STORE", "ID", storeId);
					if (store==null) {
						throw new Exception("Store not found "+storeId+
								", for ID = "+mID);
					}
				}
	
				mURL=XMLHelper.getAttributeAsString(store.getAttributes(),
						"URL", mURL);
				mUser=XMLHelper.getAttributeAsString(store.getAttributes(),
						"USER", mUser);
				mPassword=XMLHelper.getAttributeAsString(store.getAttributes(),
						"PASSWORD", mPassword);
				mDriver=XMLHelper.getAttributeAsString(store.getAttributes(),
						"DRIVER", mDriver);
			}
			// The cache holds at least 200 entries, or twice the filter size above 200. For
			// example, FILTERBATCHSIZE 500 gives 1000 entries.
			mLRUCache=new LRUCache((filterSetSize>200?filterSetSize*2:200));

			// All four connection settings are required once persistence is enabled.
			if (mURL==null||mPassword==null||mDriver==null||mUser==null) {
				throw new Exception(
						"User, URL, Password or Driver tag missing from obfuscation settings, for ID = "
								+mID);
			}

			// reset must run before loadValues so that loadValues sees resetValues and clears the
			// store.
			if (pReset) {
				reset();
			}

			loadValues();
		}
	}

	private final int addSeedValue(Object pSeed) throws Exception {
		if (!enablePersistance) {
			return 0;
		}
		byte[] tmp;
		if (pSeed==null) {
			// A null seed is stored as an empty byte array.
			tmp=NULL;
		} else {
			tmp=AutoClassCaster.serialize(pSeed);
		}

		// The writeSeed query takes the storage ID and the value twice, in this order.
		jdbcItemHelper.setParameterFromClass(
				mSeedInsert, 1, String.class,
				getStorageID());
		jdbcItemHelper.setParameterFromClass(
				mSeedInsert, 2, SEED_STORAGE_TYPE, tmp);
		jdbcItemHelper
				.setParameterFromClass(mSeedInsert, 3, String.class,
						getStorageID());
		jdbcItemHelper.setParameterFromClass(
				mSeedInsert, 4, SEED_STORAGE_TYPE, tmp);

		int res=mSeedInsert.executeUpdate();

		// Data written so check commit flag
		// and reset.
		mSeedInsertCnt=commitCheck(++mSeedInsertCnt, ++mSeedNumberOfRecords,
				false);

		return res;
	}


	/**
	 * Check if the selected values are valid. If they are persist them to the
	 * data store. All and only valid assignments are removed from the working
	 * set.
	 * 
	 * @param batch
	 * @param workingSet
	 * @return true when every value in the working set was assigned
	 * @throws Exception
	 */
	final boolean allAssignmentsValid(ObfuscationBatch batch, Map<ItemToObfuscate,Object> workingSet)
			throws Exception {
		/*
		 * If duplicates are NOT allowed then check for assignments that are
		 * already in place.
		 */
		Map<ItemToObfuscate,Object> validAssignments;

		// Duplicates are not allowed, so candidate outputs are looked up in the reverse direction.
		// Any candidate already stored as an output for some input is rejected.
		if (!mDuplicateTargetsAllowed) {
			// determine validAssignments.
			validAssignments=new HashMap<ItemToObfuscate,Object>();

			Iterator<Object> keyIterator=workingSet.values().iterator();
			Set existing=new HashSet();
			while (keyIterator.hasNext()) {
				// Each query binds exactly filterSetSize values, and the last block is padded with
				// nulls. For example, 25 candidates with a filter size of 10 give three queries,
				// and the last has 5 nulls.
				for (int i=0; i<filterSetSize; i++) {
					Object e=keyIterator.hasNext()?keyIterator.next():null;
					jdbcItemHelper.setParameterFromClass(
							mReverseFetchValue, i+1, getReturnedClass(),
							e==null?null:e);
				}
				ResultSet rs=QueryManager
						.executeQuery(mReverseFetchValue);
				try {
					while (rs.next()) {
						existing.add(jdbcItemHelper.getObjectFromResultSet(rs,
								2, getReturnedClass()));
					}
				} finally {
					QueryManager.releaseResultSet(rs);
				}
			}
			Iterator<Map.Entry<ItemToObfuscate,Object>> iterator=workingSet.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<ItemToObfuscate,Object> e=iterator.next();
				// Fresh candidates move to validAssignments. Clashing ones stay in the working set
				// with a null value so the next round regenerates them.
				if (!existing.contains(e.getValue())) {
					validAssignments.put(e.getKey(),e.getValue());
					iterator.remove();
				} else {
					e.setValue(null);
				}
			}
		} else {
			// Attempt to insert and deal with any failures.
			validAssignments=new HashMap<ItemToObfuscate,Object>(workingSet);
		}

		// Now insert these pairs into the database. Where there is an
		// exception remove that key, value pair.
		Iterator<Map.Entry<ItemToObfuscate,Object>> iterator=validAssignments.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<ItemToObfuscate,Object> e=iterator.next();
			try {
				put(e.getKey(), e.getValue());
				// Data written so check commit flag
				// and reset.
				mInsertCnt=commitCheck(++mInsertCnt, ++mNumberOfRecords, false);

				// A zero count after commitCheck means a commit just happened.
				if (mInsertCnt==0) {
					logger.info("Obfuscator "+getID()+" commited mapping");
				}
				workingSet.remove(e.getKey());
			} catch (SQLException ex) {
				iterator.remove();
				workingSet.put(e.getKey(),null);
			}
		}
		
		/* Bring back to the caller those values that were successfully stored.
		 */
		for(Entry e:batch) {
			if (e.out()!=null) {
				continue;
			}
			Object candidate=validAssignments.get(e);
			if (candidate==null) {
				// Ignored entries keep their output as it is and are not put back.
				if (ignoreEntry(e)) {
					continue;
				}
				// An entry with no value that is not pending is put back, so a later round
				// generates one for it.
				if (!workingSet.containsKey(e)) {
					logger.warning("Unexpected point in code");
					workingSet.put(new ItemToObfuscate(e),null);
				}
				continue;
			}
			e.out(candidate);
		}

		// True only when every pending item has been stored.
		if (workingSet.size()==0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void close() throws Exception {
		if (mDBOpen) {
			storeValues();
		}
	}

	/**
	 * Releases each statement and nulls the field, so a later close does not release it twice.
	 */
	void closeDB() {
		
		mFetchValue=closeStmt(mFetchValue);
		mReverseFetchValue=closeStmt(mReverseFetchValue);
		mWriteValue=closeStmt(mWriteValue);
		mSeedInsert=closeStmt(mSeedInsert);
		mSeedFetchValue=closeStmt(mSeedFetchValue);

		if (db!=null) {
			QueryManager.releaseConnection(db);
			db=null;
		}
	}

	PreparedStatement closeStmt(PreparedStatement stmt) {
		QueryManager.releaseStatement(stmt);
		return null;
	}

	/**
	 * Only invoke commit if the database is open.
	 */
	@Override
	public final void commit() throws Exception {
		if (mDBOpen) {
			db.commit();
		}
	}

	private long commitCheck(long pInserts, long pRecords, boolean pForceCommit)
			throws SQLException {
		Date mCurrentTime=new Date();
		// No data written so leave here.
		if (pInserts<=0) {
			// A zero count means nothing is pending, so even a forced commit is skipped.
			return 0;
		}
		// Commit when forced, when the pending count reaches mBatchSize exactly, or when more than
		// 5 seconds have passed since the last commit. The time rule only applies when mBatchSize
		// is a multiple of 10, which holds for the default 3000. mPreviousCommitTimestamp must
		// already be set by loadValues or seedValues.
		if (pForceCommit
				||(pInserts==mBatchSize)
				||(mBatchSize%10==0&&(mCurrentTime.getTime()-mPreviousCommitTimestamp
						.getTime())/(1000)>5)) {
			logger.info("Obfuscator "+getID()+", committing data, records inserted = "+pRecords);

			mPreviousCommitTimestamp=mCurrentTime;
			db.commit();

			// reset as 0 indicates no data written.
			pInserts=0;
		}
		// Callers store this result as their pending count. It is 0 right after a commit, which
		// keeps the equality test against mBatchSize working.
		return pInserts;
	}

	protected boolean defaultSupportForDuplicateTargetValues() {
		return true;
	}

	protected boolean enablePersistance() {
		return true;
	}

	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
		storeValues();
	}


	/**
	 * Create a new obfuscated value for the given element.
	 * 
	 * @param element Item to generate a value for.
	 * @throws Exception
	 */
	protected abstract Object generateNextStealthedValue(ObfuscationElement element)    throws Exception ;

	/**
	 * Get the value associated with each string and build a set of values to
	 * store it with.
	 * 
	 * @param batch
	 * @return the entries that still need a value
	 * @throws Exception 
	 */
	final Map<ItemToObfuscate,Object> getValuesAndWorkingSet(ObfuscationBatch batch)
			throws Exception {
		Map<Key,Object> results=new HashMap<Key,Object>();
		
		Set<Entry> pendingKeys=new HashSet<Entry>();
		
		pendingKeys.addAll(batch.entries());
		
		/* Lookup batch in cache.
		 */
		for(Entry e:batch) {
			// A cache hit sets the output immediately and keeps the entry out of the store
			// queries.
			Object res=mLRUCache.get(e);
			if (res!=null) {
				results.put(e, res);
				e.out(res);
			}
		}
		
		/* Remove all keys which had cache values.
		 */
		pendingKeys.removeAll(results.keySet());

		Object outValue;
		Iterator<Entry> keyIterator=pendingKeys.iterator();
		while (keyIterator.hasNext()) {
			int paramPos=1;
			// Same padding rule as the reverse lookup: each block binds filterSetSize keys, plus a
			// hash for each when hash keys are used.
			for (int i=0; i<filterSetSize; i++) {
				Entry key=keyIterator.hasNext()?keyIterator
						.next():null;
				if (hasHashKey()) {
					jdbcItemHelper.setParameterFromClass(
							mFetchValueWithKey, paramPos++, String.class,
							key==null?null:key.current());
					jdbcItemHelper.setParameterFromClass(
							mFetchValueWithKey, paramPos++, String.class,
							key==null?null:key.hash());
				} else {
					jdbcItemHelper.setParameterFromClass(
							mFetchValue, paramPos++, String.class,
							key==null?null:key.current());
				}
			}
			ResultSet rs=(hasHashKey())?QueryManager
					.executeQuery(mFetchValueWithKey):QueryManager
					.executeQuery(mFetchValue);
			outValue=null;
			// Rows come back in no set order. Each row is rebuilt as a Key from its in value and
			// hash, so matching depends on Key equality, not row position.
			while (rs.next()) {
				// Columns: out value, in value, hash key.
				outValue=jdbcItemHelper.getObjectFromResultSet(rs, 1,
						getReturnedClass());
				String inValue=jdbcItemHelper.getObjectFromResultSet(
						rs, 2, String.class);
				String hashKey;
				if (hasHashKey) {
					hashKey=jdbcItemHelper.getObjectFromResultSet(rs, 3,
							String.class);
				} else {
					hashKey=null;
				}
				Key key=new Key(inValue,hashKey);
				results.put(key, outValue);
				mLRUCache.put(key, outValue);
			}
			QueryManager.releaseResultSet(rs);
		}

		/* Find those values that did not have an associated result
		 * when processing in this way only ending poitns should be output,
		 * so the top level generating class that is marked as the end point of
		 * any changes to the input string. */
		Map<ItemToObfuscate, Object>  workingSet = new HashMap<ItemToObfuscate, Object> ();
		for(Entry e:batch) {
			// Ignored entries never get a generated value.
			if (ignoreEntry(e)) {
				continue;
			}
			if (e.out()!=null) {
				continue;
			}
			Object o=results.get(e);
			if (o==null) {
				// Repeated keys in one batch produce a single working item.
				if (!workingSet.containsKey(e)) {
					workingSet.put(new ItemToObfuscate(e),null);
				}
			} else {
				e.out(o);
			}
		}
		return workingSet;
	}
	
	/**
     * Ignore specific entry in the batch for special reasons.
     * @param e
     * @return
     */
    private boolean ignoreEntry(Entry e) {
    	// With nulls kept, a null original is skipped and its output stays null.
    	if (e.original()==null&&mKeepNulls) {
    		return true;
    	}
    	if (e.original()!=null&&(e.original().toString().length()==0)&&treatBlanksAsNull)  {
			e.out(e.original());
			return true;
		}
    	return false;
    }

	/**
	 * @param type
	 * @return
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	private String getDataType(Class type, int maxLength, int scale)
			throws ParserConfigurationException, SAXException, IOException {
		// Make sure the class is set correctly before the storage type is
		// obtained.
		if (type.equals(Byte[].class)) {
			logger.warning("Byte[] type being used. default to byte[], check: "+mID);
			type=byte[].class;
		}

		// -1 means no length was configured, so the driver's maximum character length is used.
		if (type.equals(String.class)&maxLength==-1) {
			logger.warning("Defaulting max length for datatype, MAXLENGTH attribute missing from "
					+mID);
			maxLength=jdbcItemHelper.getMaxCharLength();
		} else if (type.equals(byte[].class)&maxLength==-1) {
			logger.warning("Defaulting max length for datatype, MAXLENGTH attribute missing from "
					+mID);
			maxLength=jdbcItemHelper
					.getMaxBinaryLength();
		} else if (type.equals(Long.class)) {
			// Number requires scale and precision.
			maxLength=22;
		} else {
			// Any other case, including String or byte[] with an explicit length, forces a scale
			// of 14.
			scale=14;
		}

		Iterator iterator=jdbcItemHelper.getTypeMap()
				.values().iterator();
		while (iterator.hasNext()) {
			JDBCTypeMap typeMap=(JDBCTypeMap) iterator.next();
			if (typeMap.isDefaultTypeForClass(type, maxLength)) {
				return typeMap.getDBType(maxLength, scale);
			}
		}

		logger
				.warning("Using default to for class in "+type
						+", obfuscator - "
						+mID);
		// No mapping fits the class, so the store falls back to a binary column at the driver's
		// maximum binary length.
		iterator=jdbcItemHelper.getTypeMap()
				.values().iterator();
		while (iterator.hasNext()) {
			JDBCTypeMap typeMap=(JDBCTypeMap) iterator.next();
			if (typeMap.isDefaultTypeForClass(byte[].class, maxLength)) {
				return typeMap.getDBType(
						jdbcItemHelper
								.getMaxBinaryLength(), scale);
			}
		}

		throw new RuntimeException(
				"Cannot determine data type for "+type.getCanonicalName());
	}

	public final int getGenerationRetryLimit() {
		return mGenerationRetryLimit;
	}

	/**
	 * @return the max length
	 */
	protected int getMaxLength() {
		return mMaxLength;
	}

	protected final int getNextRandom() {
		return random.nextInt();
	}

	protected final int getNextRandom(int bound) {
		return random.nextInt(bound);
	}

	/**
	 * @param batch
	 * @throws SQLException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	private void getOriginalValue(ObfuscationBatch batch) throws SQLException,
			IOException, ParserConfigurationException, SAXException {

		Iterator<Entry> keyIterator=batch.iterator();
		Map<Key,Object> results=new HashMap<Key,Object>();

		while (keyIterator.hasNext()) {
			int paramPos=1;
			for (int i=0; i<filterSetSize; i++) {
				Entry e = keyIterator.hasNext()?keyIterator.next():null;
				if (hasHashKey()) {
					jdbcItemHelper
							.setParameterFromClass(mReverseFetchValueWithKey,
									paramPos, getReturnedClass(), e==null?null:e.original());
					paramPos++;
					jdbcItemHelper.setParameterFromClass(
							mReverseFetchValueWithKey, paramPos,
							String.class, e==null?null:e.hash());
					paramPos++;
				} else {
					jdbcItemHelper
							.setParameterFromClass(mReverseFetchValue,
									paramPos, getReturnedClass(), e==null?null:e.original());
					paramPos++;
				}
			}
			ResultSet rs=hasHashKey
					?QueryManager
							.executeQuery(mReverseFetchValueWithKey)
					:QueryManager.executeQuery(mReverseFetchValue);
			Object outValue=null;
			while (rs.next()) {
				// Columns: out value, in value, hash key.
				outValue=jdbcItemHelper.getObjectFromResultSet(rs, 1,
						getReturnedClass());
				String inValue=jdbcItemHelper.getObjectFromResultSet(
						rs, 2, String.class);
				String hashKey;
				if (hasHashKey) {
					hashKey=jdbcItemHelper.getObjectFromResultSet(rs, 3,
							String.class);
				} else {
					hashKey=null;
				}
				
				Key key=new Key(inValue,hashKey);
				results.put(key, outValue);
			}
			QueryManager.releaseResultSet(rs);
		}

		// Ensure all non null values are output correctly
		for(Entry e:batch) {
			// only ending points are set
			if (isEndPoint()) {
				e.out(results
						.get(new Key(e.original(),e.hash())));
			} else {
				e.current(results
						.get(new Key(e.original(),e.hash())));				
			}
		}
	}

	// Only one table for linking string values to substitute values.
	private String getStorageID() {
		// The suffix keeps separate tables per duplicate setting. For example, ID "names" maps to
		// "names_U" when duplicates are disallowed, so changing the flag starts a fresh store.
		return mID+(mDuplicateTargetsAllowed?"_D":"_U");
	}

	
	@Override
	public final void getValueByHashKey(ObfuscationBatch pBatch) throws Exception  {
		// Without persistence, values are generated directly, with no store lookup and no
		// duplicate check.
		if (!enablePersistance) {
			obfuscateWithoutPersistance(pBatch);
		}else if (mReverse) {
			// Reverse mode only reads stored originals back and never generates values.
			if (!mDBOpen) {
				loadValues();
			}
			getOriginalValue(pBatch);
		} else {
			// The store is reopened lazily after close or storeValues released it.
			if (!mDBOpen) {
				loadValues();
			}

			/* Find those values that did not have an associated result
			 * when processing in this way only ending poitns should be output,
			 * so the top level generating class that is marked as the end point of
			 * any changes to the input string. */
			Map<ItemToObfuscate, Object>  workingSet=getValuesAndWorkingSet(pBatch);

			int resRetries=0;

			boolean pendingValues = false;

			// Each round generates values only for items still in the working set. Stored items
			// have already been removed by allAssignmentsValid.
			do {
				for (Map.Entry<ItemToObfuscate,Object> e:workingSet
						.entrySet()) {
					e.setValue(generateNextStealthedValue(e.getKey()));
				}
				
				if (!allAssignmentsValid(pBatch, workingSet)) {
					pendingValues =true;
					resRetries++ ;
					if ((resRetries % 20000)==0) {
						logger.info("Duplicate retries: "
								+resRetries);
					}
					// Retries count whole rounds, not single values. With the default limit of
					// 100, the 20000-round log above only appears if the limit is raised.
					if (resRetries>mGenerationRetryLimit) {
						throw new Exception(
								"Maximum value generation attempts, duplicate values kept occuring or cache exception occured");
					}
				} else {
					pendingValues = false;
				}
			} while (pendingValues);
		}
	}

	/**
	 * @return whether a hash key is required
	 */
	@Override
	public boolean hasHashKey() {
		return hasHashKey;
	}

	/**
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	private void initDB() throws ClassNotFoundException, SQLException,
			ParserConfigurationException, SAXException, IOException {
		// Initialize db connection if needed
		if (db==null) {
			driverClass=Class.forName(mDriver);
			db=DriverManager.getConnection(mURL, mUser, mPassword);
			db.setAutoCommit(false);

			jdbcItemHelper=new JDBCHelper(driverClass,db);
		}
	}

	/**
	 * @throws SQLException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	private boolean loadSeeds() throws Exception {
		if (mDriver==null) {
			throw new Exception(
					"Cannot load seeds from db, as no database connection is specified");
		}

		PreparedStatement stmt=null;
		boolean tableFound=false;

		try {
			initDB();

			if (resetValues) {
				stmt=QueryManager.prepareStatement(db,
						jdbcItemHelper.getDatabaseId(), StealthQueryTypes.deleteSeeds);
				jdbcItemHelper.setParameterFromClass(stmt, 1,
						String.class, getStorageID());
				stmt.executeUpdate();
				commit();
				QueryManager.releaseStatement(stmt);
			}

			mSeedValues=new ArrayList();
			mDuplicateSeedProtector=new HashSet();

			// Find the stored seed values.
			try {
				stmt=QueryManager.prepareStatement(db,
						jdbcItemHelper.getDatabaseId(),
						StealthQueryTypes.getSeedValues);
				jdbcItemHelper.setParameterFromClass(stmt, 1,
						String.class, getStorageID());
				ResultSet rs=QueryManager.executeQuery(stmt);
				tableFound=true;

				Object value;
				byte[] tmp;
				// At most 100 distinct seeds are kept in memory, even when the store holds more.
				while (rs.next()&&mSeedValues.size()<100) {
					tmp=rs.getBytes(1);

					// Convert value back to value type.
					if (tmp.length==0) {
						value=null;
					} else {
						value=AutoClassCaster.deserialize(tmp, 0,
								tmp.length);
					}

					if (!mDuplicateSeedProtector.contains(value)) {
						mDuplicateSeedProtector.add(value);
						mSeedValues.add(value);
					}
				}
				QueryManager.releaseResultSet(rs);
			} catch (SQLException e) {
				tableFound=false;
			}

			return tableFound;

		} catch (Exception e) {
			closeDB();
			// Send exception back up the chain for handling.
			throw e;
		} finally {
			if (stmt!=null) {
				QueryManager.releaseStatement(stmt);
			}
		}
	}

	/**
	 * @throws Exception
	 */
	protected final void loadValues() throws Exception {
		Statement stmt=null;
		try {
			// Initialize db connection if needed
			initDB();

			stmt=db.createStatement();

			boolean tableFound=false;

			// The count query also tests for the table. An SQLException is taken to mean the table
			// does not exist.
			int cnt=0;
			try {
				ResultSet rs=QueryManager.executeQuery(stmt,
						jdbcItemHelper.getDatabaseId(),
						StealthQueryTypes.countSeedValues,
						new String[][] { { "NAME", getStorageID() } });
				while (rs.next()) {
					tableFound=true;
					cnt=rs.getInt(1);
					if (!resetValues) {
						logger.info("Obfuscation store "
								+mID+" contains "+cnt+" values.");
					}
				}
				QueryManager.releaseResultSet(rs);
			} catch (SQLException e) {
				tableFound=false;
			}

			// On reset an existing table is dropped and then recreated empty below.
			if (tableFound&&resetValues) {
				logger.info("Clearing obfuscation store "+mID+", "
						+cnt+" values will be lost.");
				QueryManager.executeUpdate(stmt, jdbcItemHelper
						.getDatabaseId(),
						StealthQueryTypes.dropObfuscationTable,
						new String[][] { { "NAME", getStorageID() } });
				tableFound=false;
			}

			if (!tableFound) {
				String dTypeForVal=getDataType(getReturnedClass(),
						mMaxLength, mScale);
				String dTypeInVal=getDataType(String.class,
						mMaxCipherLength, 0);

				QueryManager
						.executeUpdate(stmt, jdbcItemHelper.getDatabaseId(),
								StealthQueryTypes.createObfuscationTable, new String[][] {
										{ "INTYPE", dTypeInVal },
										{ "OUTTYPE", dTypeForVal },
										{ "NAME", getStorageID() } });

				QueryManager.executeUpdate(stmt, jdbcItemHelper
						.getDatabaseId(),
						StealthQueryTypes.createObfuscationTableIdx,
						new String[][] { { "NAME", getStorageID() } });
				QueryManager.executeUpdate(
						stmt,
						jdbcItemHelper.getDatabaseId(),
						StealthQueryTypes.createObfuscationTableRvrIdx,
						new String[][] { { "NAME", getStorageID() },
								{ "UNIQUE",
										supportsDuplicateTargetValues()
												?""
												:" unique " } });
			}

			// Block statements are prepared with filterSetSize placeholders. The lookup loops must
			// bind exactly that many values.
			mFetchValue=QueryManager.prepareStatement(db,
					jdbcItemHelper.getDatabaseId(),
					StealthQueryTypes.fetchValue,
					new String[][] { { "NAME", getStorageID() } },
					filterSetSize);
			mReverseFetchValue=QueryManager
					.prepareStatement(db,
							jdbcItemHelper.getDatabaseId(),
							StealthQueryTypes.reverseValue,
							new String[][] { { "NAME", getStorageID() } },
							filterSetSize);
			mWriteValue=QueryManager.prepareStatement(db,
					jdbcItemHelper.getDatabaseId(),
					StealthQueryTypes.writeValue,
					new String[][] { { "NAME", getStorageID() } });

			mFetchValueWithKey=QueryManager.prepareStatement(db,
					jdbcItemHelper.getDatabaseId(),
					StealthQueryTypes.fetchValueWithKey,
					new String[][] { { "NAME", getStorageID() } },
					filterSetSize);
			mReverseFetchValueWithKey=QueryManager
					.prepareStatement(
							db,
							jdbcItemHelper.getDatabaseId(),
							StealthQueryTypes.reverseValueWithKey,
							new String[][] { { "NAME", getStorageID() } },
							filterSetSize);
			mWriteValueWithKey=QueryManager.prepareStatement(
					db,
					jdbcItemHelper.getDatabaseId(),
					StealthQueryTypes.writeValueWithKey,
					new String[][] { { "NAME", getStorageID() } });

			mDBOpen=true;
			
			// Starts the clock for the time-based commit rule in commitCheck.
			mPreviousCommitTimestamp=new Date();
		} catch (Exception e) {
			closeDB();
			// Send exception back up the chain for handling.
			throw e;
		} finally {
			if (stmt!=null) {
				QueryManager.releaseStatement(stmt);
			}
		}
	}

	/**
	 * @param pBatch
	 */
	private void obfuscateWithoutPersistance(ObfuscationBatch pBatch) throws Exception  {
		if (!mReverse) {
			for (Entry e:pBatch) {
				e.out(generateNextStealthedValue(e));
			}
		}
	}

	public abstract boolean postFormatSupported();

	/** Generates the stealthed value of one value with its hash key. */
	protected final Object generateNextStealthedValue(Object pValue, Object pHashKey) throws Exception {
		ObfuscationBatch batch = newBatch();
		batch.add(0, pValue, pHashKey == null ? null : pHashKey.toString());
		return generateNextStealthedValue(batch.entries().get(0));
	}
	
	protected void prepSingleValue(Entry entry) throws Exception  {
		// Overridden if pre-formatting is supported.
	}

	public final void prepValue(ObfuscationBatch batch)
			throws Exception {
		prepValue(batch, batch.outClass());
	}

	public final void prepValue(ObfuscationBatch pString, Class outClass)
			throws Exception {
			for (Entry e : pString) {
				prepSingleValue(e);
			}
		}

	/**
	 * With a hash key, parameters bind as hash, in, out; without one, as in, out. The cache is
	 * updated after the insert runs.
	 */
	final int put(Key key, Object pOutVal)
			throws Exception {
		
		if (hasHashKey()) {
			jdbcItemHelper.setParameterFromClass(
					mWriteValueWithKey, 1, String.class,
					key.hash());
			jdbcItemHelper.setParameterFromClass(
					mWriteValueWithKey, 2, String.class, key.in());
			jdbcItemHelper.setParameterFromClass(
					mWriteValueWithKey, 3, getReturnedClass(), pOutVal);
			int res=mWriteValueWithKey.executeUpdate();
			mLRUCache.put(key,pOutVal);
			return res;
		} else {
			jdbcItemHelper.setParameterFromClass(
					mWriteValue, 1, String.class, key.in());
			jdbcItemHelper.setParameterFromClass(
					mWriteValue, 2, getReturnedClass(), pOutVal);
			int res=mWriteValue.executeUpdate();
			mLRUCache.put(key,pOutVal);
			return res;
		}
		
	}

	public void reset() throws Exception {
		// The connection is released only if it still responds.
		if (db!=null&&ResourcePool.testConnection(db)) {
			QueryManager.releaseConnection(db);
		}
		File dbFile=new File(ResourcePool.getTempFilename(getStorageID(),
				"KOSP", "restart"));
		if (dbFile.exists()) {
			dbFile.delete();
		}

		resetValues=true;
	}

	/**
	 * Load seeds from the given seed data file.
	 * 
	 * @throws Exception
	 */
	protected final void seedValues(String pFilename) throws Exception {
		try {
			logger.info("Loading seeds "+getID());
		// Without persistence, seeds come only from the file, capped at 100 distinct values.
		if (!enablePersistance) {
			mSeedValues=new ArrayList();
			mDuplicateSeedProtector=new HashSet();

			// Open the seed file
			FileInputStream fstream;
			try {
				fstream=new FileInputStream(pFilename);
			} catch (FileNotFoundException e) {
				throw new Exception(
						"Seed file not found - "+pFilename, e);
			}

			// Read the file line by line
			BufferedReader myInput=new BufferedReader(
					new InputStreamReader(fstream));
			String thisLine;
			try {
				while ((thisLine=myInput.readLine())!=null) {
					Object tmp=AutoClassCaster.toObject(
							thisLine, getReturnedClass(), null);
					if ((mSeedValues.size()<100)
							&&!mDuplicateSeedProtector.contains(tmp)) {
						mSeedValues.add(tmp);
						mDuplicateSeedProtector.add(tmp);
					}
				}
			} finally {
				myInput.close();
			}

			// Shuffling means the hash-based slot in swapSeed does not follow the file order.
			Collections.shuffle(mSeedValues);
			
			return;
		}

		Statement stmt=null;

		try {
			if (db==null) {
				try {
					Class.forName(mDriver);
					db=DriverManager.getConnection(mURL, mUser,
							mPassword);
					db.setAutoCommit(false);
				} catch (Exception e) {
					throw new KOSPException(
							"Could not instantiate JDBC connection, see cause exception",
							e);
				}
			}

			stmt=db.createStatement();

			boolean tableFound=loadSeeds();

			if (!tableFound) {
				String dTypeInVal=getDataType(String.class, 255, 0);
				String dTypeForVal=getDataType(SEED_STORAGE_TYPE, -1, -1);
				// No information found so store table
				// config parameter set.
				QueryManager.executeUpdate(stmt, jdbcItemHelper.getDatabaseId(),
						StealthQueryTypes.createSeedTable, new String[][] {
								{ "INTYPE", dTypeInVal },
								{ "OUTTYPE", dTypeForVal } });

				QueryManager.executeUpdate(stmt, jdbcItemHelper.getDatabaseId(),
						StealthQueryTypes.createSeedIndex);
				db.commit();
			} 
			
			// Always load this statement
			mSeedInsert=QueryManager
					.prepareStatement(db, jdbcItemHelper.getDatabaseId(),
							StealthQueryTypes.writeSeed);
			mSeedFetchValue=QueryManager.prepareStatement(db,
					jdbcItemHelper.getDatabaseId(),
					StealthQueryTypes.fetchSeedValue);
			
			// The file is read only when the store gave fewer than 10 seeds. Every line is written
			// to the store, even past the 100 kept in memory.
			if (mSeedValues.size()<10) {
				// Open the seed file
				FileInputStream fstream;
				try {
					fstream=new FileInputStream(pFilename);
				} catch (FileNotFoundException e) {
					throw new Exception(
							"Seed file not found - "+pFilename, e);
				}

				// Read the file line by line
				BufferedReader myInput=new BufferedReader(
						new InputStreamReader(fstream));
				String thisLine;
				Object value;
				try {
					while ((thisLine=myInput.readLine())!=null) {
						// Read each line into an appropriate object based on the
						// value class.
						value=AutoClassCaster.toObject(thisLine,
								getReturnedClass(), null);
						addSeedValue(value);

						if ((mSeedValues.size()<100)
								&&!mDuplicateSeedProtector.contains(value)) {
							mSeedValues.add(value);
							mDuplicateSeedProtector.add(value);
						}
					}
				} finally {
					myInput.close();
				}
				// Forced commit so every seed read from the file is persisted before use.
				mSeedInsertCnt=commitCheck(mSeedInsertCnt,
						mSeedNumberOfRecords, true);
				
			}

			// swapSeed needs at least 10 distinct seeds to choose from.
			if (mSeedValues.size()<10) {
				throw new Exception(
						"Number of seed values is less than minimum of 10, "
								+pFilename);
			}
			
			mPreviousCommitTimestamp=new Date();
		} catch (Exception e) {
			closeDB();
			// Send exception back up the chain for handling.
			throw e;
		} finally {
			if (stmt!=null) {
				QueryManager.releaseStatement(stmt);
			}
		}
		} finally {
			logger.info("Loaded seeds "+getID());			
		}
	}

	/**
	 * The maximum number of duplicated values found before processing is
	 * suspended. This is to prevent errors where too many duplicates are
	 * generated and the program cannot progress.
	 * 
	 * @param pLimit
	 */
	public final void setGenerationRetryLimit(int pLimit) {
		mGenerationRetryLimit=pLimit;
	}

	/**
	 * Used to commit any dirty data to the datasource.
	 * 
	 * @throws Exception
	 */
	protected final void storeValues() throws Exception {
		// Release the db and any db prospective resources.
		if (db!=null) {
			// Forces a commit of any pending mapping inserts before the statements and connection
			// are released.
			mInsertCnt=commitCheck(mInsertCnt, mNumberOfRecords, true);
			QueryManager.releaseStatement(mReverseFetchValue);
			QueryManager.releaseStatement(mFetchValue);
			QueryManager.releaseStatement(mWriteValue);
			QueryManager.releaseConnection(db);

			mDBOpen=false;
			db=null;
		}
	}

	/**
	 * @return the mDuplicateTargetsAllowed
	 */
	protected final boolean supportsDuplicateTargetValues() {
		return mDuplicateTargetsAllowed;
	}

	/**
	 * Swap seed for output. Returns a seed value that differs from the input
	 * and adds the input to the seed store.
	 * 
	 * @param pHashKey
	 * @param pIn
	 * @return
	 * @throws Exception
	 */
	public final Object swapSeed(Object pHashKey, Object pIn) throws Exception {
		int hash;
		int offSet=0;
		Object val;
		if (pHashKey==null) {
			// With no hash key the input's own hash is used, so pIn must not be null here.
			hash=pIn.hashCode();
		} else {
			hash=pHashKey.hashCode();
			// Folding in the input's hash spreads equal keys with different inputs over different
			// seeds.
			if (mMergeHash) {
				hash^=pIn.hashCode();
			}
		}

		/*
		 * Pick a seed position from the hash. Note that if the hashing
		 * algorithm is duplicated some clustering may occur and cause poor
		 * distribution of data.
		 */

		int pos;
		while (true) {
			// The hash plus the offset picks a seed slot. The remainder is taken before the
			// absolute value, so it always falls in range. For example, hash -7 with offset 0 and
			// 5 seeds gives -7 % 5 = -2, so slot 2.
			pos=Math.abs((hash+offSet)%mSeedValues.size());
			// Avoid reusing the previous position for a different hash.
			if ((previousHash!=hash)&&(pos==previousPos)) {
				offSet++;
				continue;
			}

			val=mSeedValues.get(pos);

			// Convert NULL to null.
			if (NULL.equals(val)) {
				val=null;
			}
			
			// Ensure that the new value is NOT the current value.
			if ((val==null)&&(pIn==null)) {
			} else if (val!=null&&val.equals(pIn)) {
			} else {
				break;
			}			

			offSet++;

			// After more than 25 steps and at least one full pass over the list, the in-memory
			// seeds are reloaded from the store. loadSeeds rebuilds both the list and the
			// duplicate set, keeping up to 100 stored seeds.
			if ((offSet>25)&&(offSet>=mSeedValues.size())) {
				// Check if the seed table has more values
				// other than that loaded.
				loadSeeds();
			}
		}

		// Add input value to seed store provided it is not already present and
		// if it is not the one removed.
		if (!mDuplicateSeedProtector.contains(pIn)) {
			if (mSeedValues.size()<100) {
				mSeedValues.add(pIn);
			} else {
					// Once the list holds 100 seeds, the input takes the chosen slot. The value it
					// displaces leaves the duplicate set, so the list and the set hold the same
					// values.
					mDuplicateSeedProtector.remove(mSeedValues.set(pos, pIn));
			}
			mDuplicateSeedProtector.add(pIn);
		}

		// Recorded so the next call with a different hash steps past this slot.
		previousPos=pos;
		previousHash=hash;

		return val;
	}
}
