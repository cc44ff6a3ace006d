package com.lanreren.persistence;

import com.lanreren.error.AppException;

import java.io.File;
import java.io.IOException;

/**
 * Converts objects to and from string arrays.
 */
public interface RequirementFileSerializer<E> extends Cloneable {

    /**
     * Return a array of the content of this object.
     * @return
     */
    public abstract String[] toFields();

/**
 * Parse the list of strings and return the object.
 * @param args a String[], e.g. the params from the commandline interface.
 * @param hint Verzeichnis, gegen das Pfade aufgelöst werden
 * @throws AppException
 * @throws IOException
 */
public abstract E load(String[] args, File hint)
			throws AppException, IOException;

}
