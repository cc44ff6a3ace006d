/*
 * Records one finding of a control: the rule broken, its message, the part of the requirement
 * (title or text) and a start and end offset within that part. Everything is fixed by the
 * constructor except the excluded flag, which setExcluded can change later.
 */
package com.lanreren.data.outapi;

/**
 * An error a control found in a requirement.
 */
public class ControlError {

  /** Part of the requirement the error stands in. */
  public enum RequirementPart {
    TITLE, TEXT
  }

  private final ControlRule rule;
  private final String message;
  private final RequirementPart erroneousPart;
  /**
   * Offsets into the part named by erroneousPart; they are not checked here against the text
   * length or against each other.
   */
  private final int erroneousPartStart;
  private final int erroneousPartEnd;
  private boolean excluded;

  public ControlError(final ControlRule rule, final String message, final RequirementPart part, final int start,
      final int end) {
    this.rule = rule;
    this.message = message;
    this.erroneousPart = part;
    this.erroneousPartStart = start;
    this.erroneousPartEnd = end;
  }

  public ControlRule getRule() {
    return rule;
  }

  public String getMessage() {
    return message;
  }

  public RequirementPart getErroneousPart() {
    return erroneousPart;
  }

  public int getErroneousPartStart() {
    return erroneousPartStart;
  }

  public int getErroneousPartEnd() {
    return erroneousPartEnd;
  }

  public boolean isExcluded() {
    return excluded;
  }

  public void setExcluded(final boolean excluded) {
    this.excluded = excluded;
  }
}
