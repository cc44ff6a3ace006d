package com.lanreren.control.common.api;

import com.lanreren.app.ReqProject;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.data.outapi.ReqComputedMutable;
import com.lanreren.data.outapi.RequirementMutable;

/**
 * A control that checks one requirement at a time.
 */
public interface ControlerPerReq extends Controler {

  void onRun(ReqProject project, OutputMutable output, RequirementMutable requirement, ReqComputedMutable computed);
}
