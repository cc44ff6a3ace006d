/*
 * Singleton factory through which the program creates data-model objects. Each method returns a
 * new mutable instance of the matching implementation class, so callers depend only on the outapi
 * interfaces.
 */
package com.lanreren.data;

import com.lanreren.data.impl.CoverageImpl;
import com.lanreren.data.impl.OutputImpl;
import com.lanreren.data.impl.RequirementImpl;
import com.lanreren.data.impl.StringExtImpl;
import com.lanreren.data.impl.VersionImpl;
import com.lanreren.data.outapi.CoverageMutable;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.data.outapi.RequirementMutable;
import com.lanreren.data.outapi.StringExtMutable;
import com.lanreren.data.outapi.VersionMutable;
import com.lanreren.reader.common.api.PositionInterface;

/**
 * Creates the objects of the data model.
 */
public final class OutFactory {

  private static final OutFactory INSTANCE = new OutFactory();

  private OutFactory() {
  }

  public static OutFactory getInstance() {
    return INSTANCE;
  }

  public OutputMutable createOutput() {
    return new OutputImpl();
  }

  /**
   * OutputImpl keys its requirement map by this identifier.
   */
  public RequirementMutable createRequirement(final String id) {
    return new RequirementImpl(id);
  }

  public StringExtMutable createStringExt() {
    return new StringExtImpl();
  }

  public StringExtMutable createStringExt(final CharSequence text) {
    return new StringExtImpl(text);
  }

  public VersionMutable createVersion(final String version) {
    return new VersionImpl(version);
  }

  /**
   * The position may be null; the coverage then reports a null file and an empty position text.
   */
  public CoverageMutable createCoverage(final PositionInterface position) {
    return new CoverageImpl(position);
  }
}
