package com.lanreren.data.appapi;

import java.util.List;

/**
 * What the application tells the controls about itself.
 */
public interface ApplicationInfo {

  String getApplicationVersion();

  String getApplicationName();

  String getHardwarePrint();

  boolean getBoolean(String key);

  int getInt(String key);

  String getString(String key);

  List<String> getKeyList(String prefix);
}
