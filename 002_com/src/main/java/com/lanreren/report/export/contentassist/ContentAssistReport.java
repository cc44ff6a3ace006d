/*
 * Builds an XML file of IDE code templates from the project's requirements and writes it
 * pretty-printed to the given file. A generic header template comes first, then one template per
 * requirement returned by the maximum-version query. Each addTemplate call appends two template
 * elements under the root "templates" element, so every requirement yields two entries. Escaped
 * angle brackets from the formatter are turned back into literal characters, because JDOM escapes
 * text and attributes again when it writes them.
 */
package com.lanreren.report.export.contentassist;

import com.lanreren.core.ProjectProperties;
import com.lanreren.core.ReqProject;
import com.lanreren.core.RequirementFormatter;
import com.lanreren.core.TextUtils;
import com.lanreren.error.AppException;
import com.lanreren.data.outapi.Output;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.report.ReportBuilder;
import com.lanreren.report.ReportMessages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;

import javax.xml.stream.XMLStreamException;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.IllegalDataException;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Generates an XML Content Assist templates for Eclipse IDE.
 *
 */
public final class ContentAssistReport extends ReportBuilder {

    public ContentAssistReport(ReqProject settings) {
        super(settings);
    }

    @Override
    public void build(Output out, File outFile) throws IOException, AppException, XMLStreamException {
        try {
            final FileOutputStream fos = new FileOutputStream(outFile);
            final XMLOutputter output = new XMLOutputter(Format.getPrettyFormat());
            final Element xmlTemplates = new Element("templates");
            
            final Document doc = new Document(xmlTemplates);
            // The name is built with an empty string where the body below uses "${cursor}".
            // Undoing "&lt;" and "&gt;" keeps the output from holding double-escaped text such as
            // "&amp;lt;".
            final String headerTxt = RequirementFormatter.buildRequirementText(settings, "", null, true).replace("&lt;", "<").replace("&gt;", ">");
            final String headerCont = RequirementFormatter.buildRequirementText(settings, "${cursor}", null, true).replace("&lt;", "<").replace("&gt;", ">");
            addTemplate(xmlTemplates, headerTxt, headerCont, ReportMessages.lookup("ReportEclipseContentAssist.GenericPattern"));
            // The false flag and the maximum-version property are passed straight through. The
            // order of this collection sets the order of the templates in the file.
            Collection<Requirement> reqs = out.getRequirementByVersionmax(false, settings.getStringProperty(ProjectProperties.POSITION_FILTER_VERSION_MAX));
            
            for(Requirement r : reqs) {
                final String contentTxt = RequirementFormatter.buildRequirementText(settings, null, r, false).replace("&lt;", "<").replace("&gt;", ">");
                // The description is the title plus a trailing space, followed by the text cut to
                // 300 characters. For example, a 450-character text becomes its first 300
                // characters plus "...". A null or empty title or text adds nothing.
                final CharSequence description = new StringBuilder()
                    .append(r.getTitle() != null && !r.getTitle().isEmpty() ? r.getTitle() + " " : "")
                    .append(r.getText() != null && !r.getText().isEmpty() ? (r.getText().length() > 300 ? r.getText().substring(0, 300) + "..." : r.getText()) : "");
                // The same formatted text serves as both the template name and its body.
                addTemplate(xmlTemplates, contentTxt, contentTxt, description);
            }
            
            // The whole tree is written in one pass, and the stream is closed only after output
            // returns.
            output.output(doc, fos);
            fos.close();
        } catch (IllegalDataException ex) {
            ex.printStackTrace();
            throw ex;
        }
    }
    
    
    /**
     * Appends two template elements that share name, body, description and flags and differ only
     * in the context attribute.
     */
    private static void addTemplate(Element root, String name, String content, CharSequence description) {
        // Invalid XML characters are stripped from the description once and the result is shared
        // by both elements. Name and content are not stripped here.
        final String cleanDescription = TextUtils.stripInvalidXmlChars(description);
        
        final Element templateForComment = new Element("template");
        templateForComment.setAttribute(new Attribute("autoinsert", "false"));
        templateForComment.setAttribute(new Attribute("context", "org.eclipse.cdt.ui.text.templates.comment"));
        templateForComment.setAttribute(new Attribute("deleted", "false"));
        templateForComment.setAttribute(new Attribute("description", cleanDescription));
        templateForComment.setAttribute(new Attribute("enabled", "true"));
        templateForComment.setAttribute(new Attribute("name", name));
        templateForComment.setText(content);
        root.addContent(templateForComment);
        
        final Element templateForCode = new Element("template");
        templateForCode.setAttribute(new Attribute("autoinsert", "false"));
        templateForCode.setAttribute(new Attribute("context", "java"));
        templateForCode.setAttribute(new Attribute("deleted", "false"));
        templateForCode.setAttribute(new Attribute("description", cleanDescription));
        templateForCode.setAttribute(new Attribute("enabled", "true"));
        templateForCode.setAttribute(new Attribute("name", name));
        templateForCode.setText(content);
        root.addContent(templateForCode);
    }

    @Override
    public String getSuffix() {
        return "-eclipse-content-assist.xml";
    }
}
