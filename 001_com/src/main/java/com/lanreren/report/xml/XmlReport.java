package com.lanreren.report.xml;

import com.lanreren.app.ReportFormatter;
import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;
import com.lanreren.error.AppException;
import com.lanreren.project.file.ProjectReqFile;
import com.lanreren.data.inapi.ReqFile;
import com.lanreren.data.outapi.ComputationInfo;
import com.lanreren.data.outapi.ControlError;
import com.lanreren.data.outapi.Coverage;
import com.lanreren.data.outapi.Output;
import com.lanreren.data.outapi.REQSTATUS;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.report.Report;
import com.lanreren.util.XmlEscaper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Utility to build the report in XML format.
 */
public final class XmlReport extends Report {

	/** Used to make properly shifted tags. */
	private int indent;

	/** The XMLStreamWriter used to generate the file. */
	private XMLStreamWriter writer;

	/**
	 * Constructor.
	 * @param settings The settings of the project
	 */
	public XmlReport(final ReqProject settings) {
		super(settings);
	}

	/**
	 * Writes the report of the output into the xml file.
	 * @param output The output containing the requirements
	 * @param file The xml file to fill
	 * @throws IOException If there is some problem while putting requirements in the XML
	 * @throws AppException If there is some problem while generating this requirement
	 * @throws XMLStreamException If an error occur during forming the XML
	 */
	@Override
	public void build(final Output output, final File file) throws IOException, AppException, XMLStreamException {
		// The PrintStream writes UTF-8, matching the encoding given to the writer and declared in
		// the XML header.
		try (FileOutputStream fos = new FileOutputStream(file);
				final PrintStream ps = new PrintStream(fos, true, StandardCharsets.UTF_8);) {
			// Uses whichever StAX implementation is available at runtime.
			XMLOutputFactory xmlof = XMLOutputFactory.newInstance();

			writer = xmlof.createXMLStreamWriter(ps, "UTF-8");
			writer.writeStartDocument("UTF-8", "1.0");
			// StAX does not indent, so every newline and padding in this file is written
			// explicitly with writeCharacters.
			writer.writeCharacters("\n");

			startElement("report");
			startElement("license");
			textElement("title", REQCHKECKER_REF);
			textElement("license", REQCHKECKER_LICENCE);
			textElement("url", "https://requirements.example");
			endElement();

			startElement("files");
			/** print files used as requirement source with CRC32 and LengthBytes **/
			for (ReqFile rf : output.getFiles()) {
				startElement("file");
				textElement("path", settings.resolveFilePath(rf));
				long crc;
				// A file whose checksum cannot be computed gets "-", so one unreadable file does
				// not abort the report.
				try {
					crc = FileUtils.checksumCRC32(rf.toFile());
					textElement("CRC32", crc + "");
				} catch (Exception e) {
					textElement("CRC32", "-");
				}
				// File.length() is 0 for a missing file.
				textElement("lengthBytes", rf.toFile().length() + "");
				endElement();
			}
			endElement();

			/** print Management rate and coverage rate for the whole analysis **/
			startElement("rates");
			// Read once here; it filters the requirement loop below.
			String positionFilter = settings.getString2(StandardProperties.positionFilterVersionMax);
			ComputationInfo computationInfo = output.getComputationInfo();
			textElement("management_rate", computationInfo.getManagementRate().toText(1));
			textElement("coverage_rate", computationInfo.getCoverageRate().toText(1));
			endElement();

			/** print the syntax top level of requirements used **/
			startElement("syntax");
			textElement("statement", ReportFormatter.buildReportData(settings));
			textElement("coverage", ReportFormatter.buildSummaryLine(settings));
			textElement("position_filters", settings.getPositionFilters().toString());
			endElement();

			/** print all requirements **/
			startElement("requirements");
			// Requirements are written grouped by status, in the order of REQSTATUS.list().
			for (REQSTATUS reqstatus : REQSTATUS.list()) {
				for (Requirement req : output.getRequirementByVersionmaxAndStatus(reqstatus, true, positionFilter)) {
					// Opened by hand instead of through startElement because attributes must be
					// written right after writeStartElement, before the newline; the indent raised
					// below is taken back by the endElement that closes this requirement.
					writer.writeCharacters(org.apache.commons.lang.StringUtils.leftPad("", indent));
					writer.writeStartElement("requirement");
					writer.writeAttribute("ID", req.getID());
					writer.writeAttribute("status", req.getErrorStatus().title());
					writer.writeAttribute("version", req.getVersionOrPrint().toString());
					writer.writeAttribute("management_rate", req.getManagementRate().toText(1));
					writer.writeAttribute("coverage_rate", req.getCoverageRate().toText(1));
					writer.writeCharacters("\n");

					indent += 2;
					textElement("title", req.getTitle());
					textElement("texte", req.getText());
					PositionInterface position;

					/** print statements and coverage **/
					startElement("references");
					// Statements may be null, and null entries are skipped.
					if (req.getStatements() != null) {
						for (PositionInterface statement : req.getStatements()) {
							position = statement;
							if (position != null) {
								writer.writeCharacters(org.apache.commons.lang.StringUtils.leftPad("", indent));
								writer.writeStartElement("position");
								ProjectReqFile projectReqFile = ProjectReqFile.createFromFile(position.getFile(),
										settings);
								writer.writeAttribute("path", settings.resolveFilePath(projectReqFile));
								writer.writeAttribute("inside", XmlEscaper.stripInvalidXmlChars(position.getPosInFile()));
								writer.writeAttribute("type", "statement");
								writer.writeEndElement();
								writer.writeCharacters("\n");
							}
						}
					}
					// A leaf without coverage still gets a placeholder position named "leaf" with
					// an empty inside; a requirement that is neither gets an empty references
					// element.
					if (req.hasCoverage()) {
						for (Coverage coverage : req.getCoverages()) {
							writer.writeCharacters(org.apache.commons.lang.StringUtils.leftPad("", indent));
							writer.writeStartElement("position");

							ProjectReqFile projectReqFile = ProjectReqFile.createFromFile(coverage.getFile(), settings);
							writer.writeAttribute("path", settings.resolveFilePath(projectReqFile));
							writer.writeAttribute("inside", coverage.getPosInFile());
							writer.writeAttribute("type", "coverage");
							writer.writeAttribute("coverstatus", coverage.getStatusText());
							writer.writeAttribute("version", coverage.getVersion().toString());

							/** referenced requirement inreq attribute **/
							Requirement enclosingRequirement = coverage.getEnclosingRequirement();
							// The inreq attribute is always written, empty when the coverage is
							// not inside another requirement.
							writer.writeAttribute("inreq", enclosingRequirement == null ? "" : enclosingRequirement
									.getID());
							writer.writeEndElement();
							writer.writeCharacters("\n");
						}
					} else if (req.isLeaf()) {
						writer.writeCharacters(org.apache.commons.lang.StringUtils.leftPad("", indent));
						writer.writeStartElement("position");
						writer.writeAttribute("name", "leaf");
						writer.writeAttribute("inside", "");
						writer.writeAttribute("type", "coverage");
						writer.writeEndElement();
						writer.writeCharacters("\n");
					}
					// Closes references.
					endElement();
					/** print errors related to the requirement req **/
					for (ControlError error : req.getComputed().getErrors()) {
						writer.writeCharacters(org.apache.commons.lang.StringUtils.leftPad("", indent));
						writer.writeStartElement("error");
						writer.writeAttribute("origin", error.getRule().getCategory());
						writer.writeAttribute("comment", error.getRule().getWorkaround());
						writer.writeAttribute("message", XmlEscaper.stripInvalidXmlChars(error.getMessage()));
						writer.writeEndElement();
						writer.writeCharacters("\n");
					}
					// Closes the requirement opened by hand above.
					endElement();
				}
			}
			endElement();

			/** ending tags **/
			writer.writeEndElement(); // for report
			writer.writeCharacters("\n");
			writer.writeEndDocument();

			// Flush pushes pending output; close() on an XMLStreamWriter does not close the
			// underlying stream, which the try-with-resources closes.
			writer.flush();
			writer.close();
		}
	}

	/**
	 * Creates the start of an xml section element, including space format.
	 * @param text The name of the xml element
	 * @throws XMLStreamException If an error occur during forming the XML
	 */
	private void startElement(final String text) throws XMLStreamException {
		// Each start pads with the current indent, then widens it by two for the children; every
		// call needs a matching endElement to keep indent balanced.
		writer.writeCharacters(org.apache.commons.lang.StringUtils.leftPad("", indent));
		writer.writeStartElement(text);
		writer.writeCharacters("\n");
		indent += 2;
	}

	/**
	 * Creates the end of an xml section element and correctly indent it.
	 * @throws XMLStreamException If an error occur during forming the XML
	 */
	private void endElement() throws XMLStreamException {
		// Lowered before padding so the closing tag lines up with its start tag: opened at 4,
		// children at 6, closed at 4.
		indent -= 2;
		writer.writeCharacters(org.apache.commons.lang.StringUtils.leftPad("", indent));
		writer.writeEndElement();
		writer.writeCharacters("\n");
	}

	/**
	 * Add the child of an section element.
	 * @param elementName The name of the child element
	 * @param text The name of the element to add in the child
	 * @throws XMLStreamException If an error occur during forming the XML
	 */
	private void textElement(final String elementName, final CharSequence text) throws XMLStreamException {
		writer.writeCharacters(org.apache.commons.lang.StringUtils.leftPad("", indent));
		writer.writeStartElement(elementName);
		// Characters not allowed in XML are removed here; the writer itself escapes &, < and >.
		writer.writeCharacters(XmlEscaper.stripInvalidXmlChars(text));
		writer.writeEndElement();
		writer.writeCharacters("\n");
	}

	@Override
	public String getSuffix() {
		return ".xml";
	}

}
