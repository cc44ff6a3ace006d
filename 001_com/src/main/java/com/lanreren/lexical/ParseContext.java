package com.lanreren.lexical;

import com.lanreren.data.inapi.ReqFileMutable;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.parse.ContentFilter;
import com.lanreren.reader.common.api.ReaderText;

/**
 * What one parse run of {@link RequirementParser} works with: the lexer and the text it
 * reads, the output, the document, the transition table and the filters.
 */
final class ParseContext {

  private final Lexer lexer;
  private final ReaderText text;
  final OutputMutable output;
  final ReqFileMutable file;
  final int[][] table;
  final ContentFilter filter;
  /** the title may stand on the line after a blank one */
  final boolean skipBlank;
  /** free paragraphs become requirements (SYNTAX_FULL) */
  final boolean collectText;

  ParseContext(final Lexer lexer, final ReaderText text, final OutputMutable output, final ReqFileMutable file,
      final int[][] table, final ContentFilter filter, final boolean skipBlank, final boolean collectText) {
    this.lexer = lexer;
    this.text = text;
    this.output = output;
    this.file = file;
    this.table = table;
    this.filter = filter;
    this.skipBlank = skipBlank;
    this.collectText = collectText;
  }

  Lexer getLexer() {
    return lexer;
  }

  ReaderText getText() {
    return text;
  }
}
