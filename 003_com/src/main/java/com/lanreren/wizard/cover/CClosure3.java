/*
 * Double-clicking the page's style filter opens the regex editor dialog, passing the page's
 * advanced-regex option, to fill that field.
 */
package com.lanreren.wizard.cover;

import com.lanreren.app.ProjectProperties;
import com.lanreren.wizard.dialog.RegexEditorDialog;

import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class CClosure3 extends MouseAdapter {
    private TagsPage page;

    CClosure3(TagsPage page) {
        this.page = page;
    }

    public final void mouseClicked(MouseEvent event) {
        if (event.getClickCount() == 2 && RegexEditorDialog.fillFromDialog(this.page.styleFilter,
                this.page.getProperties().getBoolean(ProjectProperties.OPTION_ADVREGEXP))) {
            // A blank synthetic key event from the field re-runs the page's key-release handling
            // after the dialog returns true.
            this.page.keyReleased(new KeyEvent(this.page.styleFilter, 0, 0L, 0, 0, '\0'));
        }
    }
}
