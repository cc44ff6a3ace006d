package com.lanreren.nlp.lang;

/**
 * Languages the program tells apart (stored by name).
 */
public enum LanguageEnum {
  EN, FR, DE, UNSUPPORTED
}
