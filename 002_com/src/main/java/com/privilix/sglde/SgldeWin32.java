/*
 * Implements the engine over a native library: load finds the DLL and loads it, but only on a
 * 32-bit JVM, and each public method then forwards directly to a static native function with a
 * similar name. The only conversion is in isLicenseValid, which turns the int from ivl into a
 * boolean. The natives can only run after System.load has succeeded, which is why getInstance
 * calls load before the engine is used.
 */
package com.privilix.sglde;

import java.io.File;
import java.io.IOException;

/**
 * Sglde win32 library interface
 */
final public class SgldeWin32 extends SgldeEngine {

	@Override
	final public String decrypt(String textCipher, int key1, int key2) {
		// The text is passed to the native function unchanged; a null or empty value is not
		// checked here, unlike in the command line engine.
		return SgldeWin32.yta(textCipher, 14131919, 42876183);
	}

	@Override
	final public boolean isLicenseValid() {
		// Returns true only for exactly 1; 0, a negative value or any other number gives false.
		if (SgldeWin32.ivl() == 1)
			return true;
		return false;
	}

	@Override
	final public String getUserStatus(String textCipher) {
		return gsu(textCipher);
	}

	@Override
	final public int getDaysRemaining(String textCipher) {
		return SgldeWin32.dty(textCipher);
	}

	@Override
	final public int getSeatCount(String textCipher) {
		return SgldeWin32.dsc(textCipher);
	}

	@Override
	final public String getHash(String textCipher) {
		return SgldeWin32.dha(textCipher);
	}

	@Override
	final public long getCurrentDate() {
		// The long returned by the native function is passed through unchanged.
		return SgldeWin32.cdt();
	}

	@Override
	final public String encrypt(String textCipher, int key1, int key2) {
		return SgldeWin32.aty(textCipher, 14131919, 42876183);
	}

	@Override
	final public String getChecksum() {
		return SgldeWin32.chk();
	}

	@Override
	final public String getSecretKey() {
		return SgldeWin32.csk();
	}

	@Override
	final public long getDueDate(String textCipher) {
		return SgldeWin32.dda(textCipher);
	}

	@Override
	final public int getExpiryDays(String textCipher) {
		return SgldeWin32.dex(textCipher);
	}

	@Override
	final int checkSignature(String textCipher) {
		return SgldeWin32.chs(textCipher);
	}

	@Override
	final int checkHeader(String textcipher) {
		return SgldeWin32.chh(textcipher);
	}
	
	/**
	 * Loads the 32 bits JNI library.
	 * 
	 * @return SgldeWin32 instance if successful, otherwise null
	 */
	@Override
	final protected SgldeEngine load() {

		// Searched only on a 32-bit JVM, in this order: sglde.dll in the current directory, the
		// build tree four levels up, and the installed application folder under LOCALAPPDATA. On
		// other JVMs jniLibFile stays null and load returns null.
		File jniLibFile = null;
		if ("32".equals(System.getProperty("sun.arch.data.model"))) {

			// Library in the current directory
			jniLibFile = new File("sglde.dll");

			if (!jniLibFile.exists()) {
				// Build output tree
				try {
					jniLibFile = new File(
							"..\\..\\..\\..\\sglm\\Release\\sglde-Win32.dll").getCanonicalFile();
				} catch (IOException e) {
				}
			}

			if (!jniLibFile.exists()) {
				// Installed application
				try {
					// If LOCALAPPDATA is not set, the concatenated path begins with "null", does
					// not exist, and load returns null.
					jniLibFile = new File(System.getenv("LOCALAPPDATA")
							+ "\\REQCHECKER-Application\\jre\\bin\\sglde.dll")
							.getCanonicalFile();
				} catch (IOException e) {
				}
			}

		}

		if (jniLibFile != null && jniLibFile.exists()) {
			libraryPath = jniLibFile.getPath();
			// The path is stored in the shared libraryPath before loading; errors thrown by
			// System.load are not caught here and reach the caller of getInstance.
			System.load(libraryPath);
			return this;
		} else
			return null;
	}

	// Native functions of the sglde library

	native private static String aty(String t, int l, int c);

	/**
	 * Each native function is bound through JNI to the library loaded in load; calling one before
	 * that throws UnsatisfiedLinkError.
	 */
	native private static String yta(String t, int l, int c);

	native private static String chk();

	native private static int chs(String textKeyCipher);

	native private static int chh(String textKeyCipher);

	native private static long cdt();

	native private static int dex(String textKeyCipher);

	native private static int dty(String textKeyCipher);

	native private static long dda(String secretKey);

	native private static String dha(String encodedtext);

	native private static int dsc(String textKeyCipher);

	native private static int ivl();

	native private static String gsu(String secretKey);

	native private static String csk();

}
