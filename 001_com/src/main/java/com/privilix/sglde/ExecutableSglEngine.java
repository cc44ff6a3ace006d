/*
 * Implements the engine by launching an external executable once per operation, passing a short
 * switch and any arguments, and using the string that OsHelper.run returns. locateExecutable must
 * succeed before any other call, because it sets exePath, which every other method passes to
 * ProcessBuilder. Methods with numeric results fall back to 0 when the output is null or not a
 * number. Methods with string results return the output as received.
 */
package com.privilix.sglde;

import com.lanreren.util.helpers.OsHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;

/**
 * SGL decoder adapter that calls an executable
 */
final class ExecutableSglEngine extends SglEngine {

   /**
    * A search happens only on a 64-bit JVM. It tries the working directory, then the JRE bin
    * folder, then a relative build path. It returns this once a file exists. On any other JVM it
    * returns null.
    */
   @Override
   protected final SglEngine locateExecutable() {
      String jreArch = System.getProperty("sun.arch.data.model");
      String javaPath = System.getProperty("java.home");
      File x86File = null;
      if ("64".equals(jreArch)) {
         x86File = new File("sgldecmd-Win32.exe");
         if (!x86File.exists()) {
            // When canonical resolution fails, the previous candidate is kept, and the next
            // existence check moves on to the following location.
            try {
               x86File = Paths.get(javaPath, "bin", "sgldecmd-Win32.exe").toFile().getCanonicalFile();
            } catch (IOException e) {
            }
         }
         if (!x86File.exists()) {
            try {
               x86File = Paths.get("..", "..", "..", "..", "sglm", "Release", "sgldecmd-Win32.exe").toFile().getCanonicalFile();
            } catch (IOException e) {
            }
         }
      }
      if (x86File != null && x86File.exists()) {
         exePath = x86File.getPath();
         return this;
      }
      return null;
   }

   @Override
   public final boolean isValid() {
      ProcessBuilder builder;
      String string;
      // Valid only when the process output is exactly "1". A null result or any other text gives
      // false.
      builder = new ProcessBuilder(exePath, "--ivl");
      string = OsHelper.run(builder);
      if ("1".equals(string)) {
         return true;
      }
      return false;
   }

   @Override
   public final long getTimestamp() {
      ProcessBuilder builder;
      String value;
      long result;
      builder = new ProcessBuilder(exePath, "--cdt");
      value = OsHelper.run(builder);
      // A null output or one that will not parse, such as "abc", gives 0 instead of throwing.
      if (value == null) {
         return 0;
      }
      try {
         result = Long.parseLong(value);
      } catch (NumberFormatException e) {
         return 0;
      }
      return result;
   }

   @Override
   public final String encode(String text, int textLength, int signatureNbValue) {
      // Check input parameters
      if (text == null || text.length() == 0) {
         throw new IllegalArgumentException("Missing text");
      }
      ProcessBuilder builder;
      String string;
      // Each value is passed as its own process argument, not as a shell command line. The same
      // two fixed numbers as in decode are sent on every call.
      builder = new ProcessBuilder(exePath, "--yta", text, Integer.toString(14131919), Integer.toString(42876183));
      string = OsHelper.run(builder);
      return string;
   }

   @Override
   public final String decode(String text, int textLength, int signatureNbValue) {
      // Check input parameters
      if (text == null || text.length() == 0) {
         throw new IllegalArgumentException("Empty text");
      }
      if (text == null || text.length() == 0) {
         throw new IllegalArgumentException("Missing keys");
      }
      // Check input strings ASCII 7 bits
      for (int i = 0; i < text.length(); i++) {
         if (text.charAt(i) > 0x7f) {
            throw new IllegalArgumentException("Support only ASCII 7 bits characters");
         }
      }
      ProcessBuilder builder;
      String string;
      builder = new ProcessBuilder(exePath, "--aty", text, Integer.toString(14131919), Integer.toString(42876183));
      string = OsHelper.run(builder);
      return string;
   }

   @Override
   public final String check() {
      ProcessBuilder builder;
      String string;
      builder = new ProcessBuilder(exePath, "--chk");
      string = OsHelper.run(builder);
      return string;
   }

   @Override
   public final String getUser(String identifier) {
      ProcessBuilder builder;
      String string;
      builder = new ProcessBuilder(exePath, "--gsu", identifier);
      string = OsHelper.run(builder);
      return string;
   }

   @Override
   public final int getType(String identifier) {
      ProcessBuilder builder;
      String string;
      int type;
      // Same parsing rule as getTimestamp, but into an int, so out-of-range digits also give 0.
      builder = new ProcessBuilder(exePath, "--dty", identifier);
      string = OsHelper.run(builder);
      if (string == null) {
         return 0;
      }
      try {
         type = Integer.parseInt(string);
      } catch (NumberFormatException e) {
         return 0;
      }
      return type;
   }

   @Override
   public final int getScore(String identifier) {
      ProcessBuilder builder;
      String string;
      int result;
      builder = new ProcessBuilder(exePath, "--dsc", identifier);
      string = OsHelper.run(builder);
      if (string == null) {
         return 0;
      }
      try {
         result = Integer.parseInt(string);
      } catch (NumberFormatException e) {
         return 0;
      }
      return result;
   }

   @Override
   public final String getHash(String identifier) {
      ProcessBuilder builder;
      String string;
      builder = new ProcessBuilder(exePath, "--dha", identifier);
      string = OsHelper.run(builder);
      return string;
   }

   @Override
   public final String getSecretKey() {
      ProcessBuilder builder;
      String string;
      builder = new ProcessBuilder(exePath, "--csk");
      string = OsHelper.run(builder);
      return string;
   }

   @Override
   public final long getDate(String identifier) {
      ProcessBuilder builder;
      String string;
      long result;
      builder = new ProcessBuilder(exePath, "--dda", identifier);
      string = OsHelper.run(builder);
      if (string == null) {
         return 0;
      }
      try {
         result = Long.parseLong(string);
      } catch (NumberFormatException e) {
         return 0;
      }
      return result;
   }

   @Override
   public final int getExpiry(String identifier) {
      ProcessBuilder builder;
      String string;
      int result;
      builder = new ProcessBuilder(exePath, "--dex", identifier);
      string = OsHelper.run(builder);
      if (string == null) {
         return 0;
      }
      try {
         result = Integer.parseInt(string);
      } catch (NumberFormatException e) {
         return 0;
      }
      return result;
   }

   @Override
   final int getChecksum(String identifier) {
      ProcessBuilder builder;
      String string;
      int result;
      builder = new ProcessBuilder(exePath, "--chs", identifier);
      string = OsHelper.run(builder);
      if (string == null) {
         return 0;
      }
      try {
         result = Integer.parseInt(string);
      } catch (NumberFormatException e) {
         return 0;
      }
      return result;
   }

   @Override
   final int getHeader(String identifier) {
      ProcessBuilder builder;
      String string;
      int result;
      builder = new ProcessBuilder(exePath, "--chh", identifier);
      string = OsHelper.run(builder);
      if (string == null) {
         return 0;
      }
      try {
         result = Integer.parseInt(string);
      } catch (NumberFormatException e) {
         return 0;
      }
      return result;
   }
}
