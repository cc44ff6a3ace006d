/*
 * Forwards an EditDialog window's closing event to the owner's onClose method and does nothing
 * else.
 */
package com.lanreren.wizard.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class CClosure3
        extends WindowAdapter {
    CClosure3(EditDialog owner){
        this.owner = owner;
    }

    private EditDialog owner;

    @Override
    public final void windowClosing(WindowEvent e) {
        owner.onClose();
    }
}
