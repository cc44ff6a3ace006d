package com.lanreren.nlp.lang;

/**
 * Probability that a sentence is a requirement.
 */
public enum ProbabilityEnum {
  Low, Medium, High
}
