package com.lanreren.lexer;

import com.lanreren.app.serial.RequirementAttributeImpl;
import com.lanreren.data.outapi.Rate;
import com.lanreren.reader.common.api.DocSlice;
import com.lanreren.reader.common.api.PositionInterface;

import java.io.IOException;
import java.util.Objects;
import java.util.Optional;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * Mutable token. The position is fixed and never null. Type may be null, which toString tolerates.
 * Text and plain text default to "".
 */
final class Token {
  
  /**
   * Token types representing the inputs from the table of lexics
   */
  enum Kind {
    /**
     * The tokenized requirement
     */
    LEXICAL_STATEMENT,
    /**
     * Coverage section with (mostly reference to requirement)
     */
    LEXICAL_COVERAGE,
    /**
     * Section of text
     */
    LEXICAL_SECTION,
    /**
     * Block of text that has no further structure - plain text
     */
    LEXICAL_PARAGRAPH,
    /**
     * Mark that after this paagraph will come ending text
     */
    LEXICAL_ENDTEXT,
    /**
     * Leaf marker
     */
    LEXICAL_LEAF, 
    /**
     * Full coverage from a listed requirement
     */
    LEXICAL_FRAGMENT_COVER,
    /**
     * Unclovered requirement
     */
    LEXICAL_UNCOVERED,
    /**
     * Not applicable requirement
     */
    LEXICAL_NACOVERED,
    /**
     * Manual mark for requirement to be deleted
     */
    LEXICAL_DELETED,
    /**
     * Provide version attribute base for a new requirement
     */
    LEXICAL_VERSION_STAT,
    /**
       * Provide version for already covered requirement
       */
    LEXICAL_VERSION_COVER,
    /**
       * Custom user defined statement attribute
       */
    LEXICAL_CUSTOM_STAT,
    /**
       * Custom user defined coverage attribute
       */
    LEXICAL_CUSTOM_COV,
    /**
       * Link in data
       */
    LEXICAL_LINKED
    
  };
  
  /**
   * Token refers to a position in the document.
   * 
   * Best if the position points to start of the lexeme.
   * 
   * @param p position of the token
   * @param t type of the token
   */
  Token(PositionInterface p, Kind t) {
    
    // Null is rejected here because getPosition promises a non-null result.
    Objects.requireNonNull(p);
    
    this.position = p;
    
    this.type = t;
  }
  
  public final int getPlainTextLength() {
    return plainText.length();
  }
  
  public final Kind getType() {
    return type;
  }
  
  private Kind type;
  
  public final @NonNull String getText() {
    return text;
  }
  
  private @NonNull String text = "";
  
  private @Nullable DocSlice slice;
  
  private @Nullable Integer number;
  
  final @Nullable Integer getNumber() {
    return number;
  }
  
  /**
   * number stays null until this is called.
   */
  final Token setNumber(int n) {
    number = n;
    return this;
  }
  
  public final @Nullable DocSlice getSlice() {
    return slice;
  }
  
  private @Nullable String style;
  
  public final @Nullable String getStyle() {
    return style;
  }
  
  @Override
  public final @NonNull String toString() {
    // Capacity is text length plus room for the type and position, for example 10 chars of text
    // gives 60.
    final StringBuilder sb = new StringBuilder(text.length() + 50);
    if (type != null) {
      sb.append(type.toString());
    } else {
      
      sb.append("NULL TYPE");
    }
    sb.append(" / ");
    
    if (position != null) {
      sb.append(position.getPosInFile());
      String u;
      // Only a "#paragraph=" fragment is shown. For example "#paragraph=12" appends " (12)".
      if ((u = position.getUriParameters()) != null && u.startsWith("#paragraph=")) {
        sb.append(" (").append(u.substring("#paragraph=".length())).append(")");
      }
      sb.append(" / ");
    }
    
    sb.append(text);
    return sb.toString();
  }
  
  final @NonNull PositionInterface getPosition() {
    return position;
  }
  
  final Token setType(Kind ty) {
    this.type = ty;
    return this;
  }
  
  /**
   * Stores a String snapshot, so later edits to a passed builder do not change the token.
   */
  final Token setText(@NonNull CharSequence t) {
    this.text = Objects.requireNonNull(t.toString());
    return this;
  }
  
  final Token setPlainText(@NonNull CharSequence t) {
    this.plainText = Objects.requireNonNull(t.toString());
    return this;
  }
  
  /**
   * Style is read from the live slice before freezing. It is only filled if no style was set, so
   * an earlier setStyle wins. Passing null clears the slice but keeps the style.
   */
  final Token setSlice(@Nullable DocSlice ds) throws IOException {
    
    if (ds != null && style == null) {
      style = ds.getStyleName();
    }
    this.slice = ds == null ? null : DocSlice.freeze(ds);
    return this;
  }
  
  final Token setStyle(@Nullable String n) {
    this.style = n;
    return this;
  }
  
  /**
   * Payload is either a Rate or a RequirementAttributeImpl. Each call replaces the last one, and
   * callers must cast the Object from getPayload.
   */
  final Token setPayload(Rate r) {
    this.payload = Objects.requireNonNull(r);
    return this;
  }
  
  final Token setPayload(RequirementAttributeImpl ci) {
    this.payload = Objects.requireNonNull(ci);
    return this;
  }
  
  final @NonNull String getPlainText() {
    return plainText;
  }
  
  private @NonNull String plainText = "";
  
  final Optional<Object> getPayload() {
    if (payload == null) {
      return Optional.empty();
    }
    return Optional.of(payload);
  }
  
  private Object payload;
  
  private final @NonNull PositionInterface position;
}
