/*
 * Wraps one parsing mode so it can be shown as a localized label, with equality and hashing based
 * only on that mode. The label text comes from I18N.of, so a key missing from the message bundle
 * shows as "!key!" rather than failing.
 */
package com.lanreren.app.i18n;

import com.lanreren.data.inapi.PARSINGMODE;

import org.jspecify.annotations.NonNull;

/**
 * Helper class for pretty printing of parsing modes.
 */
public final class ParsingModeLabel {

   /**
    * Mode for which to provide localized label.
    */
   private PARSINGMODE mode;

   /**
    * {@inheritDoc}
    */
   @Override
   public final int hashCode() {
      final int prime = 31;
      int result = 1;
      // A null mode hashes to 31; since equals also compares only the mode, equal labels always
      // share a hash.
      result = prime * result + (mode == null ? 0 : mode.hashCode());
      return result;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public final boolean equals(final Object obj) {
      if (this == obj) {
         return true;
      }
      if (obj == null) {
         return false;
      }
      if (!(obj instanceof ParsingModeLabel)) {
         return false;
      }
      final ParsingModeLabel other = (ParsingModeLabel) obj;
      // Enum constants are single instances, so comparing by identity is enough; two labels with
      // null modes count as equal.
      if (mode != other.mode) {
         return false;
      }
      return true;
   }

   /**
    * @return the mode
    */
   public final PARSINGMODE getMode() {
      return mode;
   }

   /**
    * Constructor.
    * @param mode the mode
    */
   public ParsingModeLabel(final PARSINGMODE mode) {
      this.mode = mode;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public final @NonNull String toString() {
      // A null mode makes this switch throw NullPointerException.
      switch (this.mode) {
         case DATABASE:
            return I18N.of("common.DATABASE");
         case HEADING:
            return I18N.of("common.HEADING");
         case SYNTAX:
            return I18N.of("common.SYNTAX");
         case NONE:
            return I18N.of("common.NONE");
         case SYNTAX_FULL:
            // Joins two translations with "+", e.g. "Syntax" and "Full" give "Syntax+Full".
            return I18N.of("common.SYNTAX") + "+" + I18N.of("common.FULL");
         case AUTO:
            return I18N.of("common.RAW");
         default:
            // Reached only for a mode constant not handled above.
            throw new IllegalStateException();
      }
   }
}
