package com.lanreren.nlp.lang;

/**
 * Priority of a requirement (MoSCoW).
 */
public enum PriorityEnum {
  Must, Should, Could, Wont
}
