package com.lorlelin.raxa.common.util;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * Wraps a HashUtils store opened for one ID and XML config. Lock holders are tracked, the store is
 * committed and closed when the last lock is released, and it is reopened on the next getLock.
 */
public class PooledHashUtil {

    private static final Logger logger = LoggingService.getLogger(PooledHashUtil.class);
	/** allow 60 seconds between successive calls */
    private static long TIMEOUT = 60*1000;
    private HashUtils mHashUtil;
    private boolean mInUse = false;
    /** indicates will this encryption pool allow more than 1 connection */
    boolean mAllowReuse = true;
    /** for housekeeping, count the number of users of this session */
    private int mUsed = 0;
    /** tracks the last activity of this pooled item */
    private Date mLastActivity = null;
   	/**
   	 * Owners are held weakly, so an owner collected without releasing its lock does not keep the
   	 * store open. Such entries are pruned, with a warning, on the next getLock or releaseLock.
   	 */
   	private List<WeakReference<LockOwner>> locks = new ArrayList<WeakReference<LockOwner>>();
   	private Element mXMLConfig;
   	private String mID;

   	public HashUtils getHashUtil() {
        return mHashUtil;
    }

    public PooledHashUtil(String pID, Element pXMLConfig, boolean pAllowReuse) throws Exception{
    	mAllowReuse = pAllowReuse;
    	logger.fine("Opening obfuscation store " + pID + '.');
        mHashUtil = new HashUtils(pID, pXMLConfig);
        mXMLConfig = pXMLConfig;
        mID = pID;
    }

    public String getID() {
    	return mID;
    }

	/**
	 * Returns true and closes the store when no activity is recorded, or when the last activity is
	 * more than TIMEOUT ms before pCurrentDate. For example, 61 s idle gives true and exactly 60 s
	 * gives false.
	 */
	public boolean timeout(Date pCurrentDate) throws Exception {
		if (mLastActivity == null || pCurrentDate.getTime() - mLastActivity.getTime() > TIMEOUT ) {
			if (mHashUtil != null) {
				mHashUtil.close();
				mHashUtil = null;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Always false when this pool was built without reuse or the caller disallows reuse. Otherwise
	 * the IDs must match exactly.
	 */
	public boolean match(String pID, boolean pAllowReuse) throws Exception {
		// if we disable reuse don't
		if (!mAllowReuse || !pAllowReuse) {
			return false;
		}
		if (this.getID().equals(pID)) {
			// default to this
			return true;
		} else {
			// in theory if we create it as a hash util we could make
			// this faster by performing a hash of the text and
			// comparing it to the hashed ID
			// but it doesn't add anything to the security profile of the method
			// so this method will be slower
			return false;
		}
	}

	// used for creating hashes of String IDs where required
	// you should never create a hash of an ID
	// if there is an advantage to somehow hide the ID from the string
	public static String hash(String pString) throws Exception {
		// The digest bytes are decoded with the platform charset rather than hex-encoded, so the
		// resulting string depends on that charset.
		MessageDigest md = MessageDigest.getInstance("SHA");
		md.update(pString.getBytes());
		return new String(md.digest());

	}

	/** releases the lock on the database, so it follows that you
	 * should have a lock or write the data management routines
	 * in such a way so that having no locks is OK
	 * @throws Exception
	 */
	public boolean releaseLock(LockOwner consumer) throws Exception {
    	// Iterate over a copy so that removing from locks inside the loop cannot throw
    	// ConcurrentModificationException. Every entry equal to consumer is removed.
    	for (WeakReference<LockOwner> lock:new CopyOnWriteArrayList<WeakReference<LockOwner>>(locks) ) {
    		LockOwner o = lock.get();
    		if (o == null) {
    			logger.warning("Lock was not released for obfuscator, lock will be released");
    			locks.remove(lock);
    		} else if (o.equals(consumer)) {
    			locks.remove(lock);
    		}
    	}

    	mLastActivity = new Date();
    	// Returns true only when this release closed the store.
    	if (locks.size() == 0 && mHashUtil != null) {
    		logger.fine("Closing obfuscation store " + mID + '.');
    		mHashUtil.commit();
    		mHashUtil.close();
    		mHashUtil = null;
    		return true;
    	} else {
    		return false;
    	}
	}

	/** makes sure we have a lock on the object, reopening the store if needed
	 * we don't explicitly mutex the lock set to avoid the over head
	 * @throws Exception
	 */
	public void getLock(LockOwner consumer) throws Exception {

		// Reopens from the saved ID and config after an earlier release closed the store.
		if (mHashUtil == null) {
    		logger.fine("Opening obfuscation store " + mID + '.');
			mHashUtil = new HashUtils(mID, mXMLConfig);
		}
    	for (WeakReference<LockOwner> lock:new CopyOnWriteArrayList<WeakReference<LockOwner>>(locks) ) {
    		if (lock.get() == null) {
    			logger.warning("Lock was not released for obfuscator, lock will be released");
    			locks.remove(lock);
    		}
    	}
		// The same owner may be added more than once; a single releaseLock removes all of its
		// entries.
		locks.add(new WeakReference<LockOwner>(consumer));
		mLastActivity = new Date();
	}

}
