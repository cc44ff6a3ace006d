/*
 * Checks the output data model built through the shared OutFactory: Rate arithmetic and its shared
 * constants, version parsing and ordering, the fixed index order of REQSTATUS, and an output's
 * lookup, version and filter queries, indexed search, highlighting and renaming. Each test builds
 * its own objects, so only the factory instance is shared between them.
 */
package com.lanreren.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.data.outapi.REQSTATUS;
import com.lanreren.data.outapi.Rate;
import com.lanreren.data.outapi.RequirementMutable;
import com.lanreren.data.outapi.VersionMutable;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DataModelTest {

  private static final OutFactory F = OutFactory.getInstance();

  @Test
  void rateConstantsAreSharedAndArithmeticKeepsThem() {
    assertSame(Rate.RATE50, Rate.of(50));
    // 50 + 30 + 20 reaches exactly 100, and the sum comes back as the RATE100 instance itself, not
    // an equal copy.
    assertSame(Rate.RATE100, Rate.RATE50.add(Rate.of(30)).add(Rate.of(20)));
    // Adding NOT_A_RATE leaves the rate unchanged and returns the same RATE0 instance.
    assertSame(Rate.RATE0, Rate.RATE0.add(Rate.NOT_A_RATE));
    assertTrue(Rate.of(120).isOverflow());
    assertTrue(Rate.of(40).isPartial());
    assertFalse(Rate.NOT_A_RATE.isValid());
    assertFalse(Rate.RATE0.isNotZero());
    // 200/3 is 66.666..., which toText(1) rounds to one decimal and follows with a percent sign.
    assertEquals("66.7%", Rate.of(200f / 3).toText(1));
    assertEquals("-", Rate.NOT_A_RATE.toText(1));
  }

  @Test
  void versionsCompareByNumberAndIncrement() {
    VersionMutable v = F.createVersion("1.9");
    // Parts compare as numbers, 9 before 10, although "1.9" sorts after "1.10" as text.
    assertTrue(v.compareTo(F.createVersion("1.10")) < 0);
    // A missing part counts as zero, so "2" equals "2.0".
    assertEquals(0, F.createVersion("2").compareTo(F.createVersion("2.0")));
    assertTrue(F.createVersion("").isUnset());
    // The last part is incremented, so 1.9 becomes 1.10, not 2.0.
    v.autoIncrement();
    assertEquals("1.10", v.toString());
    // getMMR pads the version to three parts.
    assertEquals("1.10.0", v.getMMR());
    assertTrue(F.createVersion("1.9").getNormalizedVersion().compareTo(F.createVersion("1.10").getNormalizedVersion()) < 0);
  }

  @Test
  void statusOrderIsFixed() {
    assertSame(REQSTATUS.COVERED, REQSTATUS.of(0));
    assertSame(REQSTATUS.UNCOVERED, REQSTATUS.of(4));
    assertSame(REQSTATUS.VALIDATION_ERROR, REQSTATUS.of(13));
    assertTrue(REQSTATUS.NO_COVERAGE_ERROR.isError());
    assertFalse(REQSTATUS.LEAF.isError());
  }

  @Test
  void outputLookupVersionFilterAndSearch() {
    OutputMutable out = F.createOutput();
    RequirementMutable a = F.createRequirement("REQ_2");
    a.setTitle("Engine start");
    a.setVersion("2");
    RequirementMutable b = F.createRequirement("REQ_1");
    b.setTitle("Engine stop");
    b.getComplexText().append("The engine shall stop.");
    out.putRequirement(a);
    out.putRequirement(b);

    assertSame(b, out.getRequirementByID("REQ_1"));
    List<String> ids = new ArrayList<>();
    // The result is in ID order, REQ_1 before REQ_2, although a was put first.
    out.getRequirementByVersionmax(true, "").forEach(r -> ids.add(r.getID()));
    assertEquals(List.of("REQ_1", "REQ_2"), ids);
    // With the limit "1" only one of the two remains; a carries version 2.
    assertEquals(1, out.getRequirementByVersionmax(false, "1").size());
    b.getComputed().setFiltered(true);
    // With the first argument false, a requirement marked filtered is left out; the flag is reset
    // afterwards so the later search still sees b.
    assertEquals(List.of(a), new ArrayList<>(out.getRequirementByVersionmax(false, "")));
    b.getComputed().setFiltered(false);

    // The indexer is opened, filled with every requirement and closed before search is called.
    out.getIndexer().open();
    out.forEachRequirementMutable(out.getIndexer()::add);
    out.getIndexer().close();
    List<String> found = new ArrayList<>();
    out.search(out.buildQueryObject("engine STOP", false, null), found::add);
    // Only REQ_1 holds both words, and STOP matches "stop", so every term must match and case is
    // ignored.
    assertEquals(List.of("REQ_1"), found);
    Object q = out.buildQueryObject("shall stop", true, null);
    // With the second argument true, the two words are marked as one span.
    assertEquals("The engine [shall stop].", out.highlight(q, b.getText(), "[", "]"));
    // An unknown status name gives no query object.
    assertNull(out.buildQueryObject("x", false, "NOT_A_STATUS"));

    out.renameRequirement("REQ_1", "REQ_9");
    assertEquals("REQ_9", out.getRequirementByID("REQ_9").getID());
  }
}
