/*
 * Feeds JasperReports one row per analyzed file of the output, giving its parent folder, name,
 * size in bytes and CRC32 checksum. next() advances the iterator and turns each entry into a File,
 * getFieldValue reads from that current file, and moveFirst starts a fresh iterator over the
 * output's files so the report can walk them again.
 */
package com.lanreren.report.pdf;

import com.lanreren.data.inapi.ReqFile;
import com.lanreren.data.outapi.Output;
import com.lanreren.util.XmlEscaper;

import java.io.File;
import java.util.Iterator;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

import org.apache.commons.io.FileUtils;

/**
 * Data source containing files analyzed.
 */
public class ReportPdfDataSourceFiles implements JRRewindableDataSource {

	/** Iterator over the analyzed files. */
	private Iterator<ReqFile> it;

	/** Current file. */
	private File current;

	/** The output. */
	private Output out;

	/**
	 * Constructor.
	 * @param output The output containing the files
	 */
	ReportPdfDataSourceFiles(final Output output) {
		this.out = output;
		it = this.out.getFiles().iterator();
		current = null;
	}

	@Override
	public boolean next() throws JRException {
		boolean hasNext = it.hasNext();
		if (hasNext) {
			// Fields can only be read after next() has returned true, since current is null until
			// then.
			current = it.next().toFile();
		}
		return hasNext;
	}

	@Override
	public Object getFieldValue(final JRField field) throws JRException {
		String name = field.getName();
		// The switch looks only at the first character, so every field name must start with a
		// different letter.
		switch (name.charAt(0)) {
		case 'p':
			// path
			assert "path".equals(name);
			return XmlEscaper.escapeXml(current.getParent());

		case 'n':
			// name
			assert "name".equals(name);
			return XmlEscaper.escapeXml(current.getName());

		case 'l':
			// lengthBytes
			assert "lengthBytes".equals(name);
			return (Long.valueOf(current.length())).toString();

		case 'C':
			// CRC32
			assert "CRC32".equals(name);
			try {
				return Long.valueOf(FileUtils.checksumCRC32(current)).toString();
			} catch (Exception e) {
				// Any failure while reading the file for the checksum gives 0 instead of an
				// exception, so one unreadable file does not stop the report.
				return 0L;
			}

		default:
			throw new IllegalArgumentException();
		}
	}

	@Override
	public void moveFirst() throws JRException {
		it = out.getFiles().iterator();
		current = null;
	}

}
