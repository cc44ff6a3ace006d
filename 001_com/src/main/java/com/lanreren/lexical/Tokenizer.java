package com.lanreren.lexical;

import com.lanreren.error.AppException;
import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

/**
 * readToken must leave the reader position as found. The Lexer consumes the token's source length
 * itself, and test calls readToken speculatively.
 */
public abstract class Tokenizer {
	/** O símbolo 65535 corresponde ao fim do texto. Os tokenizers com este símbolo não são aplicados pelo Lexer.
	 */
	final public static char SYMB_FINAL = 0xFFFF;
	
	/** O símbolo 65534 identifica um tokenizer de excepção, que é aplicado a qualquer caracter símbolo.
	 */
	final public static char SYMB_EXCEPTION = 0xFFFE;
	
	protected LexicalType type;
	
	/** Símbolo que representa o tipo de texto aplicável a este Tokenizer, para controlar quando é aplicado.
	 * Apenas são aplicados os Tokenizers cujo valor seja igual ao caracter analisado no momento, ou SYMB_EXCEPTION.
	 */
	private char symbol;
	

	/**
	 * Returns 0 until setLexer has run. Values 1 to 255 select one character's list. Any other
	 * value except the two constants matches only at characters outside 1..255, where every
	 * tokenizer is tried.
	 */
	final char getSymbol() {
		return symbol;
	}



	private Lexer lexer;
	
	/** Método que permite identificar o símbolo que controla a aplicação deste Tokenizer.
	 * 
	 * @return Identificador do símbolo, verificável contra o texto.
	 */
	abstract char computeSymbol();

	/**
	 * Permite indicar o objecto Lexer que utiliza este Tokenizer e calcula o símbolo aplicável.
	 * 
	 * @param lexer Instância da classe Lexer.
	 */
	void setLexer(Lexer lexer) {
		this.lexer = lexer;
		// The symbol is computed once, here. A tokenizer given to two lexers keeps the last
		// result.
		symbol=computeSymbol();
	}

	/**
	 * Metódo de análise dos contextos do texto.
	 * 
	 * @param reader Instância do reader controlado pelo motor. É nesta instância de leitura que a posição é obtida.
	 * @param uPos Deslocamento, a partir da posição actual do reader, onde é feita a análise.
	 * @return Token correspondente ao texto reconhecido. Caso não seja reconhecido o texto neste ponto específico, deve ser devolvido null.
	 */
	abstract Token readToken(ReaderText reader, int uPos) throws IOException, AppException;

	@Override
	public String toString() {
		return String.format("Tokenizer{type=%s}", type);
	}
	
}
