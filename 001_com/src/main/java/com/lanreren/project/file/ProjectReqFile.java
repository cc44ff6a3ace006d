package com.lanreren.project.file;

import com.lanreren.persistence.RequirementFileSerializer;
import com.lanreren.app.ReqProject;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.error.ErrorReporter;
import com.lanreren.data.impl.ReqFileMutableImpl;
import com.lanreren.data.inapi.PARSINGMODE;
import com.lanreren.data.inapi.ReqFile;
import com.lanreren.util.project.ObjectContainer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/** Enhances ReqFile with methods used in the context of a project. */
public final class ProjectReqFile extends ReqFileMutableImpl implements RequirementFileSerializer, Cloneable {

  //region CREATION
  
  public static ProjectReqFile createFromPath(String path, PARSINGMODE parsingMode)
      throws IOException {
    // The path is kept as given, with no base folder. The ID is set to the empty string, not
    // generated, so uniqueness is not checked.
    ProjectReqFile r = new ProjectReqFile();
    File p = new File(path);
    r.setPath(p, null);
    r.setParsingMode(parsingMode);
    r.setID3("");
    return r;
  }
  
  /**  Generate ID based on project's existing files. */ 
  public static ProjectReqFile createWithId(String path, ReqProject projectContext)
      throws IOException {  
    ProjectReqFile r = new ProjectReqFile();
    File p = new File(path);    
    // The path must be set before generateId, because the ID is derived from the file name in
    // r.getPath().
    r.setPath(p, projectContext.getFolderPath());
    r.setID3(generateId(null, r.getPath(), projectContext.getAnalyzeFiles()));
    return r;
  }
  
  /** Generate ID based on project's existing files. */
  public static ProjectReqFile createFromFile(File file, ReqProject projectContext)
      throws IOException {
    ProjectReqFile r = new ProjectReqFile();
    r.setPath(file, projectContext.getFolderPath());
    r.setParsingMode(PARSINGMODE.NONE);
    r.setID3(generateId(null, r.getPath(), projectContext.getAnalyzeFiles()));
    return r;
  }
  
  public static ProjectReqFile createWithPattern(
      String path, PARSINGMODE parsingMode, String id, ReqProject projectContext,
        String folderFilePattern) throws IOException {    
    ProjectReqFile r = new ProjectReqFile();
    File p = new File(path);
    r.setPath(p, projectContext.getFolderPath());
    r.setParsingMode(parsingMode);
    r.setFolderPattern(folderFilePattern);
    r.setID3(generateId(null, r.getPath(), projectContext.getAnalyzeFiles()));
    return r;    
  }
  
  @Override
  public String[] toFields() {
    // The field positions are path, parsing mode, ID, folder pattern and leaf. load reads the same
    // positions back.
    String[] r = new String[5];
    r[0] = getPath();
    r[1] = parsingMode.toString();
    r[2] = id3;
    r[3] = folderFilePattern;
    r[4] = Boolean.valueOf(leaf).toString();
    return r;
  }
  
  @Override
  public RequirementFileSerializer load(String[] serial, File projectFile)
      throws AppException, IOException {
    // Records of one to five fields are accepted. Fields that are missing keep the constructor
    // defaults. An unknown parsing-mode name makes valueOf throw IllegalArgumentException, and any
    // other length throws IllegalStateException.
    if (serial.length == 1) {
      ProjectReqFile r = new ProjectReqFile();
      File p = new File(serial[0]);
      r.setPath(p, projectFile.getPath());
      return r;      
    } else if (serial.length == 2) {
      ProjectReqFile r = new ProjectReqFile();
      File p = new File(serial[0]);
      r.setPath(p, projectFile.getPath());
      r.setParsingMode(PARSINGMODE.valueOf(serial[1]));
      r.setFolderPattern(null);
      return r;
    } else if (serial.length == 3){
      ProjectReqFile r = new ProjectReqFile();
      if (serial[2].isEmpty()) { 
        // An empty ID field leaves the ID unset. The caller's array is changed in place.
        serial[2] = null;
      } else {
        r.setID3(serial[2]);
      }
      File p = new File(serial[0]);
      r.setPath(p, projectFile.getPath());
      r.setParsingMode(PARSINGMODE.valueOf(serial[1]));
      r.setFolderPattern(null);
      return r;      
    } else  if (serial.length == 4){
      ProjectReqFile r = new ProjectReqFile();
      if (serial[2].isEmpty()) { 
        serial[2] = null;
      } else {
        r.setID3(serial[2]);
      }
      File p = new File(serial[0]);
      r.setPath(p, projectFile.getPath());
      r.setParsingMode(PARSINGMODE.valueOf(serial[1]));
      r.setFolderPattern(serial[3]);
      return r;
    } else if (serial.length == 5) {
      ProjectReqFile r = new ProjectReqFile();
      if (serial[2].isEmpty()) { 
        serial[2] = null;
      } else {
        r.setID3(serial[2]);
      }
      File p = new File(serial[0]);
      r.setPath(p, projectFile.getPath());
      r.setParsingMode(PARSINGMODE.valueOf(serial[1]));
      r.setFolderPattern(serial[3]);
      // Boolean.valueOf gives true only for "true", ignoring case. Any other text gives false.
      r.setLeaf(Boolean.valueOf(serial[4]));
      return r;      
    } else {
      throw new IllegalStateException(
          String.format("Unsupported serial length %d for project in %s.", 
              serial.length, projectFile));
    }
  }
  //endregion CREATION
  
  /** Returns a clone of this object. */  
  @Override
  public Object clone() throws CloneNotSupportedException {
    ProjectReqFile r = (ProjectReqFile) super.clone();
    assert r.equals(this);
    assert r != this;
    assert r.getClass() == this.getClass();
    return r;
  }
  
  //region FILE SEARCH
  
  /** 
   * Returns the list of contained files, by scanning the given folder (max 'maxCount' results).
   * 
   * The ProjectReqFile object should represent a folder (not a plain file), although that's not
   * required.
   * 
   * Scanned folders are traversed recursively.
   * 
   * Hidden folders are not searched.
   * 
   * @param maxCount Maximum number of ProjectReqFiles to search for. Will terminate at this number 
   *    of files, or less. If 0 will disable this limitation.
   * @param extensions List of file extensions to find (without '.')
   */
  public List<ProjectReqFile> findFiles(int maxCount, String[] extensions) throws IOException {
    assert extensions != null;
    assert extensions.length > 0;
    // Only the first extension is checked for a dot.
    assert !extensions[0].contains(".") : "no '.' allowed in extension";    
    
    Path p = getAbsolutePath();
    ReqFileVisitor visitor = new ReqFileVisitor(this, maxCount, extensions);
    Files.walkFileTree(p, visitor);
    return visitor.getFound();
  }
  
  /** 
   * Makes the path of every relative file in the project absolute.
   * 
   * @return true if all the paths were converted. If false, the failing file is reported. 
   */
  public static boolean checkRelativePaths(ReqProject project) {
    return validateRelativePaths(project.getAnalyzeFiles());
  }
  
  /**
   * Paths are made absolute with an empty base, and no project is marked modified. The loop stops
   * at the first failure, and files converted before it stay converted.
   */
  private static boolean validateRelativePaths(ObjectContainer<ProjectReqFile> files) {    
    int len = files.size();
    for (int i = 0; i < len; i++) {
      ProjectReqFile f = files.get(i);
      if (!f.isRelative()) continue;
      try {
        setRelative(null, false, f);
      } catch (IllegalArgumentException ex) {
        ErrorReporter.report(ErrorCode.E21, f.getName());
        return false;
      } 
    }
    return true;
  }
  
  //endregion FILE SEARCH

  //region ID GENERATION  
  private static char[] incrementId(char[] array) {
    // Increments the last position that can still advance (0-9 or A-Y), with '9' rolling over to
    // 'A', and resets the positions after it to '0'. Examples: "AB9" becomes "ABA", "ABZ" becomes
    // "AC0", and "A9Z" becomes "AA0". When all three are past 'Z', the last character keeps
    // climbing past 'Z'.
    assert array.length == 3;  // enforced

    if ((array[2] >= '0' && array[2] <= '9') || (array[2] >= 'A' && array[2] < 'Z')) {
      array[2] = (array[2] == '9') ? 'A' : ++array[2];
    } else if ((array[1] >= '0' && array[1] <= '9') || (array[1] >= 'A' && array[1] < 'Z')) {
      array[1] = (array[1] == '9') ? 'A' : ++array[1];
      array[2] = '0';
    } else if ((array[0] >= '0' && array[0] <= '9') || (array[0] >= 'A' && array[0] < 'Z')) {
      array[0] = (array[0] == '9') ? 'A' : ++array[0];
      array[1] = '0'; array[2] = '0';
    } else {
      array[2] = ++array[2];
    }
    return array;
  }

  public static boolean containsId(String id, Collection<ProjectReqFile> files) {
    for (ReqFile f : files) {
      // Files without an ID are ignored. The comparison ignores case, so "abc" collides with
      // "ABC".
      if (f.getID3() != null && id.compareToIgnoreCase(f.getID3()) == 0) {
        return true;
      }
    }
    return false;
  }

  /** 
   * Generate a unique ID (UID) for files in a project.
   * 
   * @param initialID Initial ID (may be null or collide)
   * @param forPath Pathname of file (filename is used)
   * @param files List of existing files in project 
   */
  public static String generateId(String initialID, String forPath, 
      Collection<ProjectReqFile> files) {
    // A non-colliding initialID is returned unchanged. Otherwise the ID is built from the base
    // name with spaces removed, using the first two characters and the last one. For example, "My
    // File.txt" gives "MyFile", which becomes "MYE". "x.txt" gives "XAA", and an empty name gives
    // "AAA".
    if (initialID == null || containsId(initialID, files)) {
      String name = FilenameUtils.getBaseName(forPath);
      name = name.replaceAll(" ", "");
      char [] array = new char[] { 'A', 'A', 'A' };
      // Pick on three significant runes. 
      int len = name.length();
      switch (len) {
        case 0:
          break;
        case 1:
          array[0] = name.charAt(0);
          break;
        case 2:
          array[0] = name.charAt(0);
          array[1] = name.charAt(1);
          break;
        default:
          array[0] = name.charAt(0);
          array[1] = name.charAt(1);
          array[2] = name.charAt(name.length()-1);
          break;
      }
      // Replace unsuitable characters with 'A', keeping A-Z and 0-9.
      for (int i = 0; i < 3; i++) {
        char c = Character.toUpperCase(array[i]);
        // Anything outside 0-9 and A-Z after upper-casing becomes 'A'.
        if (c < '0' || (c > '9' && c < 'A') || c > 'Z') c = 'A';
        array[i] = c;
      }
      String proposed = new String(array);
      String checkID = proposed;
      // The ID is incremented until no file in files holds it.
      while (containsId(checkID, files)) {
        incrementId(array);
        checkID = new String(array);
      }
      return new String(array);
    } else {
      return initialID;
    }
  }
  
  public static void assignId(Collection<ProjectReqFile> files, ProjectReqFile f) {
    // If f is itself in files, its current ID counts as taken.
    f.setID3(generateId(null, f.getPath(), files));
  }

  /**
   * Change the isRelative state of the path of a file.
   * 
   * @param project The parent project holding the 'files', for getting the basePath. Null for none.
   * @param relative The new 'relative' state of the path.
   * @param f The file to change the 'relative' status for.
   */
  public static void setRelative(ReqProject project, boolean relative, ProjectReqFile f) {
    // The project is marked modified only when the state actually changed and a project was given.
    // A null project uses "" as the base path.
    if (f.setRelative(relative, 
        project == null ? "" : project.getFolderPath()) && project != null) {
      project.setModified(true);
    }
  }

  //endregion ID GENERATION
}
