/*
 * Holds the mutable state of one RequirementParser run: the current state number, the open
 * requirement and its latest coverage, a pending requirement built from text outside any
 * statement, the count of processed tokens and the filtered positions. parse and parseRequirement
 * each create a fresh instance, which starts in state 0.
 */
package com.lanreren.lexical;

import com.lanreren.data.outapi.CoverageMutable;
import com.lanreren.data.outapi.RequirementMutable;
import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.util.helpers.LambdaCounter;

/**
 * to make states explicitly visible/available:
 * <p/>
 * encapsules states that mainly change during a parsing process
 */
public final class ParseState {

   protected RequirementMutable requirement;
   protected RequirementMutable coverageRequirement;
   protected boolean needSeparator;
   protected RequirementMutable pendingRequirement;
   protected boolean noText;
   protected LambdaCounter idCounter;
   protected int state; // state here
   protected PositionInterface statementPos;
   protected CoverageMutable coverage;
   protected int count; // processed tokens
   protected StringBuilder filtered;
   protected String lastPos;
   private RequirementParser parser;

   public ParseState(RequirementParser parser) {
      this.parser = parser;
      state = 0;
      needSeparator = true;
      idCounter = new LambdaCounter();
      filtered = new StringBuilder();
      // An empty lastPos lets the first filtered position pass the duplicate check in
      // processToken.
      lastPos = "";
   }

}
