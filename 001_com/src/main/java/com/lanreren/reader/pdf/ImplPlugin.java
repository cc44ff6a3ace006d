/*
 * PDF reader plugin that uses the default heading strategy with a PdfConnector as its bridge,
 * passes page-range requests to that connector, and reports which optional features it supports.
 */
package com.lanreren.reader.pdf;

import com.lanreren.reader.common.api.ReaderPerPageInterface;
import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.reader.common.implement.headingstrategy.ReaderDefaultHeading;
import com.lanreren.util.plugin.PluginInterface;

/**
 * Implementation for PDF reading.
 */
public final class ImplPlugin
        extends ReaderDefaultHeading
        implements ReaderPerPageInterface, PluginInterface {

    public ImplPlugin() {
        super(new PdfConnector(), 262143);
    }

    /**
     * The cast holds because the constructor always passes a PdfConnector as the bridge.
     */
    public final void setRange(int start, int count) {
        ((PdfConnector) this.bridge).setRange(start, count);
    }

    public final boolean doesImplement(ReaderText.Features feature) {
        // Case fall-through makes both listed features true and every other feature false.
        switch (feature) {
            case NUMBERED_HEADINGS:
            case STYLE_NAME:
                return true;
            default:
                return false;
        }
    }

}
