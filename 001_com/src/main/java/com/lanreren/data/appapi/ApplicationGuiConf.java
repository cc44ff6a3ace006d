package com.lanreren.data.appapi;

import com.lanreren.data.inapi.PARSINGMODE;

/**
 * Which parts of the window the application shows.
 */
public interface ApplicationGuiConf {

  enum TABS {
    FILES, STATEMENTS, COVERAGES, FILTERS
  }

  enum REPORTS {
    coverage, verif, pdf, text, eclipse, java, xml
  }

  enum OPTIONS {
    extraction
  }

  enum FEATURES {
    statement_tags
  }

  /** Hide a tab; returns true if it was shown. */
  boolean hide(TABS tab);

  boolean hide(REPORTS report);

  boolean hide(OPTIONS option);

  boolean hide(PARSINGMODE mode);

  boolean hide(FEATURES feature);
}
