/*
 * Holds a single mutable boolean that starts out true.
 */
package com.lanreren.app.serial;

public final class ActiveFlag
{
  private boolean enabled = true;

  public final boolean getEnabled()
  {
    return enabled;
  }

  public final void setEnabled(boolean item)
  {
    this.enabled = item;
  }

}
