/*
 * Walks a folder tree through Files.walkFileTree and collects a ProjectReqFile for each regular,
 * non-hidden file whose extension is in the list and whose path matches the owner's folder
 * pattern. Each match copies the owner's parsing mode; hidden subfolders are skipped, and the walk
 * stops once maxCount results are found, with 0 meaning no limit.
 */
package com.lanreren.project.file;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/** Scans a folder path for files that match given criteria. */
final class ReqFileVisitor extends SimpleFileVisitor<Path> {

  /**          
   * Constructor for Visitor.
   */
  ReqFileVisitor(ProjectReqFile refFile, int maxFiles, String[] extensions) {
    this.owner = refFile;
    this.extensions = extensions;
    this.found = new ArrayList<ProjectReqFile>();
    this.maxCount = maxFiles;
    String pattern = refFile.folderFilePattern;
    this.matcher = FileSystems.getDefault().getPathMatcher("glob:**/" + pattern);    
  }

  public List<ProjectReqFile> getFound() {
    return found;
  }

  @Override
  public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
    assert(file != null);
    Path filename = file.getFileName();
    
    // The extension check uses the lower-cased name, so A.TXT matches only when the list holds
    // "txt" in lower case.
    if (attrs.isRegularFile() && file != null && !file.toFile().isHidden()
        && !"".equals(filename.toString())
        && FilenameUtils.isExtension(filename.toString().toLowerCase(), extensions)) {
        if (matcher.matches(file)) {
          found.add(ProjectReqFile.createFromPath(file.toString(), owner.parsingMode));
        }
      // found grows only on a glob match, so the limit can only be reached right after adding a
      // file.
      if (maxCount > 0 && found.size() >= maxCount) {
        return FileVisitResult.TERMINATE;
      }
    }
    return FileVisitResult.CONTINUE;
  }
  
  /** 
   * Disable search in hidden folders.
   *   
   * Note that a path without name elements (a root) will always be examined.
   * */
  @Override
  public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs)
      throws IOException {
    // A root has no name elements and is always entered, even if reported hidden.
    if (dir.getNameCount() > 0 && dir.toFile().isHidden()) {
      return FileVisitResult.SKIP_SUBTREE;
    }
    return FileVisitResult.CONTINUE;
  }
  
  /** Called on visitFile fail. Will skip over contents. */
  @Override
  public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
    // For a file this acts like CONTINUE, so one unreadable entry does not stop the walk.
    return FileVisitResult.SKIP_SUBTREE;
  }
  
  private ArrayList<ProjectReqFile> found;
  private int maxCount;
  private String[] extensions;
  private PathMatcher matcher;
  private ProjectReqFile owner;
}
