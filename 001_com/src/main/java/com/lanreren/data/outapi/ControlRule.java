package com.lanreren.data.outapi;

/**
 * A rule that a control checks.
 */
public interface ControlRule {

  String getCategory();

  /** @return the error the rule reports */
  String getError();

  /** @return how to correct the error */
  String getWorkaround();
}
