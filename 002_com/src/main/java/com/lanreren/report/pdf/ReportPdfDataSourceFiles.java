/*
 * Rewindable JasperReports source with one row per project input file. Each row holds the file
 * name, parent path, CRC32 and length. The constructor takes the file iterator at once, and
 * moveFirst gets a fresh one from the same Output.
 */
package com.lanreren.report.pdf;

import com.lanreren.core.TextUtils;
import com.lanreren.data.inapi.ReqFile;
import com.lanreren.data.outapi.Output;

import java.io.File;
import java.util.Iterator;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

import org.apache.commons.io.FileUtils;

/**
 * Requirement based files
 *
 */
public class ReportPdfDataSourceFiles implements JRRewindableDataSource{

    private File current;
    private Iterator<ReqFile> it;
    private Output out;
    
    ReportPdfDataSourceFiles(Output out) {
        this.out = out;
        it = this.out.getFiles().iterator();
        current = null;
    }
    
    @Override
    public boolean next() throws JRException {
        final boolean hasNext = it.hasNext();
        if (hasNext) {
            current = it.next().toFile();
        }
        return hasNext;
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        final String name = jrf.getName();
        // Fields are chosen by their first character: n, p, C (upper case) and l. Any other name
        // falls out of the switch and throws IllegalArgumentException.
        switch (name.charAt(0)) {
            case 'n':
                assert "name".equals(name);
                return TextUtils.escapeXml(current.getName());
            case 'p':
                assert "path".equals(name);
                return TextUtils.escapeXml(current.getParent());
            case 'C':
                assert "CRC32".equals(name);
                try {
                    // On success the value is the checksum as a decimal string. On any failure it
                    // is the Long 0 instead of a string.
                    return Long.valueOf(FileUtils.checksumCRC32(current)).toString();
                } catch (Exception ex) {
                    return 0L;
                }
            case 'l':
                assert "lengthBytes".equals(name);
                // File.length gives 0 for a missing file, so the row still prints "0".
                return Long.valueOf(current.length()).toString();
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void moveFirst() throws JRException {
        // Getting a new iterator from Output lets the template read the file list again.
        it = out.getFiles().iterator();
        current = null;
    }
}
