/*
 * Starts the command line with the German switch and a minimal project file, captures the error
 * stream in UTF-8, and checks that the licence refusal of the run is printed in German.
 */
package com.lanreren;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** In a JVM of its own: the messages are read once, in the language the start chose. */
class CommandGermanTest {

  @TempDir
  Path tmp;

  @Test
  void germanSwitchesTheMessages() throws Exception {
    Path cover = Files.writeString(tmp.resolve("p.cover"), "schema=17\n");
    PrintStream err = System.err;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // The capture is UTF-8 so the German umlauts survive the round trip through the buffer.
    try (PrintStream capture = new PrintStream(buffer, true, "UTF-8")) {
      System.setErr(capture);
      Command.main(new String[] { "-german", "-run", cover.toString() });
    } finally {
      System.setErr(err);
    }
    String printed = buffer.toString("UTF-8");
    assertTrue(printed.contains("Ihre Lizenz erlaubt diese Funktion nicht"), printed);
  }
}
