package com.lanreren.report.pdf;

import com.lanreren.app.AppInfo;
import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;
import com.lanreren.core.messages.Messages;
import com.lanreren.data.outapi.ComputationInfo;
import com.lanreren.data.outapi.Output;
import com.lanreren.data.outapi.REQSTATUS;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.report.Report;
import com.lanreren.util.ImageUtils;

import java.awt.Color;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.fill.JRSwapFileVirtualizer;
import net.sf.jasperreports.engine.util.JRSwapFile;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimplePdfExporterConfiguration;

/**
 * Pdf Report Utility using JasperReports.
 */
public final class ReportPdf extends Report {

	/**
	 * Constructor.
	 * @param settings The settings of the project
	 */
	public ReportPdf(final ReqProject settings) {
		super(settings);
	}

	@Override
	public void build(final Output output, final File file) throws Exception {
		JRSwapFileVirtualizer virtualizer = null;
		JRSwapFile swapFile = null;
		File tempFolder = null;
		int nbRequirements = output.getComputationInfo().getRequirementCount();
		// too many requirements: the PDF report is skipped
		if (nbRequirements > 40000) {
			progress.note(String.format(Messages.lookup("Report.SkippedMaxRow"),
					Integer.valueOf(40000)), Color.RED);
			return;
		}
		try {
			// Filled pages are paged out to a swap file in this temporary folder so large reports
			// need not stay in memory: at most 800 pages are kept in memory, and the swap file
			// uses 4096-byte blocks and grows by at least 200 blocks.
			tempFolder = Files.createTempDirectory("lanreren_pdf").toFile();
			swapFile = new JRSwapFile(tempFolder.getPath(), 4096, 200);
			virtualizer = new JRSwapFileVirtualizer(800, swapFile, true);

			Map<String, Object> parameters = new HashMap<>();
			// REPORT_VIRTUALIZER is the built-in JasperReports parameter through which the fill
			// uses the virtualizer.
			parameters.put("REPORT_VIRTUALIZER", virtualizer);

			// Software version
			parameters.put("REQ_SOFT_VERSION", AppInfo.getVersion());

			// Parameter keys must match the parameter names declared in the compiled
			// LanreRen.jasper template.
			parameters.put("REQ_HEADER", getReportLogoOrDefault(settings));
			parameters.put("REQ_ICON", ImageUtils.loadImage("report/jasperPDF/requirement-icon-80x80.png"));
			parameters.put("REQ_REPORT_TITLE",
					settings.getString2(StandardProperties.reportTitle));
			parameters.put("REQ_URL", "https://requirements.example");

			ComputationInfo computationInfo = output.getComputationInfo();
			parameters.put("management_rate", computationInfo.getManagementRate().toText(1));
			parameters.put("coverage_rate", computationInfo.getCoverageRate().toText(1));

			// Requirements are collected grouped by status, in the order of REQSTATUS.list(); each
			// status takes a full pass over the output.
			ArrayList<Requirement> listreq = new ArrayList<Requirement>(nbRequirements);
			for (REQSTATUS reqstatus : REQSTATUS.list()) {
				output.forEachRequirement(rq -> rq.getErrorStatus().equals(reqstatus), rq -> listreq.add(rq), false);
			}

			// Create Data Source
			ReportPdfDataSourceReferences dataSourceReferences = new ReportPdfDataSourceReferences();
			ReportPdfDataSourceErrors dataSourceErrors = new ReportPdfDataSourceErrors();
			// These two instances are also handed to the requirements data source; they have no
			// iterator until reset(Requirement) is called on them.
			parameters.put("ds_errors_obj", dataSourceErrors);
			parameters.put("ds_references_obj", dataSourceReferences);
			ReportPdfDataSourceRequirements dataSourceRequirements = new ReportPdfDataSourceRequirements(listreq,
					dataSourceReferences, dataSourceErrors);

			// Syntax
			parameters.put("ds_syntax_obj", new ReportPdfDataSourceSyntax(this.settings));

			// Files
			parameters.put("ds_files_obj", new ReportPdfDataSourceFiles(output));

			// Summary
			parameters.put("ds_summary_obj", new ReportPdfDataSourceRequirements(listreq, null, null));

			// Create report
			JasperPrint jasperPrint = JasperFillManager.fillReport(ReportPdf.class.getClassLoader()
					.getResourceAsStream("report/jasperPDF/LanreRen.jasper"), parameters,
					dataSourceRequirements);

			// export to pdf file.
			JRPdfExporter exporter = new JRPdfExporter();
			exporter.setExporterInput(new SimpleExporterInput(jasperPrint));
			exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(file.getPath()));
			SimplePdfExporterConfiguration configuration = new SimplePdfExporterConfiguration();
			configuration.setMetadataAuthor("LANREREN");
			configuration.setCompressed(Boolean.TRUE);
			exporter.setConfiguration(configuration);
			exporter.exportReport();
		} finally {
			// Cleanup temp data
			if (virtualizer != null) {
				virtualizer.cleanup();
			}
			if (swapFile != null) {
				swapFile.dispose();
			}

			if (tempFolder != null) {
				// delete() removes only an empty folder; if anything is left, deletion is deferred
				// to JVM exit.
				if (!tempFolder.delete()) {
					tempFolder.deleteOnExit();
				}
			}
		}
	}

	/**
	 * Create an image either from the settings if there is a logo or with the default image.
	 * @param settings The settings of the project with the logo file path
	 * @return The image of the project logo or the default header image if the logo does not exist
	 * @throws IOException If the file path leads to non-usable file
	 */
	private static Image getReportLogoOrDefault(final ReqProject settings)
			throws IOException {
		File f = null;
		String logoPath = settings.getString2(StandardProperties.reportLogoFilePath);
		// An empty setting, a missing file or a directory falls back to the bundled header image;
		// a relative path is taken from the project folder.
		if (!logoPath.isEmpty()) {
			f = new File(logoPath);
			// if logo file is a relative path, relativize it to absolute from current project base folder
			if (!f.isAbsolute()) {
				f = new File(settings.getFolderPath(), logoPath);
			}
		}
		if ((f == null) || !f.exists() || f.isDirectory()) {
			return ImageUtils.loadImage("report/jasperPDF/header-1200x200.png");
		}
		// ImageIO.read returns null when no reader supports the file's format.
		return ImageIO.read(f);
	}

	@Override
	public String getSuffix() {
		return ".pdf";
	}

}
