package com.lanreren.control.common.api;

import com.lanreren.app.ReqProject;
import com.lanreren.data.appapi.ApplicationGuiConf;
import com.lanreren.data.appapi.ApplicationInfo;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.error.AppException;

/**
 * A control: a check of the requirements that reports its findings as control errors.
 */
public interface Controler {

  String getName();

  /** @return true when the project has the control switched on */
  boolean isEnabled(ReqProject project);

  /** @return true when the control may be used with this project (licence, settings) */
  boolean isAvailable(ReqProject project);

  /** Adapt the window to the control. */
  void onLoadGui(ApplicationGuiConf guiConfig);

  void onLoadProject(ReqProject project);

  void onCreateProject(ReqProject project, ApplicationInfo applicationInfo);

  void onResetProject(ReqProject project);

  /** Let the user edit the control's settings of the project. */
  void onEdit(ReqProject project, ProjectEditorFactory editors);

  /** Check the whole output. */
  void onRun(ReqProject project, OutputMutable output) throws AppException;
}
