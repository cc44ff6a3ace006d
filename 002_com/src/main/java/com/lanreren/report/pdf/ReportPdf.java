/*
 * Renders the PDF report by filling a compiled JasperReports template with parameters and data
 * sources, then exporting the result to outFile. When the requirement count is over the limit, it
 * notes a message and writes nothing. Filling runs with a swap-file virtualizer in a temporary
 * directory to bound memory use. The finally block releases the virtualizer, then the swap file,
 * then the directory, whether or not the export succeeds. One references source and one errors
 * source are created once, passed to the main requirements source, and also exposed to the
 * template as parameters.
 */
package com.lanreren.report.pdf;

import com.lanreren.core.AppInfo;
import com.lanreren.core.ProjectProperties;
import com.lanreren.core.ReqProject;
import com.lanreren.core.coverage.Messages;
import com.lanreren.data.outapi.ComputationInfo;
import com.lanreren.data.outapi.Output;
import com.lanreren.data.outapi.REQSTATUS;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.report.ReportBuilder;
import com.lanreren.util.ImageUtils;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.fill.JRSwapFileVirtualizer;
import net.sf.jasperreports.engine.util.JRSwapFile;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimplePdfExporterConfiguration;

/**
 * Generation of Graphical PDF report based on JasperReports.
 *
 */
public final class ReportPdf extends ReportBuilder{
    
    /**
     * Compared with the computed requirement count: 10000 requirements still give a PDF, while
     * 10001 are skipped.
     */
    final static int MAX_REQUIREMENTS_FOR_PDF_REPORT = 10000;
    
    public ReportPdf(ReqProject settings) {
        super(settings);
    }

    @Override
    public void build(Output out, File outFile) throws Exception{
        final int reqCount = out.getComputationInfo().getRequirementCount();
        if (reqCount > MAX_REQUIREMENTS_FOR_PDF_REPORT) {
            // The message template is formatted with the limit and shown in red through the
            // inherited progress object.
            progress.note(String.format(Messages.get("Report.SkippedMaxRow"), MAX_REQUIREMENTS_FOR_PDF_REPORT), Color.RED);
            return;
        }
        
        // Prepare environment for swap based virtualization to limit memory use
        File tempDir = null;
        JRSwapFile jrSwapFile = null;
        JRSwapFileVirtualizer virtualizer = null;
        
        try {
            // A new, uniquely named temporary directory is created for each call to hold the swap
            // file.
            tempDir = Files.createTempDirectory("lanreren_pdf").toFile();
            // Create a file store with a block size of 4 Kb, max 200 blocks -> 800KB
            jrSwapFile = new JRSwapFile(tempDir.getPath(), 4096, 200);
            // Maximum number of report pages kept in memory
            final int loadMemoryPageLimit = 800;
            //Create the virtualizer
            virtualizer = new JRSwapFileVirtualizer(loadMemoryPageLimit, jrSwapFile, true);


            // Create a map and put the virtualizer into it
            final Map<String, Object> params = new HashMap<>();
            // Registering the virtualizer under this standard parameter makes the fill page out
            // through the swap file.
            params.put(JRParameter.REPORT_VIRTUALIZER, virtualizer);
            params.put("REQ_SOFT_VERSION", AppInfo.getVersion());
            final String reportLogoPath = settings.getStringProperty(ProjectProperties.REPORT_LOGO_FILE_PATH);
            File reportLogoFile = null;
            // An empty path means no custom logo. A relative path is resolved against the project
            // directory, so "img/logo.png" becomes that directory's img/logo.png.
            if (!reportLogoPath.isEmpty()) {
                // A path for a logo is provided
                reportLogoFile = new File(reportLogoPath);
                if (!reportLogoFile.isAbsolute()) {
                    // Resolve relative path against project directory
                    reportLogoFile = new File(settings.getDirectoryPath(), reportLogoPath);
                }
            }
            final Image headerLogoImg;
            // Falls back to the bundled header image when there is no path, the file does not
            // exist, or the path is a directory.
            if (reportLogoFile != null && reportLogoFile.exists() && !reportLogoFile.isDirectory()) {
                final BufferedImage reportLogoImg = ImageIO.read(reportLogoFile);
                headerLogoImg = reportLogoImg;
            } else {
                final Image defaultHeaderLogoImg = ImageUtils.loadImage("report/jasperPDF/header-1200x200.png");
                headerLogoImg = defaultHeaderLogoImg;
            }
            params.put("REQ_HEADER", headerLogoImg);
            final Image reqIconImg = ImageUtils.loadImage("report/jasperPDF/requirement-icon-80x80.png");
            params.put("REQ_ICON", reqIconImg);
            params.put("REQ_REPORT_TITLE", settings.getStringProperty(ProjectProperties.REPORT_TITLE));
            params.put("REQ_URL", "https://product.example");
            final ComputationInfo countInfo = out.getComputationInfo();
            params.put("management_rate", Requirement.rate2String(countInfo.getManagementRate()));
            params.put("coverage_rate", Requirement.rate2String(countInfo.getCoverageRate()));
            // Group requirements by status, in the order of the status list
            final ArrayList<Requirement> requirements = new ArrayList<>(reqCount);
            // One full pass over all requirements is made per status, so the list ends up grouped
            // in the order of REQSTATUS.list.
            for (REQSTATUS ls : REQSTATUS.list()) {
                out.forEachRequirement((r) -> r.getErrorStatus().equals(ls), (r) -> requirements.add(r), false);
            }
            // Sub data sources
            final ReportPdfDataSourceReferences referencesDataSource = new ReportPdfDataSourceReferences();
            final ReportPdfDataSourceErrors errorsDataSource = new ReportPdfDataSourceErrors();
            
            params.put("ds_errors_obj", errorsDataSource);
            params.put("ds_references_obj", referencesDataSource);
            // Data sources
            final ReportPdfDataSourceRequirements reportDataSource
                = new ReportPdfDataSourceRequirements(requirements, referencesDataSource, errorsDataSource);
            params.put("ds_syntax_obj", new ReportPdfDataSourceSyntax(settings));
            params.put("ds_files_obj", new ReportPdfDataSourceFiles(out));
            // The summary source walks the same list, but null is passed in place of both
            // sub-sources.
            params.put("ds_summary_obj", new ReportPdfDataSourceRequirements(requirements, null, null));
            
            // The compiled template is loaded from the classpath, not from the file system.
            final InputStream repTemplate = ReportPdf.class.getClassLoader().getResourceAsStream("report/jasperPDF/LanreRen.jasper");
            // Generate report
            final JasperPrint reportPrint = JasperFillManager.fillReport(repTemplate, params, reportDataSource);
            
            final JRPdfExporter exporter = new JRPdfExporter();
            exporter.setExporterInput(new SimpleExporterInput(reportPrint));
            exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(outFile.getPath()));

            final SimplePdfExporterConfiguration config = new SimplePdfExporterConfiguration();
            config.setMetadataAuthor("LANREREN");
            // The PDF is written compressed, with an author metadata field.
            config.setCompressed(Boolean.TRUE);
            exporter.setConfiguration(config);
            exporter.exportReport();
        } finally {
            // Releases run in order: the virtualizer, then the swap file, then the directory. If
            // the directory cannot be deleted now, deleteOnExit schedules removal when the JVM
            // exits.
            if (virtualizer != null) {
                virtualizer.cleanup();
            }
            if (jrSwapFile != null) {
                jrSwapFile.dispose();
            }
            if (tempDir != null && !tempDir.delete()) {
                tempDir.deleteOnExit();
            }
        }
    }

    @Override
    public String getSuffix() {
        return ".pdf";
    }
}
