package com.lanreren.lexical;

import java.util.ArrayList;

/**
 * Lista de tokenizers.
 */
public final class TokenizerList extends ArrayList<Tokenizer> {

	/**
	 * Construtor para cópia de listas das anteriores.
	 * 
	 * @param anteriorList Lista a ser copiada.
	 */
	public TokenizerList(TokenizerList anteriorList) {
		// The copy is shallow: both lists share the same Tokenizer instances.
		super(anteriorList);
	}

	/**
	 * Construtor sem parâmetros. Deve ser chamado para criar nova lista do zero.
	 */
	public TokenizerList() {
		super();
	}
}
