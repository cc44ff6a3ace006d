package com.lanreren.report.eclipse;

import com.lanreren.app.ReportFormatter;
import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;
import com.lanreren.error.AppException;
import com.lanreren.data.outapi.Output;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.report.ReportMessages;
import com.lanreren.report.Report;
import com.lanreren.util.XmlEscaper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.stream.XMLStreamException;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.IllegalDataException;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Report producing Eclipse content assist templates for the requirements.
 */
public final class EclipseContentAssistReport extends Report {

	/**
	 * Constructor.
	 * @param settings The settings of the project
	 */
	public EclipseContentAssistReport(final ReqProject settings) {
		super(settings);
	}


	@Override
	public void build(final Output output, final File file) throws IOException, AppException, XMLStreamException {
		try {
			// creating doc
			FileOutputStream out = new FileOutputStream(file);
			XMLOutputter xmlOutput = new XMLOutputter(Format.getPrettyFormat());
			Element temp = new Element("templates");
			Document doc = new Document(temp);

			// generic pattern
			String name = ReportFormatter.buildRequirementText(settings, "", null, true).replace("&lt;", "<").replace("&gt;",
					">");
			// buildRequirementText returns &lt; and &gt; entities; they are turned back into
			// literal brackets because JDOM escapes attributes and text itself on output and would
			// otherwise write &amp;lt;. The generic body uses ${cursor} so the caret lands inside
			// the pattern after insertion.
			String text =
					ReportFormatter.buildRequirementText(settings, "${cursor}", null, true).replace("&lt;",
							"<").replace("&gt;", ">");
			String description = ReportMessages.lookup("ReportEclipseContentAssist.GenericPattern");
			// ajout des tags commun
			addTemplates(temp, name, text, description);

			for (Requirement requirement : output.getRequirementByVersionmax(false, settings
					.getString2(com.lanreren.app.StandardProperties.positionFilterVersionMax))) {
				name = ReportFormatter.buildRequirementText(settings, null, requirement, false).replace("&lt;", "<").replace(
						"&gt;", ">");
				// Requirement templates insert the requirement tag itself, with no cursor
				// placeholder.
				text = name;
				StringBuilder requirementDescription = new StringBuilder();
				// The description is the title plus a space, then the text; it stays empty when
				// both are missing.
				if ((requirement.getTitle() != null) && !requirement.getTitle().isEmpty()) {
					requirementDescription.append(requirement.getTitle()).append(" ");
				}
				if ((requirement.getText() != null) && !requirement.getText().isEmpty()) {
					// long texts are truncated to 300 characters
					if (requirement.getText().length() > 300) {
						// Only the first 300 characters are kept, followed by "...": a
						// 450-character text becomes 303 characters.
						requirementDescription.append(requirement.getText(), 0, 300).append(
								"...");
					} else {
						requirementDescription.append(requirement.getText());
					}
				}
				addTemplates(temp, name, text, requirementDescription);
			}
			xmlOutput.output(doc, out);
			out.close();
		} catch (IllegalDataException e) {
			// JDOM throws IllegalDataException for characters not allowed in XML; the description
			// is stripped beforehand, but name and text are not.
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Add both templates for java and c/c++ in the XML
	 * @param temp XML element
	 * @param name name of the template, displayed when using Ctrl-Space
	 * @param text text to be displayed when using Ctrl-Space
	 * @param description description of the template
	 */
	private static void addTemplates(final Element temp, final String name, final String text,
			final CharSequence description) {
		// Stripped so JDOM accepts it; the same cleaned description is used for both templates.
		String descriptionInverted = XmlEscaper.stripInvalidXmlChars(description);
		// suite du contenu de la section template
		Element child;
		// ajout pour le c++
		child = new Element("template");
		child.setAttribute(new org.jdom2.Attribute("autoinsert", "false"));
		child.setAttribute(new org.jdom2.Attribute("context", "org.eclipse.cdt.ui.text.templates.comment"));
		child.setAttribute(new org.jdom2.Attribute("deleted", "false"));
		child.setAttribute(new org.jdom2.Attribute("description", descriptionInverted));
		child.setAttribute(new org.jdom2.Attribute("enabled", "true"));
		child.setAttribute(new org.jdom2.Attribute("name", name));
		child.setText(text);
		temp.addContent(child);

		child = new Element("template");
		// suite du contenu de la section template
		child.setAttribute(new org.jdom2.Attribute("autoinsert", "false"));
		child.setAttribute(new org.jdom2.Attribute("context", "java"));
		child.setAttribute(new org.jdom2.Attribute("deleted", "false"));
		child.setAttribute(new org.jdom2.Attribute("description", descriptionInverted));
		child.setAttribute(new org.jdom2.Attribute("enabled", "true"));
		child.setAttribute(new org.jdom2.Attribute("name", name));
		child.setText(text);
		temp.addContent(child);
	}


	@Override
	public String getSuffix() {
		return "-eclipse-content-assist.xml";
	}

}
