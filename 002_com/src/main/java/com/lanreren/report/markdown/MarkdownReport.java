/*
 * Writes the whole report as one UTF-8 Markdown file. build first loads the full requirement list
 * and one list per status into fields. It then emits, in a fixed order, a title, a table of
 * contents, metrics, a file table with CRC32 checksums, syntax examples, rule statistics and one
 * section per non-empty status. Each block is assembled in a reused StringBuilder, printed, then
 * cleared with setLength(0). The contents and metrics helpers read the status lists, so they only
 * work after build has filled them.
 */
package com.lanreren.report.markdown;

import com.lanreren.core.AppInfo;
import com.lanreren.core.ProjectProperties;
import com.lanreren.core.ReqProject;
import com.lanreren.core.RequirementFormatter;
import com.lanreren.error.AppException;
import com.lanreren.data.inapi.ReqFile;
import com.lanreren.data.outapi.ComputationInfo;
import com.lanreren.data.outapi.Output;
import com.lanreren.data.outapi.REQSTATUS;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.report.ReportBuilder;
import com.lanreren.report.ReportMessages;
import com.lanreren.report.RequirementReportWriter;
import com.lanreren.report.excel.ErrorReports;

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
 * Markdown report writer implementation of {@link com.lanreren.report.ReportBuilder}.
 *
 */
public final class MarkdownReport extends ReportBuilder {
    /**
     * Both fields are set again on every build call; requirementsByStatus holds one collection per
     * REQSTATUS entry, stored at the position passed to REQSTATUS.of.
     */
    @SuppressWarnings("unchecked")
    private Collection<? extends Requirement> requirements, requirementsByStatus[];

    /**
     * Shared italic placeholder printed when the statistics section has no rows.
     */
    private static final ItalicText NONE = new ItalicText(ReportMessages.lookup("commonreport.value.NONE"));

	public MarkdownReport(ReqProject p) {
		super(p);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void build(Output o, File file) throws IOException, AppException {
		PrintWriter out = null;
		try {
			{
				// get requirements
				requirements = o.getRequirementByVersionmax(true, settings.getProperty(ProjectProperties.POSITION_FILTER_VERSION_MAX));
                
                // by status
                requirementsByStatus = new Collection[REQSTATUS.list().size()];
                // Each per-status lookup passes the same flag and version-max setting as the full
                // list, plus a status, so all lists are filtered alike.
                for (int i = 0; i < REQSTATUS.list().size(); i++) {
                    requirementsByStatus[i] = o.getRequirementByVersionmaxAndStatus(REQSTATUS.of(i), true, settings.getProperty(ProjectProperties.POSITION_FILTER_VERSION_MAX));
                }
			}

			// The stream is never closed directly; closing the PrintWriter in the finally block
			// closes the wrapped writer and stream, and if this constructor throws, out stays null
			// and nothing is closed.
			FileOutputStream fileOut = new FileOutputStream(file);

			out = new PrintWriter(new OutputStreamWriter(fileOut, "UTF-8"));

			StringBuilder sb = new StringBuilder();

			sb.setLength(0);

			AppInfo.getName();
			AppInfo.getVersion();

			sb.append(new Heading(AppInfo.getName() + " Report", 1)).append('\n');
			sb.append('\n');

			out.println(sb);
			sb.setLength(0);

			// The contents list reads requirementsByStatus, which is why the lists are loaded
			// before any output is written.
			appendTableOfContents(sb);
			out.println(sb);
			sb.setLength(0);

			appendMetrics(sb, o);
			out.println(sb);
			out.println();
			// The target "#" jumps to the top of the rendered page; the same link ends every
			// top-level section.
			out.println(new Link("Back to home", "#"));
			out.println();
			sb.setLength(0);

			appendFileTable(sb, o);
			out.println(sb);
			out.println();
			out.println(new Link("Back to home", "#"));
			out.println();
			sb.setLength(0);
            
            sb.append(new Heading("Syntax", 1)).append('\n');
            sb.append('\n');
            sb.append(new Heading("Statement", 2)).append('\n');
            // The syntax section shows the header and summary-line formats that
            // RequirementFormatter builds from the project settings, each as a code block.
            sb.append(new CodeBlock(RequirementFormatter.buildReportHeader(settings))).append('\n');
            sb.append('\n');
            sb.append(new Heading("Coverage", 2)).append('\n');
            sb.append(new CodeBlock(RequirementFormatter.buildSummaryLine(settings))).append('\n');
            sb.append('\n');
			
			out.println(sb);
			out.println();
			out.println(new Link("Back to home", "#"));
			out.println();
			sb.setLength(0);
            
            // statistics
            
            sb.append(new Heading(ReportMessages.lookup("control.statistics.TITLE"), 1)).append("\n");
            sb.append("\n");
            sb.append("\n");
            
            Table.Builder buildStats = new Table.Builder().withAlignments(1, 1);
			buildStats.addRow(
                    ReportMessages.lookup("control.statistics.ORIGIN"), 
                    ReportMessages.lookup("control.statistics.COUNT"), 
                    ReportMessages.lookup("control.statistics.DESC"),
                    ReportMessages.lookup("control.statistics.WORKAROUND"));
            
            int total;
            // registerRules reports each row through the callback, which adds it to the table; its
            // return value picks between printing the table and the NONE placeholder, so a zero
            // result drops the header row too.
            if ((total = ErrorReports.registerRules(requirements, (String origin, int num, String desc, String workaround) -> {
                buildStats.addRow(origin, num, desc, workaround);
            })) > 0) {
                sb.append(buildStats.build()).append("\n");
            } else {
                sb.append(NONE).append("\n");
            }
            
            sb.append("\n");
            
            out.println(sb);
			out.println();
			out.println(new Link("Back to home", "#"));
			out.println();
			sb.setLength(0);

			out.println(new Heading("Requirements", 1));
			out.println();

			for (REQSTATUS st : REQSTATUS.list()) {
				// Statuses with no requirements get no section; the contents and metrics skip the
				// same statuses, so every contents link has a target.
				if (requirementsByStatus[st.ordinal()].size() <= 0) {
					continue;
				}

				String title = st.title();
				out.println();
				out.println(new Heading(title, 2));

				out.println();
				out.println("Requirements: ");
				out.println();

				// First a line of links to each requirement's anchor, with IDs in backticks
				// separated by spaces.
				for (Requirement r : requirementsByStatus[st.ordinal()]) {
					out.print(
							new Link("`" + r.getID() + "`", '#' + MarkdownWriter.requirementAnchor(r))
					);
					out.print(' ');
				}

				out.println();
				out.println();
				out.println(new Link("Back to home", "#"));
				out.println();
				out.println();

				for (Requirement r : requirementsByStatus[st.ordinal()]) {
					{
						// The buffer is cleared per requirement so each iteration prints only its
						// own rule plus the details that MarkdownWriter appends into sb.
						sb.setLength(0);
						
						sb.append(new HorizontalRule(40)).append('\n');
						sb.append('\n');

						MarkdownWriter out0 = new MarkdownWriter(sb);

						RequirementReportWriter writer = new RequirementReportWriter();

						writer.writeRequirement(settings, r, out0);
					}

					out.println(sb);
					// The anchor is built from the same title as the status heading, so the link
					// returns to that heading.
					out.println(new Link("Back to " + title + " section", '#' + MarkdownWriter.toAnchorId(title)));
					out.println();
				}
			}
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	private static void appendFileTable(StringBuilder sb, Output o) {
		sb.append(new Heading("Files", 1)).
				append('\n');

        sb.append('\n');
        
		Table.Builder buildFile = new Table.Builder().withAlignments(1, 1);
		buildFile.addRow("ID", "File", "Size", "CRC32");
        
        // compute CRC
		for (ReqFile f: o.getFiles()) {
            Object checksum;
            try {
                // Any failure to read the file yields '-' in the checksum column instead of
                // stopping the report.
                long crc32 = FileUtils.checksumCRC32(f.toFile());
                checksum = crc32;
            } catch (Exception e) {
                checksum = '-';
            }
			// Size is the file length in bytes; java.io.File.length gives 0 for a missing file.
			buildFile.addRow(f.getID3(), f.getName(), Long.valueOf(f.toFile().length()).toString(), checksum);
		}

		sb.append(buildFile.build());

        sb.append('\n');
		sb.append('\n');
	}

	private void appendMetrics(StringBuilder sb, Output o) {
		sb.append(new Heading("Metrics", 1)).
				append('\n');

		sb.append('\n');

		ComputationInfo c = o.getComputationInfo();

		sb.append(new Text("Management rate: "));
		sb.append(new Text(Requirement.rate2String(c.getManagementRate())));
		sb.append('\n');

		sb.append('\n');

		sb.append(new Text("Coverage rate: "));
		sb.append(new Text(Requirement.rate2String(c.getCoverageRate())));
		sb.append('\n');

		sb.append('\n');

		sb.append(new Text("Requirement number: "));
		sb.append('\n');

		sb.append('\n');

		Table.Builder buildMetrics = new Table.Builder().withAlignments(1, 1);
		buildMetrics.addRow("Status", "Count");
        

		for (int i = 0; i < REQSTATUS.list().size(); i++) {
			if (requirementsByStatus[i].size() > 0) {
				buildMetrics.addRow(REQSTATUS.of(i).title(), requirementsByStatus[i].size());
			}
		}

		// TOTAL is the size of the full list, not a sum of the status rows above.
		buildMetrics.addRow(new BoldText("TOTAL"), new BoldText(requirements.size()));
        
		sb.append(buildMetrics.build());
		sb.append('\n');

		sb.append('\n');
	}
	
	private void appendTableOfContents(StringBuilder sb) {
		sb.append(new Heading("Table of content", 1)).append('\n');
        sb.append('\n');
		// Each entry links by passing the same title its heading uses through
		// MarkdownWriter.toAnchorId, so a changed heading text must be changed here too.
		sb.append("* ").append(toAnchorLink("Metrics")).append('\n');
		sb.append("* ").append(toAnchorLink("Files")).append('\n');
        
        sb.append("* ").append(toAnchorLink("Syntax")).append('\n');
        
        sb.append("* ").append(toAnchorLink(ReportMessages.lookup("control.statistics.TITLE"))).append('\n');
		sb.append("* ").append(toAnchorLink("Requirements")).append('\n');

		for (int i = 0; i < REQSTATUS.list().size(); i++) {
			if (requirementsByStatus[i].size() > 0) {
                String title = REQSTATUS.of(i).title();
				// Status entries are indented as a sub-list under Requirements.
				sb.append("   * ").append(toAnchorLink(title)).append('\n');
			}
		}
		sb.append('\n');
	}

	@Override
	public final String getSuffix() {
		return ".md";
	}

	/**
	 * Builds a link to the section with the given title.
	 *
	 * @param title section title
	 * @return link
	 */
	private static Link toAnchorLink(String title) {
		return new Link(title, "#" + MarkdownWriter.toAnchorId(title));
	}
}
