/*
 * Builds one standalone HTML page for a requirement. renderDocument writes the head with inline
 * CSS, creates a renderer that appends to the same StringBuilder, and passes it to
 * ReqRenderer.convert, which calls back the add and create methods before the body is closed.
 * Tables, lines and bullet lists collect markup in their own builders and reach the page only when
 * handed to addTable, addLine or addBulletList. Highlighted text goes through the highlighter
 * lambda, which asks Output to wrap matches in marker strings; highlight then escapes the text and
 * turns the markers into spans.
 */
package com.lanreren.rest;

import com.lanreren.app.ReqProject;
import com.lanreren.data.outapi.Output;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.reader.common.api.DocSlice;
import com.lanreren.report.common.DocSliceTableHtml;
import com.lanreren.report.common.HtmlImageRegistry;
import com.lanreren.report.common.ReqRenderer;
import com.lanreren.report.common.ReqRendererFormat;
import com.lanreren.report.common.TableFormatting;
import com.lanreren.shared.ColorScheme;
import com.lanreren.shared.RequirementAttribute;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import org.apache.commons.lang.StringEscapeUtils;
import org.jspecify.annotations.NonNull;

public final class HtmlRenderer implements ReqRendererFormat {

  /**
   * Shared by every addBlockHighlight call on this renderer and passed to DocSliceTableHtml along
   * with each slice.
   */
  private final HtmlImageRegistry imageRegistry = new HtmlImageRegistry();
  /**
   * The page builder from renderDocument; every add method appends to it directly.
   */
  private StringBuilder out;
  /**
   * Returns the given text with matches wrapped in the !REQMARKIN!/!REQMARKOUT! markers that
   * highlight expects.
   */
  private UnaryOperator<String> highlighter;
  /**
   * Compared against TableFormatting.TAB in addBlockHighlight to decide whether cell line breaks
   * become <br>.
   */
  private final TableFormatting tableFormatting;

  /**
   * Opens <ul> at construction. finish appends </ul> on every call, so each list should be added
   * to the page once.
   */
  static final class HtmlBulletList implements BulletList {
    private StringBuilder builder;

    HtmlBulletList() {
      this.builder = new StringBuilder();
      this.builder.append("<ul>");
    }

    final StringBuilder finish() {
      return this.builder.append("</ul>");
    }

    @Override
    public final BulletList addLine(Line line) {
      // Accepts only lines made by createLine, since any other Line implementation fails the cast;
      // their content is already escaped.
      this.builder.append("<li>").append(((HtmlLine) line).getBuilder()).append("</li>");
      return this;
    }
  }

  /**
   * Declared as an inner class so that addRowHighlight can reach the owning renderer's highlight
   * method.
   */
  final class HtmlTable implements Table {
    private StringBuilder builder;
    private HtmlRenderer owner;

    /**
     * Each column title is cast to String and written as it is, so a header that is not a String
     * throws ClassCastException.
     */
    HtmlTable(String id, Object... title) {
      this.owner = HtmlRenderer.this;
      this.builder = new StringBuilder();
      this.builder.append("<table id=\"").append(id).append("\">");
      this.builder.append("<thead>");
      this.builder.append("<tr>");
      for (Object s : title) {
        this.builder.append("<th>").append((String) s).append("</th>");
      }
      this.builder.append("</tr>");
      this.builder.append("</thead>");
      this.builder.append("<tbody>");
    }

    @Override
    public final Table addRow(Object... row) {
      this.builder.append("<tr>");
      for (var value : row) {
        this.builder.append("<td>");
        // A requirement cell becomes a link to #requirement/<id>. URLEncoder encodes a space as
        // "+", which is replaced so that "REQ 1" gives #requirement/REQ%201. Any other value is
        // written through toString, so a null cell throws NullPointerException.
        if (value instanceof Requirement req) {
          this.builder
              .append("<a href=\"#requirement/")
              .append(URLEncoder.encode(req.getID(), StandardCharsets.UTF_8).replace("+", "%20"))
              .append("\">")
              .append(StringEscapeUtils.escapeHtml(req.getID()))
              .append("</a>");
        } else {
          this.builder.append(value.toString());
        }
        this.builder.append("</td>");
      }
      this.builder.append("</tr>");
      return this;
    }

    /**
     * Closes tbody and table. Like the bullet list, it appends again on each call.
     */
    public final StringBuilder finish() {
      this.builder.append("</tbody>");
      this.builder.append("</table>");
      return this.builder;
    }

    @Override
    public final Table addRowHighlight(Object... row) {
      this.builder.append("<tr>");
      for (var value : row) {
        // Every cell, requirements included, is written through the owner's highlight, so it comes
        // out escaped and with its matches marked rather than as a link.
        var text = value.toString();
        if (text != null) {
          var highlighted = this.owner.highlight(text);
          this.builder.append("<td>").append(highlighted).append("</td>");
        }
      }
      this.builder.append("</tr>");
      return this;
    }
  }

  final class HtmlLine implements Line {

    private StringBuilder builder;

    HtmlLine() {
      this.builder = new StringBuilder();
    }

    @Override
    public final Line addText(String text) {
      this.builder.append(StringEscapeUtils.escapeHtml(text));
      return this;
    }

    @Override
    public final Line addHyperlink(Requirement req) {
      // Writes the requirement ID as text through addText, not as an anchor.
      this.addText(StringEscapeUtils.escapeHtml(req.getID()));
      return this;
    }

    @Override
    public final Line addItalic(String text) {
      this.builder.append("<i>").append(StringEscapeUtils.escapeHtml(text)).append("</i>");
      return this;
    }

    public final StringBuilder getBuilder() {
      return this.builder;
    }
  }

  final class HtmlUri implements ReqRendererFormat.Uri {

    private String value;

    /**
     * The escaped URI serves as both href and data-source-uri, and the escaped alt text becomes
     * the link text; the markup is built once here.
     */
    private HtmlUri(String uri, String altText) {
      var escapeHtml = StringEscapeUtils.escapeHtml(uri);
      this.value =
          new StringBuilder("<a href=\"")
              .append(escapeHtml)
              .append("\" data-source-uri=\"")
              .append(escapeHtml)
              .append("\">")
              .append(StringEscapeUtils.escapeHtml(altText))
              .append("</a>")
              .toString();
    }

    @Override
    public final @NonNull String toString() {
      return Objects.requireNonNull(this.value);
    }
  }

  /**
   * Private, so instances come only from renderDocument, which supplies the page builder and the
   * highlighter.
   */
  private HtmlRenderer(
      StringBuilder sb, UnaryOperator<String> highlighter, TableFormatting tableFormatting) {
    this.out = sb;
    this.highlighter = highlighter;
    this.tableFormatting = tableFormatting;
  }

  @Override
  public final void addTable(Table table) {
    // finish closes the table, and the newline separates it from whatever is appended next.
    this.out.append(((HtmlRenderer.HtmlTable) table).finish()).append('\n');
  }

  @Override
  public final Table createTable(String id, Object... columns) {
    HtmlTable htmlTable;
    // Each call starts a separate table bound to this renderer; nothing reaches the page until
    // addTable.
    return htmlTable = this.new HtmlTable(id, columns);
  }

  @Override
  public final void addBlock(String text) {
    this.out.append("<pre>").append(StringEscapeUtils.escapeHtml(text)).append("</pre>");
  }

  @Override
  public final void addReqSubSection(String text) {
    this.out
        .append("<h2>")
        .append(StringEscapeUtils.escapeHtml(text))
        .append("</h2>")
        .append('\n');
  }

  @Override
  public final void addLine(String line) {
    this.out.append(StringEscapeUtils.escapeHtml(line)).append("<br>");
  }

  @Override
  public final void addLine(Line line) {
    // Copies the line's builder contents into the page and ends them with a newline, not <br>.
    this.out.append(((HtmlRenderer.HtmlLine) line).builder).append('\n');
  }

  @Override
  public final Line createLine() {
    return this.new HtmlLine();
  }

  @Override
  public final void addBulletList(BulletList bulletList) {
    this.out.append(((HtmlRenderer.HtmlBulletList) bulletList).finish());
  }

  @Override
  public final BulletList createBulletList() {
    return new HtmlBulletList();
  }

  public static String renderDocument(
      ReqProject project,
      List<@NonNull ? extends RequirementAttribute> origAttributes,
      List<@NonNull ? extends RequirementAttribute> computedAttributes,
      Output output,
      Object reqObject,
      Requirement requirement) {
    // 4096 is only the initial capacity and the builder grows as needed.
    var builder = new StringBuilder(4096);
    builder.append("<!DOCTYPE html><html>");
    builder.append("<head>");
    builder.append("<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">");
    builder.append("<style type=\"text/css\">");
    builder.append(
        "* {font-family: \"Trebuchet MS\", Arial, Helvetica, sans-serif; font-size: 0.95em;}");
    builder.append("h1 {font-size: 1.3em;}");
    builder.append("h2 {font-size: 1.1em;}");
    // Each fragment containing a ${...} placeholder is resolved through ColorScheme.resolveCss
    // before it is appended.
    builder.append(
        "table { border-collapse: collapse; width: 100%;}td, th {"
            + ColorScheme.resolveCss(" border: 1px solid ${REPORT_TABLE_HEADER};")
            + " padding: 3px;}"
            + ColorScheme.resolveCss("tr:hover {background-color: ${REPORT_TABLE_HEADER};}")
            + "th { padding-top: 3px; padding-bottom: 3px; text-align: left;"
            + ColorScheme.resolveCss(" background-color: ${REPORT_TITLE_BACKGROUND};")
            + ColorScheme.resolveCss(" color: ${REPORT_TITLE_TEXT};")
            + "}\n");
    builder.append(
        "pre, .requirement-text-block { display: block; margin-top: 1em; margin-bottom: 1em; padding: 7px;"
            + ColorScheme.resolveCss(
                "white-space:pre-wrap; word-wrap:break-word; background: ${REPORT_TABLE_BACKGROUND}; }"));
    // Inherits the pre styling above but resets white-space, so HTML inside the block wraps like
    // normal text.
    builder.append(".requirement-text-block { white-space:normal; }");
    builder.append(
        ColorScheme.resolveCss(
                ".highlightme { background-color:${REPORT_HIGHLIGHT}; border-radius: 55px; border: 2px solid ${REPORT_TABLE_BORDER};")
            + "word-wrap: break-word; }");
    builder.append(
        ".requirement-image{vertical-align:middle;max-width:100%;height:auto;break-inside:avoid}");
    builder.append("</style>");
    builder.append("</head>");
    builder.append("<body>");
    // Closes over output and reqObject. The marker strings here must match the ones highlight
    // replaces.
    UnaryOperator<String> highlighter =
        (String s) -> output.highlight(reqObject, s, "!REQMARKIN!", "!REQMARKOUT!");
    HtmlRenderer renderer =
        new HtmlRenderer(builder, highlighter, TableFormatting.from(project));
    ReqRenderer r = new ReqRenderer();
    // convert drives all content through the renderer, which writes into builder between the body
    // tags.
    r.convert(project, origAttributes, computedAttributes, requirement, renderer);
    builder.append("</body>");
    builder.append("</html>");
    return builder.toString();
  }

  @Override
  public final void addReqSectionHighlight(Requirement r) {
    var reqId = reqSectionName(r);
    this.out.append("<h1>").append(this.highlight(reqId)).append("</h1>");
  }

  @Override
  public final void addBlockHighlight(@NonNull String text) {
    this.out.append("<pre>").append(this.highlight(text)).append("</pre>");
  }

  @Override
  public final void addBlockHighlight(@NonNull String text, DocSlice slice) {
    // With TAB formatting cells keep their newlines. Otherwise each line break becomes <br>, with
    // \r\n replaced first so "a\r\nb" yields a single <br> instead of two.
    UnaryOperator<String> cellHighlighter =
        tableFormatting == TableFormatting.TAB
            ? this::highlight
            : s -> {
              var html = this.highlight(s);
              return html.replace("\r\n", "<br>")
                  .replace("\r", "<br>")
                  .replace("\n", "<br>");
            };
    // DocSliceTableHtml receives the pre and requirement-text-block wrappers along with the shared
    // image registry.
    this.out.append(
        DocSliceTableHtml.of(
            text,
            slice,
            tableFormatting,
            cellHighlighter,
            "<pre>",
            "</pre>",
            "<div class=\"requirement-text-block\">",
            "</div>",
            imageRegistry));
  }

  // Escapes the highlighted text and turns the highlight markers into spans.
  private @NonNull String highlight(@NonNull String original) {
    // The highlighter runs on the raw text and escaping follows. The markers hold no HTML special
    // characters, so they survive escaping, and the span tags added afterwards are not escaped.
    String htmlContent =
        StringEscapeUtils.escapeHtml(Objects.requireNonNull(this.highlighter.apply(original)));
    // The first replace merges matches separated by one space, so "a" and "b" in "a b" become one
    // span; it must run before the markers are turned into tags.
    return htmlContent
        .replace("!REQMARKOUT! !REQMARKIN!", " ")
        .replace("!REQMARKIN!", "<span class=\"highlightme\">")
        .replace("!REQMARKOUT!", "</span>");
  }

  @Override
  public final ReqRendererFormat.Uri createUri(String uri, String altText) {
    return this.new HtmlUri(uri, altText);
  }

}
