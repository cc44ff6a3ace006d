package com.lanreren.data.outapi;

import com.lanreren.reader.common.api.PositionInterface;

import java.io.File;

/**
 * A reference that covers a requirement.
 */
public interface Coverage {

  /** @return the requirement in whose text the reference stands, null if none */
  Requirement getEnclosingRequirement();

  File getFile();

  String getPosInFile();

  PositionInterface getPosition();

  COVERAGETYPE getStatus();

  Rate getRate();

  String getStatusText();

  Version getVersion();

  String getTagValue(String tag);
}
