package com.lanreren.data.appapi;

/**
 * The application's preferences, as handed to the controls.
 */
public interface ApplicationProperties {
}
