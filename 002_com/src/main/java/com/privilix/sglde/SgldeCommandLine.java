/*
 * Implements the engine by running an external executable once per call: each method passes one
 * flag, and sometimes an argument, to the tool at libraryPath and takes the tool's whole standard
 * output as the answer. Numeric answers are parsed from that text, and 0 is returned when the
 * process fails or the text is not a number, so callers cannot tell a failure from a real zero.
 * load must succeed before any other method is used, because it sets the shared libraryPath that
 * every process start reads.
 */
package com.privilix.sglde;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.StringJoiner;

/**
 * SGLDE using command line interface
 */
final class SgldeCommandLine extends SgldeEngine {

	@Override
	public final String decrypt(String textCipher, int key1, int key2) {
		// Null or empty input throws IllegalArgumentException before any process is started.
		if (textCipher == null || textCipher.length() == 0)
			throw new IllegalArgumentException();
		return runProcess(new ProcessBuilder(libraryPath, "--yta", textCipher,
				Integer.toString(14131919), Integer.toString(42876183)));
	}

	@Override
	public final boolean isLicenseValid() {
		// Returns true only when the output is exactly "1"; a null result from a failed start, or
		// output such as "0", gives false.
		return "1".equals(runProcess(new ProcessBuilder(libraryPath, "--ivl")));
	}

	@Override
	final public long getCurrentDate() {
		final String returnString = runProcess(new ProcessBuilder(libraryPath,
				"--cdt"));
		// A null result means the process failed, and it is mapped to 0.
		if (returnString == null)
			return 0;
		long returnValue = 0;
		try {
			// Output such as "1234" parses to 1234, while non-numeric text is silently replaced by
			// 0.
			returnValue = Long.parseLong(returnString);
		} catch (NumberFormatException e) {
		}
		return returnValue;
	}

	@Override
	public final String encrypt(String textCipher, int key1, int key2) {

		// Null or empty text throws IllegalArgumentException before the tool is run.
		if (textCipher == null || textCipher.length() == 0)
			throw new IllegalArgumentException("textCipher can cipher empty text");
		if (textCipher == null || textCipher.length() == 0)
			throw new IllegalArgumentException("textCipher requires ciphering keys different from zero");
		// Any character above 127 is rejected; for example, "é" (233) throws before the tool is
		// run.
		for (int i = 0; i < textCipher.length(); i++)
			if (textCipher.charAt(i) > 127)
				throw new IllegalArgumentException("textCipher is compliant with only ASCII 7 bits characters");
		return runProcess(new ProcessBuilder(libraryPath, "--aty", textCipher,
				Integer.toString(14131919), Integer.toString(42876183)));
	}

	@Override
	public final String getChecksum() {
		return runProcess(new ProcessBuilder(libraryPath, "--chk"));
	}

	/**
	 * Reads the tool's standard output to the end before waitFor, so a tool that writes a lot
	 * cannot stall on a full pipe. Lines are joined with the platform separator and the final line
	 * ending is dropped, so "a\nb\n" becomes "a" + separator + "b". A SecurityException,
	 * IOException or InterruptedException makes the method return null, and standard error is
	 * never read.
	 */
	private static String runProcess(ProcessBuilder processBuilder) {

		try {
			// This is a JVM-wide system property, so setting it also affects later process starts
			// anywhere in the program.
			System
					.setProperty("jdk.lang.Process.allowAmbiguousCommands",
							"false");
			final Process process = processBuilder.start();

			final BufferedReader reader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			final StringJoiner joiner = new StringJoiner(System
					.getProperty("line.separator"));
			// Blocks until the tool closes its output stream.
			reader.lines().iterator().forEachRemaining(joiner::add);
			final String returnValue = joiner.toString();
			process.waitFor();
			// By this point waitFor has returned, so destroy only releases the process handle.
			process.destroy();
			return returnValue;
		} catch (SecurityException | IOException | InterruptedException e) {
			return null;
		}
	}

	@Override
	public final String getUserStatus(String textCipher) {
		// Returns null when the process cannot be started; the text is passed as one separate
		// argument.
		return runProcess(new ProcessBuilder(libraryPath, "--gsu", textCipher));
	}

	@Override
	public final int getDaysRemaining(String textCipher) {
		// Uses the same failure-to-0 and parse-error-to-0 handling as getCurrentDate.
		final String returnString = runProcess(new ProcessBuilder(libraryPath,
				"--dty", textCipher));
		if (returnString == null)
			return 0;
		int returnValue = 0;
		try {
			returnValue = Integer.parseInt(returnString);
		} catch (NumberFormatException e) {
		}
		return returnValue;
	}

	@Override
	public final int getSeatCount(String textCipher) {
		// Follows the same parsing rules, so a seat count of 0 can mean either a failure or a real
		// answer.
		final String returnString = runProcess(new ProcessBuilder(libraryPath,
				"--dsc", textCipher));
		if (returnString == null)
			return 0;
		int returnValue = 0;
		try {
			returnValue = Integer.parseInt(returnString);
		} catch (NumberFormatException e) {
		}
		return returnValue;
	}

	@Override
	public final String getHash(String textCipher) {
		return runProcess(new ProcessBuilder(libraryPath, "--dha", textCipher));
	}

	@Override
	public final String getSecretKey() {
		// Takes no input; the answer is the raw output, or null when the start fails.
		return runProcess(new ProcessBuilder(libraryPath, "--csk"));
	}

	@Override
	public final long getDueDate(String textCipher) {
		// The answer is parsed as a long, so values above the int range are kept.
		final String returnString = runProcess(new ProcessBuilder(libraryPath,
				"--dda", textCipher));
		if (returnString == null)
			return 0;
		long returnValue = 0;
		try {
			returnValue = Long.parseLong(returnString);
		} catch (NumberFormatException e) {
		}

		return returnValue;
	}

	@Override
	public final int getExpiryDays(String textCipher) {
		final String returnString = runProcess(new ProcessBuilder(libraryPath,
				"--dex", textCipher));
		if (returnString == null)
			return 0;
		int returnValue = 0;
		try {
			returnValue = Integer.parseInt(returnString);
		} catch (NumberFormatException e) {
		}

		return returnValue;
	}

	@Override
	final int checkSignature(String textcipher) {
		// hasFeature treats any value above 0 as success, so the 0 returned on failure counts as a
		// failed check.
		final String returnString = runProcess(new ProcessBuilder(libraryPath,
				"--chs", textcipher));
		if (returnString == null)
			return 0;
		int returnValue = 0;
		try {
			returnValue = Integer.parseInt(returnString);
		} catch (NumberFormatException e) {
		}

		return returnValue;
	}

	@Override
	final int checkHeader(String textcipher) {
		final String returnString = runProcess(new ProcessBuilder(libraryPath,
				"--chh", textcipher));
		if (returnString == null)
			return 0;
		int returnValue = 0;
		try {
			returnValue = Integer.parseInt(returnString);
		} catch (NumberFormatException e) {
		}

		return returnValue;
	}

	/**
	 * Locates the sglde command line tool.
	 * 
	 * @return SgldeEngine instance if the tool is found, otherwise null
	 */
	@Override
	final protected SgldeEngine load() {

		// A candidate is searched only on a 64-bit JVM, in this order: the current directory,
		// jre/bin, and then the build tree four levels up. Each later path is tried only if the
		// previous one does not exist. On any other JVM commandFile stays null and load returns
		// null.
		File commandFile = null;
		if ("64".equals(System.getProperty("sun.arch.data.model"))) {
			// Tool in the current directory
			commandFile = new File("sgldecmd-Win32.exe");

			if (!commandFile.exists()) {
				// Tool in the bundled JRE
				try {
					// getCanonicalFile resolves the path against the working directory; if it
					// throws IOException, the previous candidate is kept, and the next exists
					// check sees it as missing.
					commandFile = Paths.get("jre", "bin", "sgldecmd-Win32.exe")
							.toFile().getCanonicalFile();
				} catch (IOException e) {
				}
			}

			if (!commandFile.exists()) {
				// Build output tree
				try {
					commandFile = Paths.get("..", "..", "..", "..", "sglm",
							"Release", "sgldecmd-Win32.exe").toFile()
							.getCanonicalFile();
				} catch (IOException e) {
				}
			}

		}

		if (commandFile != null && commandFile.exists()) {
			// The absolute path goes into the static libraryPath shared by all engines, which
			// every later runProcess call depends on.
			libraryPath = commandFile.getAbsolutePath();
			return this;
		} else
			return null;

	}

}
