package com.lanreren.app.i18n;

import com.lanreren.shared.RuntimeError;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;

import org.jspecify.annotations.NonNull;

/**
 * Helper class to translate strings.
 * <p>
 * The resource name needs to be defined in the property file as <i>NameOfTheResource</i>=your <i>value</i>.
 * The method <i>of</i> calls allow to access values of resources.
 * </p>
 */
public final class I18N {

   /***********************/
   /* ResourceBundle code */
   /***********************/

   /**
    * ResourceBundle to use for i18n.
    */
   private static final ResourceBundle defaultBundle;
   static {
      // Loaded once for the default locale. of() and ofPrefix() always read this bundle, so
      // setConsoleLanguage never changes their output.
      defaultBundle = ResourceBundle.getBundle("com.lanreren.app.i18n.messages");
   }

   /**
    * ResourceBundle specific to console displayed text.
    */
   private static ResourceBundle bundle = defaultBundle;

   /**
    * Update console display language.
    * @param locale the locale to use for console text.
    */
   public static void setConsoleLanguage(final Locale locale) {
      // The no-fallback control stops lookup from falling back to the JVM default locale. If no
      // bundle is found, MissingResourceException escapes and the previous console bundle stays in
      // use.
      bundle = ResourceBundle.getBundle("com.lanreren.app.i18n.messages",
            locale,
            ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT));
   }

   /**
    * Get the translation for the console display string of a key.
    * @param key the key that's used in the property file.
    * @param args1 optional string for "printf like" syntax
    * @return the value of a resource property or "!key!" (if value hasn't been found in the resource bundle).
    */
   public static @NonNull String console(final String key, final Object... args1) {
      try {
         final String value = bundle.getString(key);
         // With no arguments the text is returned unformatted, so a literal '%' in the value is
         // safe here.
         if (args1.length == 0)
            return value;
         else
            return String.format(value, args1);
      } catch (final MissingResourceException e) {
         // A missing key yields a visible marker instead of an exception, e.g. key "a.b" gives
         // "!a.b!".
         return "!" + key + "!";
      }
   }

   /**
    * Constructor.
    */
   private I18N() {
      // Nothing to do for i18n class
   }

   /**
    * Get the value of a property from the message properties.
    * @param key the key that's used in the property file.
    * @return the value of a resource property or "!key!" (if value hasn't been found in the resource bundle).
    */
   public static @NonNull String of(final String key) {
      try {
         return defaultBundle.getString(key);
      } catch (final MissingResourceException e) {
         return "!" + key + "!";
      }
   }

   /**
    * Get the value of a property from the message properties.
    * @param key the key that's used in the property file.
    * @param args1 dynamic argument(s) passed to the resource.
    * @return the value of a resource property.
    */
   public static @NonNull String of(final String key, final Object... args1) {
      // Formatting is applied even to the "!key!" marker. A format specifier that does not match
      // args1 throws IllegalFormatException.
      return String.format(of(key), args1);
   }

   /**
    * Get all keys starting by the specified prefix.
    * @param prefix1 the prefix. Warning, prefix is case sensitive.
    * @return the map of elements which have the corresponding prefix.
    */
   public static TreeMap<String, String> ofPrefix(final String prefix1) {
      final TreeMap<String, String> subset = new TreeMap<>();
      // keySet also includes keys inherited from parent bundles. The TreeMap returns the matches
      // sorted by key.
      for (final String key : defaultBundle.keySet()) {
         if (key.startsWith(prefix1)) {
            subset.put(key, defaultBundle.getString(key));
         }
      }
      return subset;
   }

   /***************************/
   /* Display of error number */
   /***************************/

   /**
    * Map error numbers to readable string for users.
    * @param re the error reference.
    * @param args1 arguments of the format strings (not used).
    * @return the translated description of the error code.
    */
   public static @NonNull String getErrorDescription(final RuntimeError re, final String... args1) {
      // args1 is ignored; the code is looked up with no formatting, so placeholders in the message
      // stay as written.
      return I18N.of(re.getCode());
   }
}
