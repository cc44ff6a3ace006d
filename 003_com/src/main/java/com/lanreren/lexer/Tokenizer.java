package com.lanreren.lexer;

import com.lanreren.app.error.ReqException;
import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

import org.jspecify.annotations.NonNull;

public abstract class Tokenizer {
  
  final char getKey() {
    return key;
  }
  
  protected Token.Kind type;
  
  /**
   * Returns null when nothing matches at offset i. The lexer relies on this to skip a rule.
   */
  abstract Token parse(@NonNull ReaderText text, int i) throws IOException, ReqException;

  /**
   * Obtain the key format.
   *
   * @return character for keying the tokenizer
   */
  abstract char computeKey();

  /**
   * Attach the tokenizer to the lexer and compute its key.
   *
   * @param l the lexer
   */
  void attach(Lexer l) {
    this.lexer = l;
    // The key is computed once here. A later change in computeKey's inputs is not picked up.
    this.key = computeKey();
  }
  
  @Override
  public @NonNull String toString() {
    return  String.format("Tokenizer{type=%s}", type);
  }
  
  private char key;
  
  private Lexer lexer;
}
