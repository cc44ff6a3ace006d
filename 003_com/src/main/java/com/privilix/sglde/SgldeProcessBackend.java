package com.privilix.sglde;

import com.lanreren.util.helpers.OsHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;

/**
 * Provides a process implementation for the SGLDE library.
 */
final class SgldeProcessBackend extends MachineIdentity {

    /**
     * Encrypts text using the external SGLDE process.
     *
     * @param text The plain text to be encrypted.
     * @param serial1 A serial one.
     * @param serial2 A serial two.
     * @return The encrypted result as a string.
     */
    @Override
    public final String encryptText(String text, int serial1, int serial2) {
        // Null or empty text is rejected before a process is spawned. The text is passed as a
        // command-line argument.
        if (text == null || text.length() == 0) {
            throw new IllegalArgumentException("Missing text");
        }
        
        // These fixed numbers are the same ones SgldeWin32 passes to its native calls, so keep
        // both in step.
        ProcessBuilder pb = new ProcessBuilder(
                executablePath, "--yta",
                text,
                Integer.toString(14131919),
                Integer.toString(42876183));
        
        return OsHelper.run(pb);
    }

    /**
     * Checks the validity of the external process.
     *
     * @return {@code true} if valid; {@code false} otherwise.
     */
    @Override
    public final boolean isValid() {
        ProcessBuilder pb = new ProcessBuilder(
                executablePath, "--ivl");
        String result = OsHelper.run(pb);
        // Only the exact output "1" counts as valid; null or any other text is invalid.
        return "1".equals(result);
    }

    /**
     * Retrieves the current system date/time.
     *
     * @return A date/time value.
     */
    @Override
    public final long getCurrentTime() {
        ProcessBuilder pb = new ProcessBuilder(
                executablePath, "--cdt");
        String result = OsHelper.run(pb);
        // A missing result and non-numeric output both give 0, which callers cannot tell apart
        // from a real 0. The other numeric commands below follow the same rule.
        if (result == null) {
            return 0;
        }

        long time;
        try {
            time = Long.parseLong(result);
        } catch (NumberFormatException ex) {
            time = 0;
        }
        return time;
    }

    /**
     * Decrypt the specified cipher text using external SGLDE process.
     *
     * @param text The cipher text to be decrypted.
     * @param serial1 A serial one.
     * @param serial2 A serial two.
     * @return The decrypted result as a string.
     */
    @Override
    public final String decryptText(String text, int serial1, int serial2) {
        if (text == null || text.length() == 0) {
            throw new IllegalArgumentException("Empty text");
        }
        if (text.length() == 0) {
            throw new IllegalArgumentException("Missing keys");
        }

        // Only 7-bit ASCII cipher text is accepted. This check runs before spawning and exists
        // only here, not in encryptText or SgldeWin32.
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > 0x7F) {
                throw new IllegalArgumentException("Support only ASCII 7 bits characters");
            }
        }

        // These are the same fixed numbers as in encryptText and SgldeWin32.
        ProcessBuilder pb = new ProcessBuilder(
                executablePath, "--aty",
                text,
                Integer.toString(14131919),
                Integer.toString(42876183));

        return OsHelper.run(pb);
    }

    /**
     * Retrieves the challenge using external SGLDE process.
     *
     * @return The challenge
     */
    @Override
    public final String getChallenge() {
        ProcessBuilder pb = new ProcessBuilder(
                executablePath, "--chk");
        return OsHelper.run(pb);
    }

    /**
     * Retrieves the current machine unique identifier using the external SGLDE
     * process.
     *
     * @return A machine unique identifier.
     */
    @Override
    public final String getSerial(String secret) {
        // The secret is passed on the command line.
        ProcessBuilder pb = new ProcessBuilder(
                executablePath, "--gsu", secret);
        return OsHelper.run(pb);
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
        ProcessBuilder pb = new ProcessBuilder(
                executablePath, "--dty", str);
        String result = OsHelper.run(pb);
        // A failure gives 0 here, which reads as the expiry day rather than as an error.
        if (result == null) {
            return 0;
        }

        int days;
        try {
            days = Integer.parseInt(result);
        } catch (NumberFormatException ex) {
            days = 0;
        }
        return days;
    }

    /**
     * Retrieves the number of days since the creation.
     *
     * @return The number of days since creation.
     */
    @Override
    public final int getDaysSinceCreation(String str) {
        ProcessBuilder pb = new ProcessBuilder(
                executablePath, "--dsc", str);
        String result = OsHelper.run(pb);
        if (result == null) {
            return 0;
        }

        int days;
        try {
            days = Integer.parseInt(result);
        } catch (NumberFormatException ex) {
            days = 0;
        }
        return days;
    }

    /**
     * Retrieves a hash value using the external SGLDE process.
     * 
     * @param checkSum The value to hash.
     * @return A hash value.
     */
    @Override
    public final String getHash(String checkSum) {
        ProcessBuilder pb = new ProcessBuilder(
                executablePath, "--dha", checkSum);
        return OsHelper.run(pb);
    }

    /**
     * Retrieves the secret key using the external SGLDE process.
     *
     * @return The secret key.
     */
    @Override
    public final String getSecretKey() {
        ProcessBuilder pb = new ProcessBuilder(
                executablePath, "--csk");
        return OsHelper.run(pb);
    }

    /**
     * Retrieves the expiry date using the external SGLDE process.
     * 
     * @param str A string.
     * @return The expiry date.
     */
    @Override
    public final long getExpiryDate(String str) {
        ProcessBuilder pb = new ProcessBuilder(
                executablePath, "--dda", str);
        String result = OsHelper.run(pb);
        if (result == null) {
            return 0;
        }

        long time;
        try {
            time = Long.parseLong(result);
        } catch (NumberFormatException ex) {
            time = 0;
        }
        return time;
    }

    /**
     * Retrieves the number of remaining days using the external SGLDE process.
     * 
     * @param str A string.
     * @return The number of remaining days.
     */
    @Override
    public final int getDaysLeft(String str) {
        ProcessBuilder pb = new ProcessBuilder(
                executablePath, "--dex", str);
        String result = OsHelper.run(pb);
        if (result == null) {
            return 0;
        }

        int days;
        try {
            days = Integer.parseInt(result);
        } catch (NumberFormatException ex) {
            days = 0;
        }
        return days;
    }

    /**
     * Checks the status using the external SGLDE process.
     *
     * @param dummy A dummy string.
     * @return The status.
     */
    @Override
    final int checkStatus(String dummy) {
        ProcessBuilder pb = new ProcessBuilder(
                executablePath, "--chs", dummy);
        String result = OsHelper.run(pb);
        // A failure gives 0, the same as a status of 0.
        if (result == null) {
            return 0;
        }

        int status;
        try {
            status = Integer.parseInt(result);
        } catch (NumberFormatException ex) {
            status = 0;
        }
        return status;
    }

    /**
     * Checks the hash using the external SGLDE process.
     *
     * @param dummy A dummy string.
     * @return The check result.
     */
    @Override
    final int checkHash(String dummy) {
        ProcessBuilder pb = new ProcessBuilder(
                executablePath, "--chh", dummy);
        String result = OsHelper.run(pb);
        if (result == null) {
            return 0;
        }

        int status;
        try {
            status = Integer.parseInt(result);
        } catch (NumberFormatException ex) {
            status = 0;
        }
        return status;
    }

    /**
     * Locates the external SGLDE executable that provides the implementation.
     */
    @Override
    protected final MachineIdentity initialize() {
        File executable = null;
        // Only a 64-bit JVM uses this backend, since SgldeWin32 loads its library only on 32-bit.
        // Any other model leaves executable null, so null is returned.
        String model = System.getProperty("sun.arch.data.model");
        String home = System.getProperty("java.home");
        if ("64".equals(model)) {

            // standard EXE resolution
            executable = new File("sgldecmd-Win32.exe");

            // standard JRE resolution
            if (!executable.exists()) {
                try {
                    // The search order is the working directory, then the running JRE's bin, then
                    // a development build path relative to the working directory. A failed
                    // canonicalisation keeps the previous, non-existent candidate, so the search
                    // moves on.
                    executable = Paths.get(home, "bin", "sgldecmd-Win32.exe").toFile().getCanonicalFile();
                } catch (IOException ex) {}
            }

            // development EXE resolution
            if (!executable.exists()) {
                try {
                    executable = Paths.get("..", "..", "cpp", "Release", "sgldecmd-Win32.exe").toFile().getCanonicalFile();
                } catch (IOException ex) {}
            }
        }
        if (executable == null || !executable.exists()) {
            return null;
        }

        // Every command above runs this path, and it is set only when the executable exists.
        executablePath = executable.getPath();
        return this;
    }
}
