package com.lanreren.persistence;

/**
 * Holds the assertion status of {@link PersistenceSupport}.
 */
final class JClosure {
    /**
     * Computed once when the class is initialized; true when assertions are disabled for
     * PersistenceSupport.
     */
    static final boolean assertionsOff = !PersistenceSupport.class.desiredAssertionStatus();
}
