/*
 * Writes the whole requirement report as one UTF-8 Markdown file. build first filters requirements
 * by the configured maximum version, both in total and per status, and stores them in the two
 * fields that every later section reads, so that step must run before any writing. Sections then
 * follow in a fixed order: title, table of contents, metrics, input files, syntax, control
 * statistics and per-status requirement details. Most sections are built in one reused
 * StringBuilder, cleared with setLength(0), then printed and followed by a link back to the top.
 */
package com.lanreren.report.markdown;

import com.lanreren.app.AppInfo;
import com.lanreren.app.ReportFormatter;
import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;
import com.lanreren.error.AppException;
import com.lanreren.data.inapi.ReqFile;
import com.lanreren.data.outapi.ComputationInfo;
import com.lanreren.data.outapi.Output;
import com.lanreren.data.outapi.REQSTATUS;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.report.ReportMessages;
import com.lanreren.report.Report;
import com.lanreren.report.RequirementReportWriter;
import com.lanreren.report.excel.ErrorSummary;
import com.lanreren.report.excel.RuleRegistrar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Collection;

import net.steppschuh.markdowngenerator.link.Link;
import net.steppschuh.markdowngenerator.rule.HorizontalRule;
import net.steppschuh.markdowngenerator.table.Table;
import net.steppschuh.markdowngenerator.text.Text;
import net.steppschuh.markdowngenerator.text.code.CodeBlock;
import net.steppschuh.markdowngenerator.text.emphasis.BoldText;
import net.steppschuh.markdowngenerator.text.emphasis.ItalicText;
import net.steppschuh.markdowngenerator.text.heading.Heading;

import org.apache.commons.io.FileUtils;

/**
 * Write report in Markdown format
 *
 */
public final class MarkdownReport extends Report {

    /**
     * One shared italic placeholder, written in the statistics section when no control error is
     * registered.
     */
    private static final ItalicText noneText = new ItalicText(ReportMessages.lookup("commonreport.value.NONE"));

    /**
     * Slot i holds the requirements whose status is REQSTATUS.of(i). build fills every slot, so an
     * empty status gives an empty collection, never null.
     */
    private Collection<? extends Requirement>[] requirementsByStatus;
    private Collection<? extends Requirement> requirements;

    public MarkdownReport(ReqProject settings) {
        super(settings);
    }

    @Override
    public final void build(Output output, File file) throws IOException, AppException {
        PrintWriter writer = null;

        try {
            // The same maximum-version setting filters both the total list and each per-status
            // list, so every section counts the same filtered set.
            requirements = output.getRequirementByVersionmax(true, settings.getString2(StandardProperties.positionFilterVersionMax));
            // Java cannot create an array of a generic type, so a raw Collection array is created
            // here, with an unchecked assignment.
            requirementsByStatus = new Collection[REQSTATUS.list().size()];
            for (int i = 0; i < REQSTATUS.list().size(); i++) {
                requirementsByStatus[i] = output.getRequirementByVersionmaxAndStatus(REQSTATUS.of(i), true, settings.getString2(StandardProperties.positionFilterVersionMax));
            }

            FileOutputStream stream = new FileOutputStream(file);
            // The encoding is fixed to UTF-8 instead of the platform default.
            writer = new PrintWriter(new OutputStreamWriter(stream, "UTF-8"));

            StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.setLength(0);
            AppInfo.getName();
            AppInfo.getVersion();
            // Headings are linked by anchors that MarkdownWriter.toAnchorId derives from their
            // text. Each heading text here must therefore match the label passed to headingLink in
            // the table of contents.
            stringBuilder.append(new Heading(AppInfo.getName() + " Report",1)).append('\n');
            stringBuilder.append('\n');
            writer.println(stringBuilder);

            stringBuilder.setLength(0);
            stringBuilder.append(new Heading("Table of content",1)).append('\n');
            stringBuilder.append('\n');
            stringBuilder.append("* ").append(headingLink("Metrics")).append('\n');
            stringBuilder.append("* ").append(headingLink("Files")).append('\n');
            stringBuilder.append("* ").append(headingLink("Syntax")).append('\n');
            stringBuilder.append("* ").append(headingLink(ReportMessages.lookup("control.statistics.TITLE"))).append('\n');
            stringBuilder.append("* ").append(headingLink("Requirements")).append('\n');
            // Only statuses with at least one requirement get a nested entry. The requirements
            // section below skips empty statuses the same way, so every entry has a matching
            // heading.
            for (int i = 0; i < REQSTATUS.list().size(); i++)
                if (requirementsByStatus[i].size() > 0) {
                    String title = REQSTATUS.of(i).title();
                    stringBuilder.append("   * ").append(headingLink(title)).append('\n');
                }
            stringBuilder.append('\n');
            writer.println(stringBuilder);

            stringBuilder.setLength(0);
            stringBuilder.append(new Heading("Metrics",1)).append('\n');
            stringBuilder.append('\n');
            {
                ComputationInfo computationInfo = output.getComputationInfo();

                // Both rates come from the output's computation info, and each value is written as
                // a separate paragraph.
                stringBuilder.append(new Text("Management rate: ")).append(new Text(computationInfo.getManagementRate().toText(1))).append('\n');
                stringBuilder.append('\n');
                stringBuilder.append(new Text("Coverage rate: ")).append(new Text(computationInfo.getCoverageRate().toText(1))).append('\n');
                stringBuilder.append('\n');
                stringBuilder.append(new Text("Requirement number: ")).append('\n');
                stringBuilder.append('\n');
                Table.Builder table = new Table.Builder().withAlignments(1, 1);
                table.addRow("Status", "Count");
                // One row per non-empty status, then a bold TOTAL row with the size of the whole
                // filtered list.
                for (int i = 0; i < REQSTATUS.list().size(); i++)
                    if (requirementsByStatus[i].size() > 0)
                        table.addRow(REQSTATUS.of(i).title(), requirementsByStatus[i].size());

                table.addRow(new BoldText("TOTAL"), new BoldText(requirements.size()));
                stringBuilder.append(table.build());
            }
            stringBuilder.append('\n');
            stringBuilder.append('\n');
            writer.println(stringBuilder);

            writer.println();
            // A bare "#" target jumps to the top of the document.
            writer.println(new Link("Back to home", "#"));
            writer.println();

            stringBuilder.setLength(0);
            stringBuilder.append(new Heading("Files",1)).append('\n');
            stringBuilder.append('\n');
            Table.Builder table = new Table.Builder().withAlignments(1, 1);
            table.addRow("ID", "File", "Size", "CRC32");
            // Lists each input file with its ID, name, length in bytes and CRC32 checksum.
            for (ReqFile file2 : output.getFiles())
                try {
                    // FileUtils.checksumCRC32 reads the whole file. If that read or any other call
                    // in the row fails, the catch writes the row again with '-' in place of the
                    // checksum.
                    long sum = FileUtils.checksumCRC32(file2.toFile());
                    table.addRow(file2.getID3(), file2.getName(), Long.valueOf(file2.toFile().length()).toString(), sum);
                } catch (Exception e) {
                    table.addRow(file2.getID3(), file2.getName(), Long.valueOf(file2.toFile().length()).toString(), '-');
                }
            stringBuilder.append(table.build());
            stringBuilder.append('\n');
            stringBuilder.append('\n');
            writer.println(stringBuilder);

            writer.println();
            writer.println(new Link("Back to home", "#"));
            writer.println();

            stringBuilder.setLength(0);
            stringBuilder.append(new Heading("Syntax",1)).append('\n');
            stringBuilder.append('\n');
            stringBuilder.append(new Heading("Statement",2)).append('\n');
            // The statement and coverage lines are produced by ReportFormatter from the project
            // settings and shown as code blocks.
            stringBuilder.append(new CodeBlock(ReportFormatter.buildReportData(settings))).append('\n');
            stringBuilder.append('\n');
            stringBuilder.append(new Heading("Coverage",2)).append('\n');
            stringBuilder.append(new CodeBlock(ReportFormatter.buildSummaryLine(settings))).append('\n');
            stringBuilder.append('\n');
            writer.println(stringBuilder);

            writer.println();
            writer.println(new Link("Back to home", "#"));
            writer.println();

            stringBuilder.setLength(0);
            stringBuilder.append(new Heading(ReportMessages.lookup("control.statistics.TITLE"),1)).append("\n");
            stringBuilder.append("\n");
            stringBuilder.append("\n");
            Table.Builder tableBuilder = new Table.Builder().withAlignments(1, 1);
            tableBuilder.addRow(
                    ReportMessages.lookup("control.statistics.ORIGIN")
                    , ReportMessages.lookup("control.statistics.COUNT")
                    , ReportMessages.lookup("control.statistics.DESC")
                    , ReportMessages.lookup("control.statistics.WORKAROUND"));

            // ErrorSummary.countAndRegisterErrors groups errors by their rule's error text and
            // calls this lambda once per distinct text, most frequent first. For errors keyed A,
            // A, B, the rows are (A, 2) and then (B, 1).
            RuleRegistrar rules = (category, count, message, workaround) -> tableBuilder.addRow(category, count, message, workaround);

            int rowCount;
            // The return value is the number of distinct error texts, 2 in the example above. At
            // zero, the placeholder is written instead of a table that would hold only its header
            // row.
            if ((rowCount = ErrorSummary.countAndRegisterErrors(requirements,rules)) > 0)
                stringBuilder.append(tableBuilder.build()).append("\n");
            else
                stringBuilder.append(noneText).append("\n");

            stringBuilder.append("\n");
            writer.println(stringBuilder);

            writer.println();
            writer.println(new Link("Back to home", "#"));
            writer.println();

            writer.println(new Heading("Requirements",1));
            writer.println();

            for (REQSTATUS status : REQSTATUS.list()) {
                // The slot is read by status.ordinal(), while it was filled by the index passed to
                // REQSTATUS.of.
                int count = requirementsByStatus[status.ordinal()].size();
                String title = status.title();

                if (count > 0) {
                    writer.println();
                    writer.println(new Heading(title,2));
                    writer.println();
                    writer.println("Requirements: ");
                    writer.println();

                    for (Requirement e : requirementsByStatus[status.ordinal()]) {
                        // A compact index of the IDs, each in code style and linked to the
                        // requirement's own anchor, separated by spaces.
                        writer.print(new Link("`"+e.getID()+"`","#"+MarkdownWriter.requirementAnchor(e)));
                        writer.print(" ");
                    }

                    writer.println();
                    writer.println();
                    writer.println(new Link("Back to home", "#"));
                    writer.println();
                    writer.println();

                    // Each requirement gets its own block: the shared builder is cleared, a
                    // horizontal rule is added, and then RequirementReportWriter writes through a
                    // MarkdownWriter built on that same builder. The builder is printed
                    // afterwards.
                    for (Requirement e : requirementsByStatus[status.ordinal()]) {
                        stringBuilder.setLength(0);
                        stringBuilder.append(new HorizontalRule(40)).append('\n');
                        stringBuilder.append('\n');
                        MarkdownWriter markdown = new MarkdownWriter(stringBuilder);
                        RequirementReportWriter reportWriter = new RequirementReportWriter();
                        reportWriter.writeRequirement(settings, e, markdown);
                        writer.println(stringBuilder);
                        // The target uses the same toAnchorId rule as headingLink, so it reaches
                        // this status's level-2 heading.
                        writer.println(new Link("Back to "+title+" section","#"+MarkdownWriter.toAnchorId(title)));

                        writer.println();
                    }
                }
            }

        } catch (Throwable e) {
            // writer is null only if the failure came before it was created. The throwable is
            // rethrown unchanged; because the try body throws only IOException, AppException or
            // unchecked types, the throws clause still holds.
            if (writer != null) // concerning writer closing if it fails to open
                writer.close();
            throw e;
        }
        // On the normal path the writer is closed once, after every section has been printed.
        writer.close();
    }

    @Override
    public final String getSuffix() {
        // File extension of the generated report.
        return ".md";
    }

    /**
     * Builds a table-of-contents link whose target uses the same anchor rule as the headings it
     * points to.
     */
    private static Link headingLink(String heading) {
        return new Link(heading,"#"+ MarkdownWriter.toAnchorId(heading));
    }
}
