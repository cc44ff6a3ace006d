package com.lanreren.app;

/**
 * Empty marker class.
 */
public final class EmptyMarker {
}
