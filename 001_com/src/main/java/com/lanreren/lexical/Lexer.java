/*
 * Splits reader text into tokens by running the tokenizers that a RuleBuilder builds, chosen by
 * the current character through a 256-slot table. The constructor binds each tokenizer to this
 * lexer, drops end-of-text ones, and builds one list per character that starts with the exception
 * tokenizers. nextToken scans forward from the reader position until a tokenizer matches, the
 * end-of-text character appears, or a line break is met. Text skipped before a match is returned
 * first as a paragraph token, and the matched token is held in pendingToken for the next call.
 * test answers from the same tables whether anything matches at an offset.
 */
package com.lanreren.lexical;

import com.lanreren.data.inapi.ReqFile;
import com.lanreren.reader.TextExtractor;
import com.lanreren.pattern.StopTest;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.project.file.PropertyDefinition2;
import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.reader.common.implement.headingstrategy.HeadingNumber;

import java.awt.Image;
import java.io.IOException;

/**
 * Fornece uma sucessão de tokens a partir do texto lido, aplicando os tokenizers definidos pelo RuleBuilder.
 */
public final class Lexer implements StopTest {

	/**
	 * All bound tokenizers except those with SYMB_FINAL; tokenizersFor uses this list for
	 * characters outside 1..255.
	 */
	private TokenizerList tokenizers;
	/**
	 * Slot 0 stays null; tokenizersFor never reads it because it requires c > 0.
	 */
	private TokenizerList[] tokenizersByChar;

	public Lexer(RuleBuilder ruleBuilder, ReqFile fr) throws AppException {
		HeadingNumber.setFormat("§%s", "§%d§%s");

		TokenizerList definedTokenizers = ruleBuilder.buildRules(fr);
		this.tokenizers = new TokenizerList();

		for (Tokenizer tz : definedTokenizers) {
			// setLexer computes the symbol, so it must run before getSymbol is read on the next
			// line.
			tz.setLexer(this);
			if (tz.getSymbol() != Tokenizer.SYMB_FINAL)
				this.tokenizers.add(tz);
		}

		TokenizerList commonTokenizers = new TokenizerList();
		for (Tokenizer tz : tokenizers)
			if (tz.getSymbol() == Tokenizer.SYMB_EXCEPTION)
				commonTokenizers.add(tz);

		tokenizersByChar = new TokenizerList[256];
		for (char c = 1; c < tokenizersByChar.length; c++) {
			// Each slot gets its own copy, so exception tokenizers are tried first and a
			// character-specific tokenizer, say one with symbol '#', is added only to slot 35.
			tokenizersByChar[c] = new TokenizerList(commonTokenizers);
			for (Tokenizer tz : tokenizers)
				if (tz.getSymbol() == c && tz.getSymbol() != Tokenizer.SYMB_FINAL
						&& tz.getSymbol() != Tokenizer.SYMB_EXCEPTION)
					tokenizersByChar[c].add(tz);
		}
	}

	/**
	 * A token matched after leading text; the next call returns it before any scanning.
	 */
	private Token pendingToken;
	/**
	 * Set when a scan stops at a line break, so the next call steps over that same break instead
	 * of stopping on it again.
	 */
	private boolean anteriorNL;

	final Token nextToken(ReaderText reader, int uPos) throws IOException, AppException {
		Token selectedToken = null;

		if (pendingToken != null) {
			Token vaidar = pendingToken;
			// Only the leading text was consumed on the previous call, so the held token's length
			// is consumed now.
			reader.consume(pendingToken.getLength());
			pendingToken = null;
			return vaidar;
		} else {
			int y = 0;
			
			
			while (true) {
				Image img = reader.isImage(y);
				char c = reader.seeChar(y);
								
				// Image positions run no tokenizers; the scan just moves past them.
				if (img == null) {
					TokenizerList tzList = tokenizersFor(c);

					for (int i = 0; i < tzList.size(); i++) {
						Tokenizer tz = tzList.get(i);
						Token candidateToken = tz.readToken(reader, y);
						
						if (candidateToken != null) {
							// Conflicts among candidates at one offset: a section token loses to
							// any other type, and a second coverage token of the same type keeps
							// the first one.
							if (selectedToken == null) {
								selectedToken = candidateToken;
							} else if (candidateToken.getType() == LexicalType.LEXICAL_SECTION) {
								
							} else if (selectedToken.getType() == LexicalType.LEXICAL_SECTION) {
								selectedToken = candidateToken;
							} else if (candidateToken.getType() == selectedToken.getType() && candidateToken.getType() == LexicalType.LEXICAL_COVERAGE) {

							} else {
								// Dois tokens de versionamento: passa aquele que for do mesmo tipo que o estado
								// na tabela (cobertura ou texto).
								boolean versionStatusCover = candidateToken.getType()
										.equals(LexicalType.LEXICAL_VERSION_STAT)
										&& selectedToken.getType().equals(LexicalType.LEXICAL_VERSION_COVER);
								Token tokenResult = null;

								// A version status and a version cover token are split by the
								// parse state: in a coverage state the cover token wins, otherwise
								// the status token wins.
								if (versionStatusCover) {
									tokenResult = (ParseTable.isCoverageState(uPos))? selectedToken : candidateToken;
								} else {
									versionStatusCover = candidateToken.getType()
											.equals(LexicalType.LEXICAL_VERSION_COVER)
											&& selectedToken.getType().equals(LexicalType.LEXICAL_VERSION_STAT);

										
									if (versionStatusCover) {
										tokenResult = (ParseTable.isCoverageState(uPos))? candidateToken : selectedToken;
									} else {
										// Caso contrário, passa o token cujo identificador prolonga o do outro.
										String identificadorSelected = null;

										// The identifier is the PropertyDefinition2 default value
										// when present, else the first tab- or space-separated
										// word of the source.
										if (!candidateToken.getValue().isEmpty()
												&& candidateToken.getValue().get() instanceof PropertyDefinition2) {
											PropertyDefinition2 p1 = (PropertyDefinition2) candidateToken.getValue().get();
											identificadorSelected = p1.getDefaultValue();
										} else {
											String identificador = candidateToken.getSource();
											
											if (identificador != null) {
												String[] fragsId = identificador.split("[\t ]");
												if (fragsId != null && fragsId.length > 0) {
													identificadorSelected = fragsId[0];
												}
											}
										}
											
										
										String identificadorTokenResult = null;

										if (!selectedToken.getValue().isEmpty()
												&& selectedToken.getValue().get() instanceof PropertyDefinition2) {
											
											PropertyDefinition2 p2 = (PropertyDefinition2) selectedToken.getValue().get();
											identificadorTokenResult = p2.getDefaultValue();
										} else {
											String identificador = selectedToken.getSource();
											
											if (identificador != null) {
												String[] fragsId = identificador.split("[\t ]");
												if (fragsId != null && fragsId.length > 0) {
													identificadorTokenResult = fragsId[0];
												}
											}
										}
										

										if(identificadorSelected!=null && identificadorTokenResult!=null) {	
											// The identifier that strictly extends the other wins,
											// e.g. "REQ12" over "REQ1"; equal or unrelated
											// identifiers leave tokenResult null.
											if(identificadorSelected.length()>identificadorTokenResult.length()&&identificadorSelected.startsWith(identificadorTokenResult)) {
												tokenResult=candidateToken;
											}else if(identificadorTokenResult.length()>identificadorSelected.length() && identificadorTokenResult.startsWith(identificadorSelected)) {
												tokenResult=selectedToken;
											}
										}										
									}
								}

								// No rule decided, so E09 reports the rest of the line plus both
								// candidates.
								if (tokenResult == null) {
									CharSequence seqChr = reader.createRegionToLine(y);
									
									if (seqChr == null)
										seqChr = "";

									throw new AppException(ErrorCode.E09,
											String.format("%s%s", seqChr.toString(), "..."), candidateToken.toString(),
											selectedToken.toString());
								}

								selectedToken = tokenResult;
							}
						}
					}
				}

				if (selectedToken != null) {
					break;
				}

				// SYMB_FINAL marks end of text and stops the scan even with no match.
				if (c == Tokenizer.SYMB_FINAL) {
					break;
				}
				
				if (reader.isNewLine(y)) {
					// Given "ab\n", the first call stops at y=2 and returns paragraph "ab"; the
					// next call passes the break and resets the flag.
					if(!anteriorNL) {
						anteriorNL = true;
						break;
					}
				}
				
				anteriorNL=false;
				y++;
			}
			
			assert pendingToken == null;

			// A stop at y=0 on a fresh line break still yields a paragraph token, with empty text
			// and no pending token.
			if (y > 0 || anteriorNL) {
				pendingToken = selectedToken;

				selectedToken = new Token(reader.getPosition(), LexicalType.LEXICAL_PARAGRAPH);
				
				if (y > 0) {
					TextExtractor.appendText(reader, 0, y, selectedToken.getText(), false, true);
					// Only the leading text is consumed; the matched token stays unread until it
					// is returned from pendingToken.
					reader.consume(y);
				}
			} else if (selectedToken != null) {
				reader.consume(selectedToken.getLength());
			}
		}

		return selectedToken;
	}

	/**
	 * Obtém a lista de tokenizers aplicáveis ao caracter indicado. Para caracteres entre 1 e 255 é devolvida a lista
	 * indexada pelo caracter (que inclui os tokenizers com símbolo Tokenizer.SYMB_EXCEPTION); caso contrário, são
	 * devolvidos todos os tokenizers.
	 * 
	 * @param c Caracter a utilizar como símbolo de controlo de aplicação do tokenizer.
	 * @return Lista de tokenizers (eventualmente vazia) possíveis de aplicar nesta fase de análise.
	 */
	private TokenizerList tokenizersFor(char c) {
		// For character 0 or above 255 every tokenizer is tried, with no filtering by symbol.
		if (c > 0 && c <= 255)
			return this.tokenizersByChar[c];
		else
			return this.tokenizers;
	}

	/**
	 * Indica se algum dos tokenizers reconhece um token na posição indicada.
	 */
	@Override
	public final boolean test(ReaderText reader, int y) throws IOException, AppException {
		char c = reader.seeChar(y);

		TokenizerList tzList = this.tokenizersFor(c);
		for (int i = 0; i < tzList.size(); i++) {
			// Returns on the first candidate without the conflict rules used by nextToken.
			if (tzList.get(i).readToken(reader, y) != null) {
				return true;
			}
		}

		return false;
	}
}
