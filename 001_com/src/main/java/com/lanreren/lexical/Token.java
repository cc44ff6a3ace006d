package com.lanreren.lexical;

import com.lanreren.data.OutFactory;
import com.lanreren.data.outapi.Rate;
import com.lanreren.data.outapi.StringExtMutable;
import com.lanreren.project.file.PropertyDefinition2;
import com.lanreren.reader.common.api.PositionInterface;

import java.util.Optional;

/**
 * Objectos que representam os identificadores presentes num texto, com a posição em que se situam no texto original,
 * para poderem ser localizados futuramente.
 */
final class Token {

	/**
	 * The consumed length is that of the source, not of the text. Tokens built from a position and
	 * type have no source and consume nothing.
	 */
	public final int getLength(){
		if(source==null){
			return 0;
		}else{
			return source.length();
		}
	}
	
	/** Texto que constitui o token.
	 */
	private StringExtMutable text;

	public final LexicalType getType() {
		return type;
	}

	/** Posição do token no texto.
	 */
	private PositionInterface position;

	/// O tipo de token.
	private LexicalType type;

	/**
	 * Valor associado a este token, geralmente coberturas, mas pode indicar mais coisas.
	 */
	private Object value;
	
	private String source;

	public final StringExtMutable getText() {
		return text;
	}
	
	public final String getTextString() {
		return text.toString();
	}
	
	/**
	 * Holds a Rate, a PropertyDefinition2, or nothing.
	 */
	final Optional<Object> getValue() {
		
		if(value==null) {
			
			return Optional.empty();
		}else {
			return Optional.of(value);
		}
	}


	/**
	 * Construtor de um token com texto vazio.
	 * 
	 * @param position Posição do token no texto.
	 * @param type Tipo do token.
	 */
	Token(PositionInterface position, LexicalType type) {
		this.text = OutFactory.getInstance().createStringExt();
		this.position = position;
		this.type = type;
		this.value = null;
	}

	
	/**
	 * These constructors leave type null until setType is called, and toString then prints "NULL
	 * TYPE". A null source throws.
	 */
	Token(String text, PositionInterface position, CharSequence source, Rate rate) {
		this.text = OutFactory.getInstance().createStringExt(text);
		this.position = position;
		this.source=source.toString();
		this.value = rate;
	}
	
	Token(StringExtMutable text, PositionInterface position, CharSequence source, PropertyDefinition2 propertyDefinition) {
		// The given text is stored, not copied, so later changes to it show in this token.
		this.text = text;
		this.position = position;
		this.source = source.toString();
		this.value = propertyDefinition;
	}


	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder(text.length() + 50);

		if (type != null)
			sb.append(type.toString());
		else
			sb.append("NULL TYPE");
		
		sb.append(" / ");
		
		if (position != null) {
			sb.append(position.getPosInFile());
			sb.append(" / ");
		}
		
		sb.append(text);

		return sb.toString();
	}

	/**
	 * Altera o tipo do token.
	 */
	final void setType(LexicalType newType) {
		this.type = newType;
	}

	/**
	 * Método de acesso à posição do token no texto.
	 * 
	 * @return Ponteiro para a classe contendo a posição no texto respectivo.
	 */
	final PositionInterface getPosition() {
		return position;
	}

	final void setText(CharSequence textoCond) {
		this.text = OutFactory.getInstance().createStringExt(textoCond);
		
	}
	
	
	final String getSource() {
		return this.source;
	}

}
