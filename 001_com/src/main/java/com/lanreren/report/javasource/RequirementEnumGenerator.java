/*
 * Writes a Java source file declaring a public enum in package "requirements" through JavaPoet,
 * named after the output file's base name. A deprecated placeholder constant comes first, then one
 * constant per requirement returned for the configured maximum version. Each constant passes the
 * requirement's version text to the generated constructor and carries an HTML Javadoc with its ID,
 * title, status, version, footprint, file, tag values and text. makeJavaCompatible turns
 * requirement IDs into constant names, and getReportFile cleans the file name so the base name
 * read back in build can serve as the enum type name.
 */
package com.lanreren.report.javasource;

import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;
import com.lanreren.app.ReportFormatter;
import com.lanreren.project.file.PropertyDefinition2;
import com.lanreren.data.outapi.Output;
import com.lanreren.data.outapi.REQSTATUS;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.report.ReportMessages;
import com.lanreren.report.Report;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.TypeSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.Normalizer;

import javax.lang.model.SourceVersion;
import javax.lang.model.element.Modifier;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Report generating a list of enum items for each requirement by requirement
 * version
 */
public final class RequirementEnumGenerator extends Report {
	/**
	 * C'tor.
	 * 
	 * @param reqProject Input documents
	 */
	public RequirementEnumGenerator(ReqProject reqProject) {
		super(reqProject);
	}

	@Override
	public final void build(Output document, File outFile) throws IOException {
		final String filenameLabel = FilenameUtils.getBaseName(outFile.getPath());
		// These checks rely on getReportFile having replaced dots and hyphens, and they run only
		// when assertions are enabled.
		assert (!filenameLabel.contains(".")) : "report name shall be cleaned by calling code";
		assert (!filenameLabel.contains("-")) : "report name shall be cleaned by calling code";

		TypeSpec.Builder enumBuilder = TypeSpec.enumBuilder(filenameLabel).addModifiers(Modifier.PUBLIC);
		enumBuilder.addJavadoc(ReportMessages.lookup("commonreport.GENERATED_BY"));

		// Default: TBD not yet defined
		TypeSpec.Builder tbdField = TypeSpec.anonymousClassBuilder("$S", ReportMessages.lookup("commonreport.value.NA"));
		tbdField.addAnnotation(Deprecated.class);
		tbdField.addJavadoc("<b>" + ReportMessages.lookup("ReportJavaEnum.TOBEDEFINED") + "<b>\n@deprecated " + ReportMessages.lookup("ReportJavaEnum.TOEDEFINEDDESC"));
		// Added before the loop, so the placeholder is always the first constant of the enum.
		enumBuilder.addEnumConstant(ReportMessages.lookup("commonreport.value.TBD"), tbdField.build());

		// Add requirements
		for (Requirement requirement : document.getRequirementByVersionmax(false,
				settings.getString2(StandardProperties.positionFilterVersionMax))) {
			// "$S" makes JavaPoet emit the version as a quoted string literal, which feeds the
			// single String constructor added after the loop.
			TypeSpec.Builder builder = TypeSpec.anonymousClassBuilder("$S", requirement.getVersionOrPrint());
			StringBuilder javaDoc = new StringBuilder();
			// Deleted requirements, including those deleted with a coverage error, get @Deprecated
			// plus a @deprecated Javadoc tag, so code still using them draws compiler warnings.
			if (requirement.getErrorStatus().equals(REQSTATUS.DELETED)
					|| requirement.getErrorStatus().equals(REQSTATUS.DELETED_COVERED_ERROR)) {
				builder = builder.addAnnotation(Deprecated.class);
				javaDoc.append("@deprecated Requirement has been deleted<br>\n");
			}
			javaDoc.append("<b>").append(requirement.getID()).append(' ').append(requirement.getTitle())
					.append("</b><br>\n");
			javaDoc.append("<i>").append(ReportMessages.lookup("commonreport.field.STATUS")).append(": ").append(requirement.getErrorStatus().title()).append("</i><br>\n");
			javaDoc.append("<i>").append(ReportMessages.lookup("commonreport.field.VERSION")).append(": ").append(requirement.getVersion()).append("</i><br>\n");
			javaDoc.append("<i>").append(ReportMessages.lookup("commonreport.field.FOOTPRINT")).append(": ").append(requirement.getComputed().getFootPrint()).append("</i><br>\n");
			javaDoc.append("<i>").append(ReportMessages.lookup("commonreport.field.FILE")).append(": ").append(settings.resolvePath(requirement.getFirstStatementFilePath())).append("</i><br>\n");

			// One italic line per configured tag, labelled with the tag's label and filled with
			// that requirement's formatted tag value.
			for (PropertyDefinition2 statTag : settings.getStatTags()) {
				String statTagText = ReportFormatter.getRequirementTag(statTag, requirement);
				javaDoc.append("<i>").append(statTag.getLabel()).append(": ").append(statTagText).append("</i><br>\n");
			}
			javaDoc.append("<hr>\n");
			javaDoc.append(requirement.getText()).append("<br>\n");
			// Passing the text through "$L" keeps JavaPoet from reading a dollar sign in
			// requirement text as a format placeholder.
			builder.addJavadoc("$L", javaDoc.toString());
			// For example, an ID "REQ-1.2" becomes the constant REQ_1_2.
			final String constantName = makeJavaCompatible(requirement.getID());
			enumBuilder.addEnumConstant(constantName, builder.build());
		}

		// Add a field to store requirement VersionDSL
		enumBuilder.addField(String.class, "versionDsl", Modifier.PRIVATE, Modifier.FINAL).addMethod(MethodSpec.constructorBuilder()
				.addParameter(String.class, "versionDsl").addStatement("this.$N = $N", "versionDsl", "versionDsl")
				.build())
				.addMethod(MethodSpec.methodBuilder("getVersionDsl").addModifiers(Modifier.PUBLIC).returns(String.class)
						.addStatement("return $N", "versionDsl").build());

		// Generated enum
		JavaFile file = JavaFile.builder("requirements", enumBuilder.build()).build();
		FileOutputStream fos = new FileOutputStream(outFile);
		// The file is written as UTF-8, so non-ASCII titles and text in the Javadoc survive;
		// closing the PrintWriter also closes the stream.
		PrintWriter outWriter = new PrintWriter(new OutputStreamWriter(fos, "UTF-8"));
		file.writeTo(outWriter);
		outWriter.close();
	}

	/**
	 * Transform requirement ID into valid Java identifier.
	 * 
	 * @param id This may be invalid
	 * @return Fully valid identifier
	 */
	private String makeJavaCompatible(String id) {
		if (id == null || id.isEmpty()) {
			throw new IllegalArgumentException("rawName must not be null or empty");
		}

		// Decomposing to NFD and dropping combining marks turns an accented letter such as "é"
		// into plain "e" instead of an underscore.
		String normalized = Normalizer.normalize(id, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < normalized.length(); i++) {
			char c = normalized.charAt(i);
			// Example: for "1A" the digit may be part of an identifier but cannot start one, so
			// the result is "_1A"; a leading "-" becomes just "_".
			if (i == 0) {
				// Allowed: Java identifier start (letter, _, $)
				if (Character.isJavaIdentifierStart(c)) {
					sb.append(c);
				}
				// Identifier part: put underscore before
				else if (Character.isJavaIdentifierPart(c)) {
					sb.append('_').append(c);
				} else {
					sb.append('_');
				}
			} else {
				if (Character.isJavaIdentifierPart(c)) {
					sb.append(c);
				} else {
					sb.append('_');
				}
			}
		}

		String candidate = sb.toString();
		// Fallback
		if (candidate.isEmpty() || !SourceVersion.isIdentifier(candidate) || SourceVersion.isKeyword(candidate)) {
			// Prefix
			candidate = "_" + candidate;
		}

		// Last validation by the Java tool
		if (!SourceVersion.isName(candidate)) {
			throw new IllegalStateException("Unable to build Java name for: " + id);
		}

		return candidate;
	}

	@Override
	public final String getSuffix() {
		// The suffix is appended to the cleaned base name in getReportFile.
		return ".java";
	}

	/**
	 * Append file extension.
	 */
	@Override
	public final File getReportFile() throws IOException {
		// Postprocess target filename
		File reportFile = super.getReportFile();
		// Every character outside ASCII letters and digits becomes an underscore: a base name
		// "my-report" turns into "my_report".
		String filenameLabel = FilenameUtils.getBaseName(reportFile.getPath()).replaceAll("[^A-Za-z0-9]", "_");
		// Enum name must be a valid identifier
		boolean isNumeric = StringUtils.isNumeric(filenameLabel.substring(0, 1));
		// Only the first character is tested, as a type name may hold digits later: "3rd" becomes
		// "_3rd".
		if (isNumeric) {
			filenameLabel = "_" + filenameLabel;
		}

		// Keeps the parent directory and swaps in the cleaned name with the ".java" suffix.
		return new File(reportFile.getParentFile(), filenameLabel + getSuffix());
	}

}
