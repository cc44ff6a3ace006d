package com.lanreren.core.feature;

/**
 * Licence types. The order is the one of the availability tables of {@link Feature}
 * (indexed by ordinal), and the one every switch over the types follows.
 */
public enum LicenseType {
  FREE, PRO_NODELOCKED, TEAM_FLOAT, EXPERT_FLOAT, TRIAL, EXPERT_NODELOCKED, INVALID_KEY, TEAM_SGLM, EXPERT_SGLM
}
