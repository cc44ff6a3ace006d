package com.lanreren.readers;

/**
 * Computed once, when this class is first initialized.
 */
final class AClosure {

    /** True when assertions are disabled for {@link ReaderSupport} */
    static final boolean assertionsOff = !ReaderSupport.class.desiredAssertionStatus();

}
