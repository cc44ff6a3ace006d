/*
 * Converts an object to and from an array of property field strings, given a base folder when
 * reading.
 */
package com.lanreren.app.serial;

import com.lanreren.app.error.ReqException;

import java.io.File;
import java.io.IOException;

public interface PropertySerializable<E> extends java.lang.Cloneable {
	String[] serialToProperties();

	E serialFromProperties(String[] serial, File basePath) throws ReqException, IOException;
}
