/*
 * One coverage of a requirement: where it was found, the requirement it belongs to, its status
 * with an optional rate, a version and free tags. The status is either set directly or parsed from
 * the text a document gives, and getStatusText turns it back into a label. The enclosing
 * requirement is null until setParentRequirement is called.
 */
package com.lanreren.data.impl;

import com.lanreren.data.outapi.COVERAGETYPE;
import com.lanreren.data.outapi.CoverageMutable;
import com.lanreren.data.outapi.Rate;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.data.outapi.RequirementMutable;
import com.lanreren.data.outapi.Version;
import com.lanreren.reader.common.api.PositionInterface;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A reference found in a document that covers a requirement.
 */
public final class CoverageImpl implements CoverageMutable {

  /**
   * Matches a number with an optional decimal part after a dot or comma, followed by a percent
   * sign; for example "40,5 %" captures "40,5".
   */
  private static final Pattern RATE_TEXT = Pattern.compile("(\\d+(?:[.,]\\d+)?)\\s*%");

  private final PositionInterface position;
  private RequirementMutable parent;
  /**
   * A new coverage is full, with no rate, until a status is set.
   */
  private COVERAGETYPE status = COVERAGETYPE.FULL;
  private Rate rate = Rate.NOT_A_RATE;
  private Version version = new VersionImpl("");
  private final Map<String, String> tags = new HashMap<>();

  public CoverageImpl(final PositionInterface position) {
    this.position = position;
  }

  @Override
  public Requirement getEnclosingRequirement() {
    return parent;
  }

  @Override
  public File getFile() {
    return position == null ? null : position.getFile();
  }

  @Override
  public String getPosInFile() {
    return position == null ? "" : position.getPosInFile();
  }

  @Override
  public PositionInterface getPosition() {
    return position;
  }

  @Override
  public COVERAGETYPE getStatus() {
    return status;
  }

  @Override
  public Rate getRate() {
    return rate;
  }

  @Override
  public String getStatusText() {
    switch (status) {
      case FRAGMENT:
        // The rate is appended only when it is valid; otherwise the bare label is returned.
        return rate.isValid() ? "Partial " + rate.toText(1) : "Partial";
      case UNCOVERED:
        return "Uncovered";
      case NOT_APPLICABLE:
        return rate.isValid() ? "Not applicable " + rate.toText(1) : "Not applicable";
      case AMBIGUOUS:
        return "Ambiguous";
      default:
        return "Full";
    }
  }

  @Override
  public Version getVersion() {
    return version;
  }

  @Override
  public String getTagValue(final String tag) {
    return tags.getOrDefault(tag, "");
  }

  @Override
  public void setParentRequirement(final RequirementMutable requirement) {
    this.parent = requirement;
  }

  @Override
  public void setStatus(final COVERAGETYPE status, final Rate rate) {
    this.status = status;
    // A null rate is stored as NOT_A_RATE, so getRate never returns null.
    this.rate = rate == null ? Rate.NOT_A_RATE : rate;
  }

  /**
   * Reads "full", "partial 40%" (or a bare rate), "uncovered", "not applicable"/"NA".
   */
  @Override
  public void setStatus(final String statusText) {
    // statusText must not be null. Upper-casing with Locale.ROOT makes the prefix tests below
    // case-insensitive whatever the default locale is.
    final String t = statusText.trim().toUpperCase(Locale.ROOT);
    final Matcher m = RATE_TEXT.matcher(t);
    // The first rate found anywhere in the text is taken, with the comma turned into a dot for
    // parseFloat.
    final Rate r = m.find() ? Rate.of(Float.parseFloat(m.group(1).replace(',', '.'))) : Rate.NOT_A_RATE;
    // The tests run in this order. So "NOT APPLICABLE 20%" keeps its rate as not applicable,
    // "uncovered" drops any rate, and a bare "60%" becomes a fragment of 60.
    if (t.startsWith("NA") || t.startsWith("N/A") || t.startsWith("NOT")) {
      setStatus(COVERAGETYPE.NOT_APPLICABLE, r);
    } else if (t.startsWith("UNCOVERED") || t.equals("UC")) {
      setStatus(COVERAGETYPE.UNCOVERED, Rate.NOT_A_RATE);
    } else if (t.startsWith("PARTIAL") || t.startsWith("FRAGMENT") || r.isValid() && r != Rate.RATE100) {
      setStatus(COVERAGETYPE.FRAGMENT, r);
    } else {
      setStatus(COVERAGETYPE.FULL, Rate.NOT_A_RATE);
    }
  }

  @Override
  public void setVersion(final String version) {
    this.version = new VersionImpl(version);
  }

  @Override
  public void setTagValue(final String value, final String tag) {
    tags.put(tag, value);
  }
}
