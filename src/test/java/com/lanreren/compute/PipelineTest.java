/*
 * Checks the computation of coverage statuses and rates on the sample project, the version filter,
 * and cycle detection. `computed` runs `ComputationEngine.compute` and then `Pipeline.process` on
 * one output and one progress. The tests then read each requirement's status, rate or filtered
 * flag by id, and the totals of the computation info.
 */
package com.lanreren.compute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;
import com.lanreren.data.OutFactory;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.data.outapi.REQSTATUS;
import com.lanreren.data.outapi.Rate;
import com.lanreren.parse.ExtractionTest;
import com.lanreren.reader.ComputationEngine;
import com.lanreren.util.gui.ProgressCmdline;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PipelineTest {

  @TempDir
  Path tmp;

  /** The sample project read and computed. */
  public static OutputMutable computed(final ReqProject project) throws Exception {
    OutputMutable output = OutFactory.getInstance().createOutput();
    ProgressCmdline progress = new ProgressCmdline();
    // The engine fills the output first; the pipeline then works on that same output, so the two
    // calls keep this order.
    ComputationEngine.compute(project, output, progress, 60);
    Pipeline.process(project, output, progress, 80);
    return output;
  }

  private static REQSTATUS status(final OutputMutable out, final String id) {
    return out.getRequirementByID(id).getErrorStatus();
  }

  @Test
  void statusesRatesAndLevels() throws Exception {
    ReqProject project = ExtractionTest.sampleProject(tmp);
    OutputMutable out = computed(project);

    assertEquals(REQSTATUS.COVERED, status(out, "REQ_001"));
    assertEquals(Rate.RATE100, out.getRequirementByID("REQ_001").getCoverageRate());
    // REQ_002 is half covered, so its rate converts to 50 and its status is partial rather than
    // covered.
    assertEquals(REQSTATUS.PARTIAL, status(out, "REQ_002"));
    assertEquals(50f, out.getRequirementByID("REQ_002").getCoverageRate().toFloat());
    assertEquals(REQSTATUS.BAD_VERSION_ERROR, status(out, "REQ_003"), "covered in version 1, stated in 2");
    assertEquals(REQSTATUS.DELETED, status(out, "REQ_004"));
    assertEquals(REQSTATUS.NOT_APPLICABLE, status(out, "REQ_005"));
    assertEquals(REQSTATUS.COVERED, status(out, "REQ_101"), "a leaf needs no coverage");
    assertEquals(6, out.getComputationInfo().getRequirementCount());
    assertTrue(out.getComputationInfo().getCoverageRate().isValid());
    // Of the six requirements, only REQ_001 and the leaf REQ_101 count as covered.
    assertEquals(2, out.getComputationInfo().getRequirementCount(REQSTATUS.COVERED));
  }

  @Test
  void versionFilterAndCycle(@TempDir Path dir) throws Exception {
    // The project lives in the parameter folder, leaving the field folder free for the cyclic
    // project below.
    ReqProject project = ExtractionTest.sampleProject(dir);
    // With version 1 as the maximum, REQ_003 (stated in version 2) is filtered while REQ_001 is
    // not.
    project.setString(StandardProperties.positionFilterVersionMax, "1");
    OutputMutable out = computed(project);
    assertTrue(out.getRequirementByID("REQ_003").getComputed().isFiltered());
    assertFalse(out.getRequirementByID("REQ_001").getComputed().isFiltered());

    // A fresh output keeps the cyclic project's results apart from the filtered run.
    OutputMutable cyclic = OutFactory.getInstance().createOutput();
    ReqProject loop = ExtractionTest.cyclicProject(tmp);
    ComputationEngine.compute(loop, cyclic, new ProgressCmdline(), 60);
    Pipeline.process(loop, cyclic, new ProgressCmdline(), 80);
    assertEquals(REQSTATUS.CYCLIC_COVERAGE_ERROR, status(cyclic, "REQ_B"));
  }
}
