package com.lanreren.lexical;

/**
 * Tipo de token.
 */
enum LexicalType {
	LEXICAL_STATEMENT, /**< Token delimitador de uma frase (ou pedaço de um statement). */
	LEXICAL_COVERAGE, /**< Token de cobertura. */
	LEXICAL_SECTION, /**< Token identificador de um título. */
	LEXICAL_PARAGRAPH, /**< Texto corrido. */
	LEXICAL_ENDTEXT, /**< Fim de texto. */
	LEXICAL_LEAF,

	LEXICAL_FRAGMENT_COVER,

	LEXICAL_UNCOVERED,
	LEXICAL_NACOVERED,
	LEXICAL_DELETED,


	/**
	 * When both version types match at one offset, the parser state picks one.
	 */
	LEXICAL_VERSION_STAT,
	LEXICAL_VERSION_COVER,

	LEXICAL_CUSTOM_STAT,
	LEXICAL_CUSTOM_COV,

	LEXICAL_LINKED
}
