/*
 * Contract for turning a document read through a Reader into requirements added to the output;
 * AutoRequirementParser returns the number it created.
 */
package com.lanreren.parsing;

import com.lanreren.app.ReqProject;
import com.lanreren.app.error.ReqException;
import com.lanreren.app.serial.ReqFileSerial;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.reader.common.api.Reader;
import com.lanreren.util.gui.ProgressManager;

import java.io.IOException;

/**
 * Requirement parsing
 */
public interface RequirementParser {

  public int parse(Reader reader, ReqFileSerial reqFile, OutputMutable output, ReqProject project,
      ProgressManager pm)
      throws IOException, ReqException;
}
