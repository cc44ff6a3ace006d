package com.lanreren.runner;

import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.report.ReportBuilder;
import com.lanreren.report.excel.RequirementWriter;
import com.lanreren.report.excel2.ExcelAppendReportBuilder;

import java.io.File;
import java.util.ArrayList;

public final class FileReportRunnable extends AbstractRunnable {

    private File file;

    public FileReportRunnable(File input) throws AppException {
        file = input;
        if (file != null) {
            if (!file.exists() || !file.canRead()) {
                throw new AppException(ErrorCode.E06, file.getAbsolutePath());
            }
            if (!RequirementWriter.isReportFile(file)) {
                throw new AppException(ErrorCode.E35);
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
	public final void run() {
		ArrayList<ReportBuilder> list = new ArrayList<>();

        list.add(new ExcelAppendReportBuilder(project, file));

        runReports(list.toArray(new ReportBuilder[list.size()]));
	}
}
