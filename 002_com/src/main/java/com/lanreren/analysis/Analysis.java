/*
 * Runs the post-read analysis of a requirement database in a fixed order. It first marks each
 * requirement as filtered or not from the project's maximum version and records the canonical path
 * of its first statement. When controls are enabled, it then detects a language per file from the
 * text of the requirements whose path matches. Next it runs each enabled control, and finally
 * computes the footprint, status and rates of the unfiltered requirements, indexes them and stores
 * the totals in the computation info. Each step reads what the earlier ones wrote, so the order
 * must be kept.
 */
package com.lanreren.analysis;

import com.lanreren.core.Preferences;
import com.lanreren.core.ProjectProperties;
import com.lanreren.core.RequirementPrint;
import com.lanreren.control.common.ControlFactory;
import com.lanreren.control.common.api.Controler;
import com.lanreren.core.i18n.Messages;
import com.lanreren.data.OutFactory;
import com.lanreren.data.inapi.ReqFile;
import com.lanreren.data.outapi.ComputationInfoMutable;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.data.outapi.REQSTATUS;
import com.lanreren.data.outapi.RequirementMutable;
import com.lanreren.data.outapi.VersionMutable;
import com.lanreren.engine.settings.AnalysisSettings;
import com.lanreren.nlp.LanguageIdentifier;
import com.lanreren.nlp.NlpFactory;
import com.lanreren.nlp.lang.LanguageEnum;
import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.util.gui.ProgressManager;
import com.lanreren.util.project.Project;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.List;
import java.util.function.Predicate;

public interface Analysis {

    void configure(AnalysisSettings settings);

    /**
     * Everything is done on xrefDb in place; the only result is what is written into the
     * requirements and the computation info.
     */
    static void runAnalysis(Project project, OutputMutable xrefDb, ProgressManager progress) throws IOException {
        
                progress.note(String.format(Messages.getMessage("AbstractRunnable.1"),
                        Messages.getMessage("common.DATABASE"))); //$NON-NLS-1$
                // Requirements with a version above the maximal version are
                // filtered out of the final index:
        
                
                String name = ProjectProperties.POSITION_FILTER_VERSION_MAX;
                String value = project.getPropertyContainer().getString(name);
                // When the property is unset, the created version reports isUnset and the filter
                // below never marks anything.
                VersionMutable filterVersionMax = OutFactory.getInstance().createVersion(value);
                
                Predicate<RequirementMutable> filter = r->{
                    // Only versions strictly above the maximum are filtered: with a maximum of
                    // 2.0, version 2.1 is filtered and version 2.0 is kept.
                    if (!filterVersionMax.isUnset() && r.getVersion().compareTo(filterVersionMax)>0) {
                            return true;
                        }
                    return false;
                };
        
                // The Filter flag is computed and moved to the Computed area.
                xrefDb.forEachRequirementMutable(r->{return true;}, r->{
                    
                   // Storing the flag here lets the later passes test isFiltered instead of
                   // comparing versions again.
                   r.getComputed().setFiltered(filter.test(r));
                   
                   // Compute the canonical path of the first statement
                   PositionInterface p;
                   // A requirement with no first statement, or whose path cannot be resolved,
                   // keeps no path, so no file matches it in the language step.
                   if (  (p=r.getFirstStatement())!= null) {
                       try {
                           String path = p.getFile().getAbsoluteFile().getCanonicalPath();
                           r.getComputed().setFirstStatementFilePath(path);
                       } catch(Exception e) {
                           // the path stays unset
                       }
                   }
                });
                
                // Compute the language of each file from the text of its
                // requirements and assign it to each of them.

                if (ControlFactory.getInstance().isControlEnabled(project)) {
                    final List<ReqFile> files = xrefDb.getFiles();
                    for (ReqFile reqFile:files) {
                         // This path is compared with the stored canonical path, so a requirement
                         // gets a language only when the two strings are equal.
                         String path = reqFile.getAbsolutePath().normalize().toString();
                         // A new identifier is made for each file so that text from different
                         // files is never mixed.
                         final LanguageIdentifier languageIdentifier = NlpFactory.createLanguageIdentifier();
                         int collectedLines = xrefDb.forEachRequirementMutable(r->{
                                return path.equals( r.getComputed().getFirstStatementFilePath());
                         }, r->{languageIdentifier.append(r.getTitle()).append(" ").append(r.getText());}, 
                         100);
                         // The language is only assigned when some requirement matched this file,
                         // so getLanguage is never asked about a file that supplied no text.
                         if (collectedLines>0) {
                             LanguageEnum language = languageIdentifier.getLanguage();
                             // A second pass with the same predicate gives every requirement of
                             // the file the single language found for it.
                             xrefDb.forEachRequirementMutable(r->{
                                     return path.equals( r.getComputed().getFirstStatementFilePath());
                             }, r->r.getComputed().setLanguage(language.name()));
                         }
                    }
                }
                
                // Each enabled control is recorded as a used feature and run
                // on the database.
                for (Controler control:ControlFactory.getInstance().getControlers()) {
                    if (control.isEnabled(project)) {
                        Preferences.getInstance().addFeature(control.getClass().getSimpleName());
                        control.onRun(project, xrefDb);
                    }
                }
                
                
                // After controls have run, compute the footprint and status of
                // each requirement that is not filtered and tally the rates.
                Predicate<RequirementMutable> filter1 = r->{
                    if (!r.getComputed().isFiltered()) {
                        return true;
                    }
                    return false;
                };
                
                // The lambdas cannot assign to captured locals, so the sums and counts are kept in
                // the fields of this object.
                Tally t = new Tally();
                
                ComputationInfoMutable info = xrefDb.getComputationInfoMutable();
                // The returned value is taken as the number of unfiltered requirements and becomes
                // the divisor of the management rate.
                t.total = xrefDb.forEachRequirementMutable(filter1,r->{
                    // Build the Print Code from the title, the text and the
                    // images of the requirement.
                    List txt= r.getComplexText() == null ? null
                            : r.getComplexText().getImages();
                    String footPrint = new RequirementPrint(r.getTitle(),
                            r.getText(), txt).getPrintCode();
                    r.getComputed().setFootPrint(footPrint);
                    
                    // Compute the status, then add up the management rate,
                    // the coverage rate and the count per status.
                    RequirementStatusCalculator.computeStatus(r);
                    
                    // A negative rate is not counted. Coverage is only added for requirements
                    // whose management rate is counted.
                    if (r.getManagementRate()>=0) {
                        t.managementSum+=r.getManagementRate();
                        if (r.getCoverageRate()>=0) {
                            t.coverageCount += 1;
                            t.coverageSum += r.getCoverageRate();
                        }
                    }
                    if (r.getErrorStatus().isError()) {
                        t.errorCount += 1;
                    }
                    // Add up...
                    REQSTATUS key = r.getErrorStatus();
                    // The per-status count is read and written back one higher, so it adds to
                    // whatever count info already holds for that status.
                    info.setRequirementCount(key, info.getRequirementCount(key)+1);
                    
                });
        
                    
                // With a management sum of 150 over 2 requirements the rate is 75. Coverage is
                // averaged only over the requirements counted in coverageCount, and -1 marks a
                // rate with nothing to average.
                float managementRate = (t.total != 0) ? t.managementSum / t.total : -1.0f;
                float coverageRate = (t.coverageCount != 0) ? t.coverageSum / t.coverageCount : -1.0f;
                
                
                // Index the requirements that are not filtered.
                
                xrefDb.computeIndex(filter1);
        
                // These values are stored after indexing, together with the time this analysis
                // finished.
                info.setManagementRate(managementRate);
                info.setCoverageRate(coverageRate);
                info.setComputationTime(LocalDateTime.now());
                info.setRequirementCount(t.total);
                info.setRequirementErrorCount(t.errorCount);
        
    }

}
