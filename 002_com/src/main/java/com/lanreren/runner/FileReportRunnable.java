/*
 * Checks a workbook file when constructed. On run, it passes a CopyWorkbookReport for the project
 * and that file to the inherited runReports.
 */
package com.lanreren.runner;

import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.report.Report;
import com.lanreren.task.AbstractReportTask;
import com.lanreren.report.excel.SheetWriter;
import com.lanreren.report.excel.writer.CopyWorkbookReport;

import java.io.File;
import java.util.ArrayList;

public final class FileReportRunnable extends AbstractReportTask {

    private File file;

    public FileReportRunnable(File input) throws AppException {
        file = input;
        // A null file gives IllegalArgumentException. A missing or unreadable file gives E06 with
        // its absolute path, and a file that SheetWriter.isReportFile rejects gives E35.
        if (file != null) {
            if (!file.exists() || !file.canRead()) {
                throw new AppException(ErrorCode.E06, file.getAbsolutePath());
            }
            if (!SheetWriter.isReportFile(file)) {
                throw new AppException(ErrorCode.E35);
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
	public final void run() {
		ArrayList<Report> list = new ArrayList<>();

        list.add(new CopyWorkbookReport(project, file));

        runReports(list.toArray(new Report[list.size()]));
	}
}
