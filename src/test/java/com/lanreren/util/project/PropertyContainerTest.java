/*
 * Checks that a PropertyDefinition takes its type from its default value. PropertyContainerMemory
 * answers those defaults until a typed put stores a value, and the test checks how those values
 * read back.
 */
package com.lanreren.util.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PropertyContainerTest {

  /**
   * The defaults true, 3 and a RegExString make these definitions boolean, integer and regex.
   */
  private static final PropertyDefinition FLAG = PropertyDefinition.of("FLAG", "Flag", "", true);
  private static final PropertyDefinition COUNT = PropertyDefinition.of("COUNT", "Count", "", 3);
  private static final PropertyDefinition TRIM = PropertyDefinition.of("TRIM", "Trim", "", RegExString.ofRaw("\\s+"));

  @Test
  void typedValuesAndDefaults() {
    PropertyContainerMemory c = new PropertyContainerMemory();
    assertTrue(c.getBoolean(FLAG));
    assertEquals(3, c.getInt(COUNT));
    assertEquals("\\s+", c.getRegEx(TRIM).expression());

    c.putBoolean(FLAG, false);
    c.putInt(COUNT, 7);
    c.putRegEx(TRIM, RegExString.ofRaw("[ ]*"));
    // A boolean is stored as a string, with false kept as "0".
    assertEquals("0", c.getString("FLAG", null));
    assertFalse(c.getBoolean(FLAG));
    assertEquals(7, c.getInt(COUNT));
    assertEquals("[ ]*", c.getRegEx(TRIM).expression());

    c.putString("FLAG", "maybe");
    // "maybe" can't be read as a boolean, so getBoolean falls back to the definition's default,
    // true.
    assertTrue(c.getBoolean(FLAG), "an unreadable boolean gives the default");
  }

  @Test
  void typeFollowsDefaultAndIsChecked() {
    assertEquals(PropertyDefinition.TYPE.REGEX, TRIM.getType());
    PropertyContainerMemory c = new PropertyContainerMemory();
    // Writing a string through a boolean definition is refused with IllegalStateException. Reading
    // a key that no definition has throws IllegalArgumentException.
    assertThrows(IllegalStateException.class, () -> c.putString(FLAG, "x"));
    assertThrows(IllegalArgumentException.class, () -> c.getString("UNKNOWN"));
  }
}
