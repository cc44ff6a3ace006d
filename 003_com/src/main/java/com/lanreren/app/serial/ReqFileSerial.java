/*
 * Describes one project file entry (path, parsing mode, three-character ID, folder pattern, leaf
 * flag) and converts it to and from a positional string array for the project settings. The
 * factories assign each entry an ID that no other project file holds: id3compute derives it from
 * the base name, and id3increment steps it until id3exists no longer finds it. getFolderFiles
 * walks the folder this entry points to with FolderFileVisitor, which uses the entry's folder
 * pattern and parsing mode for each file it collects.
 */
package com.lanreren.app.serial;

import com.lanreren.app.ReqProject;
import com.lanreren.app.error.UserDisplay;
import com.lanreren.data.impl.ReqFileMutableImpl;
import com.lanreren.data.inapi.PARSINGMODE;
import com.lanreren.data.inapi.ReqFile;
import com.lanreren.shared.RuntimeError;
import com.lanreren.util.project.ObjectContainer;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.jspecify.annotations.NonNull;

public final class ReqFileSerial extends ReqFileMutableImpl implements PropertySerializable<ReqFileSerial>, Cloneable
{
  // Collects the visible files below a folder that match the folder pattern and one of the extensions
  private final class FolderFileVisitor extends SimpleFileVisitor<Path>
  {
    private ArrayList<ReqFileSerial> results;
    private String[] extensions;
    /**
     * Stops the walk once this many files are collected; zero or less means no cap.
     */
    private int limit;
    private PathMatcher matcher;
    
    FolderFileVisitor(final int limitIn, final String[] extensionsIn)
    {
      this.extensions = extensionsIn;
      this.results = new ArrayList<ReqFileSerial>();
      this.limit = limitIn;
      this.matcher = FileSystems.getDefault().getPathMatcher("glob:**/" + folderFilePattern);
    }
    
    public final List<ReqFileSerial> getResults()
    {
      return this.results;
    }
    
    @Override
    public final FileVisitResult visitFileFailed(final Path file, final IOException exc) throws IOException
    {
      // An entry that cannot be read is skipped instead of aborting the whole walk with the
      // exception.
      return FileVisitResult.SKIP_SUBTREE; 
    }

    @Override
    public final FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException
    {
      assert file != null;
      
      if (!attrs.isRegularFile())
        return FileVisitResult.CONTINUE;
      
      if (file == null || file.toFile().isHidden() || "".equals(file.getFileName().toString()))
        return FileVisitResult.CONTINUE;

      // The name is lower-cased but the extensions are compared as given, so only lower-case
      // extension entries can match.
      if (FilenameUtils.isExtension(file.getFileName().toString().toLowerCase(), this.extensions) == false)
        return FileVisitResult.CONTINUE;

      // Each result takes the folder entry's parsing mode and is built by the path-and-mode
      // factory, so it has an empty ID and no project base.
      if (this.matcher.matches(file))
      {
        this.results.add(ReqFileSerial.factory(file.toString(), parsingMode));
      }
      
      // Checked after each file, so with a limit of 3 the walk ends right after the third match.
      if ((limit > 0) && (this.results.size() >= limit))
        return FileVisitResult.TERMINATE;
      
      return FileVisitResult.CONTINUE;
    }

    @Override
    public final FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) throws IOException
    {
      // A path with no name elements, such as a file-system root, is never tested for being
      // hidden.
      if (dir.getNameCount() > 0)
      {
        if (dir.toFile().isHidden())
          return FileVisitResult.SKIP_SUBTREE;
      }
      
      return FileVisitResult.CONTINUE;
    }
  }
  
  /**
   * Builds an entry with no project base folder and an empty ID, without checking uniqueness
   * against any project files.
   */
  public static ReqFileSerial factory(final String path, final PARSINGMODE parsingMode) throws IOException
  {
    ReqFileSerial result = new ReqFileSerial();
    result.setPath(new File(path), null);
    result.setParsingMode(parsingMode);
    result.setID3("");
    return result;
  }

  /**
   * Resolves the path against the project folder and assigns a free ID; the parsing mode is not
   * set here.
   */
  public static ReqFileSerial factory(final String path, final ReqProject project) throws IOException
  {
    final ReqFileSerial result = new ReqFileSerial();
    result.setPath(new File(path), project.getProjectFolderStr());
    result.setID3(id3compute(null, result.getPath(), project.files()));
    return result;
  }

  public static @NonNull ReqFileSerial factory(final File path, final ReqProject project) throws IOException
  {
    final ReqFileSerial result = new ReqFileSerial();
    result.setPath(path, project.getProjectFolderStr());
    result.setParsingMode(PARSINGMODE.NONE);
    result.setID3(id3compute(null, result.getPath(), project.files()));
    return result;
  }

  /**
   * Keeps the requested ID if no project file already holds it (ignoring case); otherwise it
   * derives a free one from the file name.
   */
  public static ReqFileSerial factory(final String path, final PARSINGMODE parsingMode, final String id3, final ReqProject project,
                                      final String folderPattern) throws IOException
  {
    final ReqFileSerial result = new ReqFileSerial();
    result.setPath(new File(path), project.getProjectFolderStr());
    result.setParsingMode(parsingMode);
    result.setFolderPattern(folderPattern);
    result.setID3(id3compute(id3, result.getPath(), project.files()));
    return result;
  }
  
  /**
   * Reads the layout written by serialToProperties (path, mode name, ID, folder pattern, leaf),
   * where shorter arrays give only a leading part of it. An unknown mode name makes
   * PARSINGMODE.valueOf throw IllegalArgumentException, which SerialContainer.loadFrom catches.
   */
  @Override
  public final ReqFileSerial serialFromProperties(final String[] properties, final File projectFile) throws IOException
  {
    if (properties.length == 1)
    {
      final ReqFileSerial result = new ReqFileSerial();
      result.setPath(new File(properties[0]), projectFile.getPath());
      return result;
    }
    if (properties.length == 2)
    {
      final ReqFileSerial result = new ReqFileSerial();
      result.setPath(new File(properties[0]), projectFile.getPath());
      result.setParsingMode(PARSINGMODE.valueOf(properties[1]));
      result.setFolderPattern(null);
      return result;
    }
    else if (properties.length == 3)
    {
      final ReqFileSerial result = new ReqFileSerial();
      // An empty ID field, which is how a null ID comes back after saving, leaves the ID unset;
      // the caller's array then holds null there.
      if (properties[2].isEmpty())
        properties[2] = null;
      else
        result.setID3(properties[2]);
      result.setPath(new File(properties[0]), projectFile.getPath());
      result.setParsingMode(PARSINGMODE.valueOf(properties[1]));
      result.setFolderPattern(null);
      return result;
    }
    else if (properties.length == 4)
    {
      final ReqFileSerial result = new ReqFileSerial();
      if (properties[2].isEmpty())
        properties[2] = null;
      else
        result.setID3(properties[2]);
      result.setPath(new File(properties[0]), projectFile.getPath());
      result.setParsingMode(PARSINGMODE.valueOf(properties[1]));
      result.setFolderPattern(properties[3]);
      return result;
    }
    else if (properties.length == 5)
    {
      final ReqFileSerial result = new ReqFileSerial();
      if (properties[2].isEmpty())
        properties[2] = null;
      else
        result.setID3(properties[2]);
      result.setPath(new File(properties[0]), projectFile.getPath());
      result.setParsingMode(PARSINGMODE.valueOf(properties[1]));
      result.setFolderPattern(properties[3]);
      // Boolean.valueOf gives true only for "true" in any case; any other text reads as false.
      result.setLeaf(Boolean.valueOf(properties[4]));
      return result;
    }
    else 
      throw new IllegalStateException(String.format("Unsupported serial length %d for project in %s.", properties.length , projectFile));
  }


  /**
   * Always five fields, in the order the five-field branch reads them; a null ID or pattern is
   * written as an empty field by SerialContainer.saveTo.
   */
  @Override
  public final String[] serialToProperties()
  {
    return new String[] {
        this.getPath(),
        this.parsingMode.toString(),
        this.id3,
        this.folderFilePattern,
        Boolean.valueOf(this.leaf).toString()
    };
  }

  @Override
  public final @NonNull Object clone() throws CloneNotSupportedException
  {
    ReqFileSerial copy = (ReqFileSerial) super.clone();
    assert(copy.equals(this));
    assert(copy != this);
    assert(copy.getClass() == this.getClass());
    return copy;
  }
  
  
  /**
   * Returns up to maxResults matching files below this entry's folder, or all of them when
   * maxResults is zero or less; extensions are given without the dot.
   */
  public final List<ReqFileSerial> getFolderFiles(final ReqProject project, final int maxResults,
                                                  final String[] fileExtensions) throws IOException
  {
    assert(fileExtensions != null);
    assert(fileExtensions.length > 0);
    assert(!fileExtensions[0].contains(".")) : "no '.' allowed in extension";

    final Path folderPath = this.getAbsolutePath();
    final FolderFileVisitor fileVisitor = new FolderFileVisitor(maxResults, fileExtensions);
    Files.walkFileTree(folderPath, fileVisitor);
    return fileVisitor.getResults();
  }

  public static boolean forceAbsolutePath(final ReqProject project)
	{
    return forceToAbsolutePath(project.files());
	}


  /**
   * Converts each relative entry to absolute without marking any project modified. It stops at the
   * first entry rejected with IllegalArgumentException, reports that entry by name and returns
   * false, and the entries before it stay converted.
   */
  public static boolean forceToAbsolutePath(final ObjectContainer<ReqFileSerial> targets)
  {
    final int max = targets.size();
    for (int i=0; i < max; i++)
    {
      final ReqFileSerial target = targets.get(i);
      if (target.isRelative())
      {
        try
        {
          setRelative(null, false, target);
        }
        catch (final IllegalArgumentException e)
        {
          UserDisplay.error(RuntimeError.E21, target.getName());
          return false;
        }
      }
    }
    return true;
  }

  // Advances the rightmost position that can still be incremented (0-9, then A-Z) and resets the positions to its right
  public static char[] id3increment(final char[] id3)
  {
    // Changes the array in place and returns it. Examples: AB9 becomes ABA, ABZ becomes AC0
    // because the last place is at Z, and AZZ becomes B00.
    assert(id3.length == 3);
    if (((id3[2] >= '0') && (id3[2] <= '9') ||
          (id3[2] >= 'A') && (id3[2] < 'Z')))
    {
      id3[2] = (id3[2] == '9') ? 'A' : (char) (id3[2]+1);
    }
    else if (((id3[1] >= '0') && (id3[1] <= '9')) ||
         ((id3[1] >= 'A') && (id3[1] < 'Z')))
    {  
      id3[1] = (id3[1] == '9') ? 'A' : (char) (id3[1]+1);
      id3[2] = '0';
    }
    else if (((id3[0] >= '0') && (id3[0] <= '9')) ||
         ((id3[0] >= 'A') && (id3[0] < 'Z')))
    {
      id3[0] = (id3[0] == '9') ? 'A' : (char) (id3[0]+1);
      id3[1] = '0';
      id3[2] = '0';
    }
    else
    {
      id3[2]++;
    }
    return id3;
  }
  
  /**
   * Compares ignoring case and skips files with no ID; id3 itself must not be null.
   */
  public static boolean id3exists(final String id3, final Collection<ReqFileSerial> projectFiles)
  {
    for (final ReqFile file : projectFiles)
      if ((file.getID3() != null) && (id3.compareToIgnoreCase(file.getID3()) == 0))
        return true;
    return false;
  }

  /**
   * Without a free requested ID, the ID comes from the base name with spaces removed: its first,
   * second and last characters, with A filling the places a short name lacks. Example: My Spec.txt
   * gives MySpec, so M, y, c become MYC, and if MYC is taken the result is MYD.
   */
  public static String id3compute(final String id3spec, final String fullName, final Collection<ReqFileSerial> projectFiles)
  {
	  if (id3spec != null)
	  {
	    if (!id3exists(id3spec, projectFiles)) 
	      return id3spec;
	  }
	  final String fileBase = FilenameUtils.getBaseName(fullName).replaceAll(" ","");
	  char[] id3 = new char[] {'A', 'A', 'A'};
	  switch (fileBase.length())
    {
      case 0:
        break;

      case 1: id3[0] = fileBase.charAt(0);
        break;

      case 2: id3[0] = fileBase.charAt(0);
              id3[1] = fileBase.charAt(1);
        break;

      default:
        			id3[0] = fileBase.charAt(0);
              id3[1] = fileBase.charAt(1);
              id3[2] = fileBase.charAt(fileBase.length()-1);
    }
    // Characters outside 0-9 and A-Z after upper-casing become A, so the name 1-b.txt gives 1AB.
    for (int i=0; i < 3; i++)
    {
      final char value = Character.toUpperCase(id3[i]);
      if ((value < '0') || ((value > '9') && (value < 'A')) ||
           (value > 'Z'))
        id3[i] = 'A';
      else
        id3[i] = value;
    }
	  while (id3exists(new String(id3), projectFiles))
	  {
	    id3increment(id3);
	  }
	  
    return new String(id3);
  }

  public static void setID3forInternal(final Collection<ReqFileSerial> projectFiles, final ReqFileSerial file)
  {
    file.setID3(id3compute(null, file.getPath(), projectFiles));
  }

  /**
   * With no project the base folder is empty; the project is marked modified only when the entry
   * reports that its path form changed.
   */
  public static void setRelative(final ReqProject project, final boolean relative, final ReqFileSerial target)
  {
    final boolean changed = target.setRelative(relative, (project == null) ? "" : project.getProjectFolderStr());
    if (changed && (project != null))
      project.setModified(true);
  }

}
