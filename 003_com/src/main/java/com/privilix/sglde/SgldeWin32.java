package com.privilix.sglde;

import com.lanreren.util.helpers.AppPathHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;

/**
 * Provides a native library implementation for the SGLDE library.
 */
public final class SgldeWin32 extends MachineIdentity {

    /**
     * A native implementation of {@link #encryptText(String, int, int)} for SGLDE library.
     * @param plainText The plain text to be encrypted.
     * @param serial1 A serial one.
     * @param serial2 A serial two.
     * @return The encrypted result as a string.
     */
    private static native String yta(String plainText, int serial1, int serial2);

    /**
     * A native implementation of {@link #isValid()} for SGLDE library.
     * @return {@code 1} if valid; any other value otherwise.
     */
    private static native int ivl();

    /**
     * A native implementation of a method which retrieves the current machine
     * unique identifier.
     * @return A machine unique identifier.
     */
    private static native String gsu(String secret);

    /**
     * A native implementation of a method which retrieves the number of remaining
     * days to the subscription expiration. With a negative value representing
     * the number of days past the expiration.
     * @return A number of remaining days.
     */
    private static native int dty(String str);

    /**
     * A native implementation of a method which retrieves the number of days
     * since the creation.
     * @return A number of days since creation.
     */
    private static native int dsc(String str);

    /**
     * A native implementation of a method which retrieves a hash value.
     * @return A hash value.
     */
    private static native String dha(String str);

    /**
     * A native implementation of a method which retrieves the current system
     * date/time.
     * @return A date/time value.
     */
    private static native long cdt();

    /**
     * A native implementation of decrypt text for SGLDE library.
     * @param cipherText The cipher text to be decrypted.
     * @param serial1 A serial one.
     * @param serial2 A serial two.
     * @return The decrypted result as a string.
     */
    private static native String aty(String cipherText, int serial1, int serial2);

    /**
     * A native implementation of finding and returning the challenge for SGLDE library.
     * @return The challenge.
     */
    private static native String chk();

    /**
     * A native implementation of finding and returning the secret key for SGLDE library.
     * @return The secret key.
     */
    private static native String csk();

    /**
     * A native implementation of finding and returning the expiry date for SGLDE library.
     * @return The expiry date.
     */
    private static native long dda(String tmp);

    /**
     * A native implementation of finding and returning the number of remaining
     * days for SGLDE library.
     * @return The number of remaining days.
     */
    private static native int dex(String tmp);

    /**
     * A native implementation of checking the status for SGLDE library.
     * @return The status.
     */
    private static native int chs(String dummy);

    /**
     * A native implementation of checking the hash for SGLDE library.
     * @return The check result.
     */
    private static native int chh(String dummy);

    /**
     * Encrypt the specified plain text.
     *
     * @param text The plain text to be encrypted.
     * @param serial1 A serial one.
     * @param serial2 A serial two.
     * @return The encrypted result as a string.
     */
    @Override
    public final String encryptText(String text, int serial1, int serial2) {
        // These are the same fixed numbers as SgldeProcessBackend uses, so keep both in step.
        // Unlike that backend, null or empty text reaches the native code unchecked.
        return yta(text, 14131919, 42876183);
    }

    /**
     * Checks the validity.
     *
     * @return {@code true} if valid; {@code false} otherwise.
     */
    @Override
    public final boolean isValid() {
        // Only a native result of exactly 1 means valid.
        return ivl() == 1 ? true : false;
    }

    /**
     * Retrieves the current machine unique identifier.
     *
     * @return A machine unique identifier.
     */
    @Override
    public final String getSerial(String secret) {
        return gsu(secret);
    }

    /**
     * Retrieves the number of remaining days to the subscription expiration.
     * With a negative value representing the number of days past the
     * expiration.
     *
     * @return The number of remaining days to subscription expiration.
     */
    @Override
    public final int getDaysToExpiry(String str) {
        // Native results are returned unchanged; there is no mapping of failures to 0 as in
        // SgldeProcessBackend.
        return dty(str);
    }

    /**
     * Retrieves the number of days since the creation.
     *
     * @return The number of days since creation.
     */
    @Override
    public final int getDaysSinceCreation(String str) {
        return dsc(str);
    }

    /**
     * Retrieves a hash value.
     * 
     * @param checkSum The value to hash.
     * @return A hash value.
     */
    @Override
    public final String getHash(String checkSum) {
        return dha(checkSum);
    }

    /**
     * Retrieves the current system date/time.
     *
     * @return A date/time value.
     */
    @Override
    public final long getCurrentTime() {
        return cdt();
    }

    /**
     * Decrypt the specified cipher text.
     *
     * @param text The cipher text to be decrypted.
     * @param serial1 A serial one.
     * @param serial2 A serial two.
     * @return The decrypted result as a string.
     */
    @Override
    public final String decryptText(String text, int serial1, int serial2) {
        // There is no empty-text or 7-bit ASCII check here, unlike
        // SgldeProcessBackend.decryptText.
        return aty(text, 14131919, 42876183);
    }

    /**
     * Retrieves the challenge.
     *
     * @return The challenge
     */
    @Override
    public final String getChallenge() {
        return chk();
    }

    /**
     * Retrieves the secret key.
     *
     * @return The secret key.
     */
    @Override
    public final String getSecretKey() {
        return csk();
    }

    /**
     * Retrieves the expiry date.
     *
     * @param str A string.
     * @return The expiry date.
     */
    @Override
    public final long getExpiryDate(String str) {
        return dda(str);
    }

    /**
     * Retrieves the number of remaining days.
     *
     * @param str A string.
     * @return The number of remaining days.
     */
    @Override
    public final int getDaysLeft(String str) {
        return dex(str);
    }

    /**
     * Checks the status.
     *
     * @param dummy A dummy string.
     * @return The status.
     */
    @Override
    final int checkStatus(String dummy) {
        return chs(dummy);
    }

    /**
     * Checks the hash.
     *
     * @param dummy A dummy string.
     * @return The check result.
     */
    @Override
    final int checkHash(String dummy) {
        return chh(dummy);
    }

    /**
     * Initializes the Library that provides the implementation for the Win32
     * native methods.
     */
    @Override
    protected final MachineIdentity initialize() {
        // All native methods above stay unbound until the load below succeeds, and calling one
        // earlier throws UnsatisfiedLinkError.
        File library = null;
        String model = System.getProperty("sun.arch.data.model");
        // Only a 32-bit JVM loads the DLL; SgldeProcessBackend covers 64-bit.
        if ("32".equals(model)) {

            // standard DLL resolution
            library = new File("sglde.dll");

            // development DLL resolution
            if (!library.exists()) {
                try {
                    library = Paths.get("..", "..", "cpp", "Release", "sgldecmd-Win32.exe").toFile().getCanonicalFile();
                } catch (IOException ex) {}
            }

            // standard JRE resolution
            if (!library.exists()) {
                // The app's JRE bin is tried last, after the working directory. This order differs
                // from SgldeProcessBackend's.
                try {
                    // A failed canonicalisation leaves the previous, non-existent candidate, so
                    // null is returned below.
                    library = AppPathHelper.appJreBin().resolve("sglde.dll").toFile().getCanonicalFile();
                } catch (IOException ex) {}
            }
        }
        // Returning null means nothing is loaded, so no native method may be called.
        if (library == null || !library.exists()) {
            return null;
        }

        // With standard JNI name lookup, the library's symbols are tied to this package, this
        // class and the native method names, so renaming any of them breaks linking.
        // executablePath records the loaded file.
        System.load(executablePath = library.getPath());
        return this;
    }
}
