/*
 * Streams a machine-readable XML report through StAX. It holds a license block, the input files
 * with CRC32 and size, the overall management and coverage rates, the syntax settings, and then
 * every requirement grouped by status. build creates the writer in the sw field, and every helper
 * writes through that field, so they can only run inside build. Indentation is done by hand
 * through the indent field. Each open element must be matched by exactly one close for the tags to
 * nest and line up.
 */
package com.lanreren.report.export.xml;

import com.lanreren.core.ProjectProperties;
import com.lanreren.core.ReqProject;
import com.lanreren.core.RequirementFormatter;
import com.lanreren.core.TextUtils;
import com.lanreren.error.AppException;
import com.lanreren.persistence.RequirementFile;
import com.lanreren.data.inapi.ReqFile;
import com.lanreren.data.outapi.ComputationInfo;
import com.lanreren.data.outapi.ControlError;
import com.lanreren.data.outapi.Coverage;
import com.lanreren.data.outapi.Output;
import com.lanreren.data.outapi.REQSTATUS;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.report.ReportBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Generates Machine readable main report generator.
 *
 */
public final class XmlReport extends ReportBuilder{

    /**
     * Writer shared by all helpers; it is assigned at the start of build.
     */
    private XMLStreamWriter sw;
    
    /**
     * Count of leading spaces for the next line; it goes up by 2 on each open and down by 2 on
     * each close. Inside report and requirements it is 4, so a requirement's title and text are
     * written at 6 spaces.
     */
    private int indent;
    
    public XmlReport(ReqProject settings) {
        super(settings);
    }
    
    @Override
    public void build(Output out, File outFile) throws IOException, AppException, XMLStreamException{    
        final FileOutputStream fos = new FileOutputStream(outFile);
        final PrintStream fout = new PrintStream(fos);
        
        sw = XMLOutputFactory.newInstance()
            .createXMLStreamWriter(fout, "UTF-8");
        sw.writeStartDocument("UTF-8", "1.0");
        // The writer adds no line breaks of its own, so every element is followed by an explicit
        // "\n".
        sw.writeCharacters("\n");
        
        openElement("report");

        // Copyright and licence of Lanreren
        openElement("license");
        writeElement("title", REQCHKECKER_REF);
        writeElement("license", REQCHKECKER_LICENCE);
        writeElement("url", "https://product.example");
        closeElement();
        
        // Files included in report
        openElement("files");
        for(ReqFile file : out.getFiles()){
            // Line for every included file
            openElement("file");
            writeElement("path", settings.resolveFilePath(file));
            try {
                // If the checksum fails, for example on an unreadable file, "-" is written and the
                // report goes on.
                writeElement("CRC32", Long.valueOf(FileUtils.checksumCRC32(file.toFile())).toString());
            }
            catch (Exception e) {
                writeElement("CRC32", "-");
            }
            // File.length returns 0 for a file that does not exist.
            writeElement("lengthBytes", Long.valueOf(file.toFile().length()).toString());
            closeElement();
        }
        closeElement();    

        // General rates
        openElement("rates");
        // Read once here and used again by the requirement query below.
        final String versionMax = settings.getStringProperty(ProjectProperties.POSITION_FILTER_VERSION_MAX);
        final ComputationInfo countInfo = out.getComputationInfo();
        writeElement("management_rate", Requirement.rate2String(countInfo.getManagementRate()));
        writeElement("coverage_rate", Requirement.rate2String(countInfo.getCoverageRate()));
        closeElement();

        // Syntax used in document
        openElement("syntax");
        writeElement("statement", RequirementFormatter.buildReportHeader(settings));
        writeElement("coverage", RequirementFormatter.buildSummaryLine(settings));
        writeElement("position_filters", settings.getPositionFilters().toString());
        closeElement();

        // Requirements
        openElement("requirements");
        // The outer loop follows the order of REQSTATUS.list, so the requirements come out grouped
        // by status, one query per status.
        for(REQSTATUS status : REQSTATUS.list()){
            final List<Requirement> reqs = out.getRequirementByVersionmaxAndStatus(status, true, versionMax);
            for(Requirement r : reqs){
                writeRequirement(r);
            }
        }
        closeElement();
        
        // The root end tag is written without padding, matching its start tag, which was written
        // at indent 0.
        sw.writeEndElement();
        sw.writeCharacters("\n");
        sw.writeEndDocument();
 
        // Flushing before close pushes buffered output to the stream. The PrintStream and the file
        // stream are closed after the writer.
        sw.flush();
        sw.close();
        
        fout.close();
        fos.close();
    }
    
    /**
     * Writes padding, the start tag and a newline, then adds 2 so that children nest one level
     * deeper.
     */
    private void openElement(String nodeName) throws XMLStreamException {
        sw.writeCharacters(StringUtils.leftPad("", indent));
        sw.writeStartElement(nodeName);
        sw.writeCharacters("\n");
        indent += 2;
    }

    private void closeElement() throws XMLStreamException {
        // The indent is lowered before padding so the end tag lines up with its matching start
        // tag.
        indent -= 2;
        sw.writeCharacters(StringUtils.leftPad("", indent));
        sw.writeEndElement();
        sw.writeCharacters("\n");
    }

    /**
     * Writes a one-line leaf element. Invalid XML characters are stripped first, and the writer
     * escapes reserved characters in the text.
     */
    private void writeElement(String nodeName, CharSequence value) throws XMLStreamException{
        sw.writeCharacters(StringUtils.leftPad("", indent));
        sw.writeStartElement(nodeName);
        sw.writeCharacters(TextUtils.stripInvalidXmlChars(value));
        sw.writeEndElement();
        sw.writeCharacters("\n");
    }

    /**
     * A requirement's start tag carries attributes, so it cannot go through openElement. The
     * indent is raised by hand below and lowered by the final closeElement. Inside it come the
     * title, the text, a references block with statement and coverage positions, and then the
     * error elements.
     */
    private void writeRequirement(Requirement r) throws XMLStreamException, IOException{
        // Start open tag with requirement Id
        sw.writeCharacters(StringUtils.leftPad("", indent));
        sw.writeStartElement("requirement");
        // Inline attributes of requirement
        sw.writeAttribute("ID", r.getID());
        sw.writeAttribute("status", r.getErrorStatus().title());
        sw.writeAttribute("version", r.getVersionOrPrint().toString());
        sw.writeAttribute("management_rate", r.getManagementRateString());
        sw.writeAttribute("coverage_rate", r.getCoverageRateString());
        sw.writeCharacters("\n");
        indent += 2;
        
        writeElement("title", r.getTitle());
        writeElement("texte", r.getText());
        
        openElement("references");    
        // Origin statements
        if (r.getStatements() != null) {
            for (PositionInterface refLine : r.getStatements()){ 
                if (refLine != null) {
                    // Write Origin line
                    sw.writeCharacters(StringUtils.leftPad("", indent));
                    sw.writeStartElement("position");
                    final RequirementFile rf = RequirementFile.createFromFile(refLine.getFile(), settings);
                    sw.writeAttribute("path", settings.resolveFilePath(rf));
                    sw.writeAttribute("inside", TextUtils.escapeXml(refLine.getPosInFile()));
                    sw.writeAttribute("type", "statement");
                    sw.writeEndElement();
                    sw.writeCharacters("\n");
                }
            }
        }
        
        // Coverage statements
        if (r.hasCoverage()){
            for (Coverage cov : r.getCoverages()){
                sw.writeCharacters(StringUtils.leftPad("", indent));
                sw.writeStartElement("position");
                final RequirementFile rf = RequirementFile.createFromFile(cov.getFile(), settings);
                sw.writeAttribute("path", settings.resolveFilePath(rf));
                sw.writeAttribute("inside", cov.getPosInFile());
                sw.writeAttribute("type", "coverage");
                sw.writeAttribute("coverstatus", cov.getStatusText());
                sw.writeAttribute("version", cov.getVersion().toString());
                final Requirement parentReq = cov.getParentRequirement();
                // A coverage with no parent requirement gets an empty "inreq" rather than no
                // attribute.
                sw.writeAttribute("inreq", parentReq == null ? "" : parentReq.getID());
                sw.writeEndElement();
                sw.writeCharacters("\n");
            }
        } else if (r.isLeaf()) {
            sw.writeCharacters(StringUtils.leftPad("", indent));
            sw.writeStartElement("position");
            sw.writeAttribute("name", "leaf");
            sw.writeAttribute("inside", "");
            sw.writeAttribute("type", "coverage");
            sw.writeEndElement();
            sw.writeCharacters("\n");
        }
        closeElement();

        // Issues on requirements
        for (ControlError err : r.getComputed().getErrors()){
            sw.writeCharacters(StringUtils.leftPad("", indent));
            sw.writeStartElement("error");
            sw.writeAttribute("origin", err.getRule().getCategory());
            sw.writeAttribute("comment", err.getRule().getWorkaround());
            sw.writeAttribute("message", TextUtils.stripInvalidXmlChars(err.getMessage()));
            sw.writeEndElement();
            sw.writeCharacters("\n");
        }
        
        // Balances the manual indent increase made after the requirement start tag.
        closeElement();
    }

    @Override
    public String getSuffix() {
        return ".xml";
    }
}
