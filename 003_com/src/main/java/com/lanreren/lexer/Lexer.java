package com.lanreren.lexer;

import com.lanreren.app.error.ReqException;
import com.lanreren.data.inapi.ReqFile;
import com.lanreren.pattern.Step;
import com.lanreren.reader.common.api.DocSlice;
import com.lanreren.reader.common.api.DocSliceToText;
import com.lanreren.reader.common.api.DocSliceToTextWithForm;
import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.reader.common.implement.headingstrategy.HeadingNumber;

import java.awt.Image;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jspecify.annotations.NonNull;

/**
 * A lexer breaks the input text into tokens.
 */
public final class Lexer implements Step.Guard {
  
  /**
   * All tokenizers taking part in matching; used for characters outside the
   * per-character table.
   */
  private TokenizerList fallback;
  
  /**
   * Constructor, initializes the lexer with the rules for a given format.
   * 
   * @param rtf the format rules
   * @param rf  input data
   * @throws ReqException when the tokenizers cannot be created
   */
  public Lexer(TokenizerFactory rtf, ReqFile rf) throws ReqException {
    // Sets a static heading format, so every new lexer overwrites it for all users of
    // HeadingNumber.
    HeadingNumber.setFormat("§%s", "§%d§%s");
    // create the tokenizers
    final TokenizerList t = rtf.createTokenizers(rf);
    // create the tables of tokenes matched at certain characters
    final TokenizerList any = new TokenizerList();
    fallback = new TokenizerList();
    for (Tokenizer q : t) {
      // attach computes the key, so it must run before getKey is read.
      q.attach(this);
      if (q.getKey() != '\uffff') { // '\uffff' keys tokenizers that are never used
        fallback.add(q);
        if (q.getKey() == '\ufffe') { // '\ufffe' keys tokenizers tried at every character
          any.add(q);
          
        }
      }
    }
    // Index 0 stays null. selectTokenizers never reads it because character 0 goes to fallback.
    byChar = new TokenizerList[256];
    for (char c = 1; c < byChar.length; c++) {
      
      byChar[c] = new TokenizerList(any);
      for (Tokenizer q : fallback) {
        final char k = q.getKey();
        if (k == c && k != '\uffff' && k != '\ufffe') {
          byChar[c].add(q);
        }
      }
    }
  }
  
  /**
   * Extract chain of lexical teoken from next available part of text, or when
   * text is inside chain continue the text and cut to segment after the chain.
   * 
   * paragraph = a chunk of text between line break or lexical tokens
   * 
   * @param rt the text to read
   * @return the tokens found, or a paragraph token preceding them
   * @throws IOException on read failure
   * @throws ReqException on tokenizer failure
   */
  final List<Token> tokenize(ReaderText rt) throws IOException, ReqException {

    // Tokens found on the previous call were held back behind a paragraph token. They are returned
    // now, before the reader is scanned again.
    if (!pending.isEmpty()) {
      final List<Token> ret = pending;
      pending = List.of();// forget the consumed set
      return ret;
    }
    final List<Token> tokens = new ArrayList<>();
    int at = 0;
    for (;;) {

      // At an image, rules run only if the position also starts a new section. Even then only the
      // two rule types below may match.
      final Image image = rt.isImage(at);
      final char chr = rt.seeChar(at);
      // try to find matching tokenizers and extract all the longest tokens
      if (image == null || rt.isNewSection(at)) {
        
        // Every candidate is tried and every match is kept, so one position can yield several
        // tokens.
        for (Tokenizer rule : selectTokenizers(chr)) {
          
          Token t;
          if (image != null && !(rule instanceof ChapterHeadingRule) // images are allowed to hit only within
              && !(rule instanceof SectionChangeRule)) {
            continue; // headings or section change
          }
          if ((t = rule.parse(rt, at)) != null) {
            tokens.add(t);
          }
        }
      }
      
      // The scan stops at the first offset where any rule matched. The text before it becomes the
      // paragraph.
      if (!tokens.isEmpty()) { // some token found, chains aborted, we break
        break;
      }
      if (chr == '\uffff') {// end of the input, we break
        break;
      }
      
      // A newline ends the scan once. The next call sees pendingNewline set, skips past the same
      // newline and clears the flag. This stops an endless run of paragraph breaks.
      if (rt.isNewLine(at) && !pendingNewline) {
        pendingNewline = true;
        break; // we register only after the newline to not occur more then once
      }
      pendingNewline = false;
      
      at++;
    }
    // at this point we have chain of tokens or end of input

    if (at > 0 || pendingNewline) {
      // Found tokens wait for the next call, so the paragraph is always delivered ahead of them.
      pending = tokens; // register next more chunks at next call
      // Attach a token before as the paragraph.
      @NonNull PositionInterface pos = Objects.requireNonNull(rt.getPosition());
      Token t = new Token(pos, Token.Kind.LEXICAL_PARAGRAPH);
      // When at is 0 (a newline break right at the start), the paragraph token keeps empty text
      // and a null slice.
      if (at > 0) {
        final DocSlice slice = rt.getSlice(0, at);
        t.setText(DocSliceToTextWithForm.of(slice)).setPlainText(DocSliceToText.of(slice)).setSlice(
            slice);

      }
      return List.of(t);
    }
    
    // Empty only when end of input was reached at offset 0 with no newline pending.
    return tokens;
  }
  
  /**
   * Select the subset of tokenizers to be applied at a charaxter
   * 
   * @param chr character to consider
   * @return set of candidate rules
   */
  private TokenizerList selectTokenizers(char chr) {
    // Characters 1..255 use the prebuilt table. Character 0 and anything above 255 try every
    // active tokenizer.
    if (chr > 0 && chr <= 255) {
      return byChar[(int) chr];
    }
    return fallback;
  }
  
  /**
   * Guard check. It is true if any candidate rule parses at the offset. The parsed token is
   * discarded.
   */
  @Override
  public final boolean matchAt(ReaderText t, int at) throws IOException, ReqException {
    
    for (Tokenizer r : selectTokenizers(t.seeChar(at))) {// rules for given char
      
      final Token rt = r.parse(t, at);
      if (rt != null) {
        return true;
      }
    }
    return false;
  }

  /**
   * List of tokenizers
   */
  public static final class TokenizerList extends ArrayList<Tokenizer> {
    /**
     * List with the same content as another
     * 
     * @param other the list to copy
     */
    public TokenizerList(TokenizerList other) {
      super(other);
    }
    
    public TokenizerList() {
    }
  }
  
  /**
   * Tokenizers applicable at given character. index 0 is unused
   */
  private TokenizerList[] byChar;
  
  /**
   * Cached tikens not yet provided to the parser.
   */
  private List<Token> pending = List.of();
  // set when the scan stopped at a new line
  private boolean pendingNewline; 
  
}
