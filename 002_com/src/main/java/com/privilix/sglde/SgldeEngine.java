package com.privilix.sglde;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sglde library interface
 */
abstract public class SgldeEngine {

	private static Logger logger = LoggerFactory.getLogger(SgldeEngine.class);
	/**
	 * Only a successful load is cached. While both loaders return null, every call tries both
	 * again.
	 */
	private static SgldeEngine instance;
	/**
	 * Shared by both subclasses and set by whichever load succeeds.
	 */
	protected static String libraryPath;

	abstract public String decrypt(String t, int l, int c);

	/**
	 * Returns true if a valid license exists, otherwise false
	 * 
	 * @return boolean
	 */
	abstract public boolean isLicenseValid();

	abstract public String getUserStatus(String t);

	abstract public int getDaysRemaining(String t);

	abstract public int getSeatCount(String t);

	abstract public String getHash(String t);

	abstract public long getCurrentDate();

	abstract public String encrypt(String t, int l, int c);

	abstract public String getChecksum();

	abstract public String getSecretKey();

	abstract public long getDueDate(String t);

	abstract public int getExpiryDays(String t);

	/**
	 * Returns the shared SgldeEngine instance, trying the JNI library first and
	 * then the command line tool.
	 * 
	 * @return SgldeEngine instance, or null if none could be loaded
	 */
	public static SgldeEngine getInstance() {

		if (instance == null) {

			logger.debug("Try sglde JNI");
			// The JNI library is tried only on a 32-bit JVM and the tool only on a 64-bit JVM, so
			// at most one of them can load.
			instance = new SgldeWin32().load();

			if (instance == null) {
				logger.debug("Try sglde command line");
				instance = new SgldeCommandLine().load();
			}

		}

		return instance;
	}

	/**
	 * Locates the library or tool used by this engine.
	 * 
	 * @return this instance if loaded, otherwise null
	 */
	abstract protected SgldeEngine load();

	abstract int checkSignature(String t);

	abstract int checkHeader(String t);

	/**
	 * Returns true if the header check or the signature check succeeds.
	 * 
	 * @param t
	 * @return boolean
	 */
	public final boolean hasFeature(String t) {

		// The signature check runs only when the header check returns zero or less.
		if (checkHeader(t) > 0)
			return true;
		if (checkSignature(t) > 0)
			return true;
		return false;
	}

	/**
	 * Returns true if a SGLDE engine could be loaded.
	 * 
	 * @return boolean
	 */
	public final static boolean isAvailable() {

		// The first call triggers loading of the engine.
		if (getInstance() != null)
			return true;
		return false;
	}

}
