/*
 * Rewindable JasperReports source that yields a requirement's statement positions first, then its
 * coverages, as one row sequence. After a true next, exactly one of currentStat and currentCov is
 * non-null, and every field is answered from that one. reset must be called before the first next.
 * moveFirst replays the stored requirement through reset. For statement rows, version and
 * coverstatus are null, and so is inreq.
 */
package com.lanreren.report.pdf;

import com.lanreren.core.TextUtils;
import com.lanreren.data.outapi.Coverage;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.reader.common.api.PositionInterface;

import java.util.Iterator;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

/**
 * Iteration over statements and coverages of requirement
 *
 */
public class ReportPdfDataSourceReferences implements JRRewindableDataSource {
    
    /**
     * Both iterators are taken from the requirement at once. Statements are read to the end before
     * any coverage is read.
     */
    private Iterator<PositionInterface> statementIt;
    private Iterator<? extends Coverage> coverageIt;
    private PositionInterface currentStat;
    private Coverage currentCov;
    /**
     * Kept so that moveFirst can rebuild both iterators.
     */
    private Requirement req;
    
    public void reset(Requirement req) {
        this.statementIt = req.getStatements().iterator();
        this.coverageIt = req.getCoverages().iterator();
        this.currentStat = null;
        this.currentCov = null;
        this.req = req;
    }
    
    @Override
    public boolean next() throws JRException {
        // With 2 statements and 1 coverage, next returns true twice for statements, once for the
        // coverage, then false.
        final boolean hasNextStat = statementIt.hasNext();
        if (hasNextStat) {
            currentStat = statementIt.next();
            // Clearing the other field keeps the row type unambiguous for getFieldValue.
            currentCov = null;
            return true;
        }
        final boolean hasNextCov = coverageIt.hasNext();
        if (hasNextCov) {
            currentStat = null;
            currentCov = coverageIt.next();
            return true;
        }
        
        return false;
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        final String name = jrf.getName();
        
        // Fields are chosen by their first character. Any name not matched falls out of the switch
        // and throws IllegalArgumentException.
        switch (name.charAt(0)) {
            case 'n':
                assert "name".equals(name);
                return currentStat != null
                        ? currentStat.getFile().getName()
                        : currentCov.getFile().getName();
            case 'p':
                assert "path".equals(name);
                return currentStat != null
                        ? currentStat.getFile().getParent()
                        : currentCov.getFile().getParent();
            case 'i':
                // Both "inreq" and "inside" start with 'i', so the third character separates them:
                // 's' for "inside" and 'r' for "inreq".
                if ('s' != name.charAt(2)) {
                    assert "inreq".equals(name);
                    if (currentStat != null) {
                        return null;
                    }
                    Requirement parent = currentCov.getParentRequirement();
                    // A coverage with no parent gives an empty string, while a statement row gives
                    // null.
                    return parent != null ? parent.getID() : "";
                } else {
                    assert "inside".equals(name);
                    return currentStat != null
                            ? TextUtils.escapeXml(currentStat.getPosInFile())
                            : TextUtils.escapeXml(currentCov.getPosInFile());
                }
            case 't':
                assert "type".equals(name);
                // The row type follows from which current field is set.
                return currentStat != null ? "statement" : "coverage";
            case 'v':
                assert "version".equals(name);
                return currentStat != null
                        ? null
                        : TextUtils.escapeXml(currentCov.getVersion().toString());
            case 'c':
                assert "coverstatus".equals(name);
                return currentStat != null
                        ? null
                        : currentCov.getStatusText();
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void moveFirst() throws JRException {
        this.reset(req);
    }
}
