package com.lanreren.wizard.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// Fills the dialog's input on double-click while the field is enabled
final class CClosure
        extends MouseAdapter {
    CClosure(EditDialog owner){
        this.owner = owner;
    }

    private EditDialog owner;

    @Override
    public final void mouseClicked(MouseEvent e) {
        // Reacts only to exactly two clicks, and not when the field is disabled.
        if ((e.getClickCount() == 2) && (this.owner.inputField.isEnabled())) {
            RegexEditorDialog.fillFromDialog(this.owner.inputField, this.owner.inputContext);
        }
    }
}
