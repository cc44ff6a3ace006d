/*
 * Rewindable JasperReports source over one requirement's computed errors, capped at MAX_ERRORS
 * rows. After the cap it yields one extra row whose current is null, which prints "..." in the
 * comment field and empty text in the others. reset must run before the first next, since it sets
 * both the requirement and the iterator. moveFirst restarts over the same requirement.
 */
package com.lanreren.report.pdf;

import com.lanreren.core.TextUtils;
import com.lanreren.data.outapi.ControlError;
import com.lanreren.data.outapi.Requirement;

import java.util.Iterator;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

/**
 * Iteration on errors of requirement
 *
 */
public class ReportPdfDataSourceErrors implements JRRewindableDataSource {
    
    /**
     * With 12 errors, next returns true ten times with errors, an eleventh time for the "..." row,
     * then false. The "..." row appears once 10 rows have been read, even if no errors remain.
     */
    private static final int MAX_ERRORS = 10;
    
    private Iterator<ControlError> it;
    private ControlError current;
    private Requirement req;
    private int count;
    
    @Override
    public boolean next() throws JRException {
        if (count > MAX_ERRORS) {
            return false;
        } else if (count == MAX_ERRORS) {
            current = null;
            // Pushing count past the cap makes every later call take the first branch and return
            // false.
            count++; // To avoid infinite loop return always false
            return true;
        } else {
            final boolean hasNext = it.hasNext();
            if (hasNext) {
                current = it.next();
                count++;
            }
            return hasNext;
        }
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        final String name = jrf.getName();
        // A null current marks the "..." row, which is printed only in the comment field.
        if (current == null) {
            return name.charAt(0) == 'c' ? "..." : "";
        }
        // Fields are chosen by their first character: m for message, o for origin, c for comment.
        // Any other name throws IllegalArgumentException.
        switch (name.charAt(0)) {
            case 'm':
                assert "message".equals(name);
                // Only the message is escaped; origin and comment come straight from the rule.
                return TextUtils.escapeXml(current.getMessage());
            case 'o':
                assert "origin".equals(name);
                return current.getRule().getCategory();
            case 'c':
                assert "comment".equals(name);
                return current.getRule().getWorkaround();
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void moveFirst() throws JRException {
        it = req.getComputed().getErrors().iterator();
        current = null;
        count = 0;
    }
    
    /**
     * Switches to another requirement and starts over from its first error.
     */
    public void reset(Requirement req) {
        this.req = req;
        this.it = req.getComputed().getErrors().iterator();
        current = null;
        count = 0;
    }
}
