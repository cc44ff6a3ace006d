/*
 * Passes a double-click on column 0 of the page's table to onTableClick with the click point;
 * other clicks and other columns are ignored.
 */
package com.lanreren.wizard.cover;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class RowDoubleClickListener extends MouseAdapter
{
  private DataSourcesPage page;

  RowDoubleClickListener(DataSourcesPage page)
  {
    this.page = page;
  }

  @Override
  public final void mouseClicked(final MouseEvent evt)
  {
    if (evt.getClickCount() == 2 && page.table.columnAtPoint(evt.getPoint()) == 0)
      page.onTableClick(evt.getPoint());
  }
}
