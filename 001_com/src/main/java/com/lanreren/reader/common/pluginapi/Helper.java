package com.lanreren.reader.common.pluginapi;

import com.lanreren.reader.common.implement.ReaderMessages;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * <p> Utility functions to help connectors avoiding common traps</p>
 *
 */
public interface Helper {

	/**
	 * Adds a directory to the java library path at runtime and forces the class loader
	 * to reload the library paths, so that native libraries (loaded through JNA) in this
	 * directory can be found.
	 * 
	 * @param pathToLibrary
	 * @throws IOException if the path does not exist or cannot be added to the library path
	 */
	public static void addToJavaLibraryPath(String pathToLibrary) throws IOException
	{
        // Serializes concurrent callers, so two read-modify-write updates of java.library.path
        // cannot lose one of the added paths.
        synchronized (Runtime.getRuntime()) {
        	try {
        		  	
        		// The path is checked before the property is touched, so a missing directory
        		// leaves java.library.path unchanged.
        		if (!(new File (pathToLibrary)).exists()) throw new FileNotFoundException(pathToLibrary);
        		String properyName = "java.library.path";
        		// nothing to worry if full path is already set twice...
        		String javaLibraryPath = System.getProperty (properyName);

                // The path is appended only when it is not already present, so repeated calls do
                // not keep growing the property.
                if (!javaLibraryPath.contains(pathToLibrary)) {
                    System.setProperty(properyName, javaLibraryPath + java.io.File.pathSeparatorChar + pathToLibrary);
                    
                    // workaround to force classloader to reload library path
                    Field field = ClassLoader.class.getDeclaredField("usr_paths");
                    field.setAccessible(true);
                    field.set(null, null);
                    field = ClassLoader.class.getDeclaredField("sys_paths");
                    field.setAccessible(true);
                    field.set(null, null);             
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Every failure, including the FileNotFoundException above and reflection errors,
                // reaches the caller as an IOException built from message R12.
                throw new IOException (String.format(ReaderMessages.getString("R12"), e.getMessage()));
            }
        }
	}
	

}
