/*
 * A file-tree visitor that collects a RequirementFile for each regular, non-hidden file whose
 * extension is in the given list and whose path matches the owner's folder pattern. Hidden
 * directories are pruned in preVisitDirectory, so nothing inside them is ever visited. Each match
 * gets the owner's parsing mode and is appended to the list returned by getFound after the walk.
 */
package com.lanreren.persistence;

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

/**
 * Klasse wird von <code>RequirementFile.findFiles(int, String[])</code> verwendet.<br>
 * <br>
 * Sucht alle Dateien, die: 
 * <ul>
 *     <li>nicht versteckt sind und in keinem versteckten Ordner liegen</li> 
 *     <li>dem Muster <code>owner.folderFilePattern</code> entsprechen</li>
 *     <li>eine der Endungen <strong>extensions[i]</strong> haben</li>
 * </ul>
 */
final class FileSearchVisitor extends SimpleFileVisitor {
    private RequirementFile owner;
    private ArrayList<RequirementFile> found;
    private String[] extensions;
    private PathMatcher exactMatcher;
    private PathMatcher lowerMatcher;
    private PathMatcher upperMatcher;
    private int maxCount;
    
    /**
     * A maxCount of zero or less means the search has no limit.
     */
    FileSearchVisitor(RequirementFile owner, int maxCount, String[] extensions) {
        this.owner = owner;
        this.extensions = extensions;
        this.found = new ArrayList<>();
        this.maxCount = maxCount;
        String fp = owner.folderFilePattern;
        this.exactMatcher = FileSystems.getDefault().getPathMatcher("glob:**/" + fp);
        this.lowerMatcher = FileSystems.getDefault().getPathMatcher("glob:**/" + fp.toLowerCase());
        this.upperMatcher = FileSystems.getDefault().getPathMatcher("glob:**/" + fp.toUpperCase());
    }

    public final List<RequirementFile> getFound() {
        return found;
    }

    @Override
    public final FileVisitResult visitFileFailed(Object fileObj, IOException exc) throws IOException {    

        // nicht behandelt das Problem
        return FileVisitResult.SKIP_SUBTREE;
    }

    @Override
    public final FileVisitResult visitFile(Object fileObj, BasicFileAttributes attrs) throws IOException {
        Path file = (Path) fileObj;
        assert (file != null);
        
        Path fileName = file.getFileName();   

        // Basic-Pattern
        if (attrs.isRegularFile() && file != null
                // nicht versteckt
                && !file.toFile().isHidden()
                // muss einen Namen haben
                && !"".equals(fileName.toString())
                // muss die Exension matchen
                && FilenameUtils.isExtension(fileName.toString(), extensions)) {
            // Extra-Pattern, owner.folderFilePattern
            if (exactMatcher.matches(file) || lowerMatcher.matches(file) || upperMatcher.matches(file)) {
                found.add(RequirementFile.createWithMode(file.toString(), owner.parsingMode));
            }
            
            // abbruch
            if (maxCount > 0 && found.size() >= maxCount) {
                // The check runs after every qualifying file, matched or not. With maxCount 2, the
                // walk ends as soon as the second match is added.
                return FileVisitResult.TERMINATE;
            }
        }  
        
        return FileVisitResult.CONTINUE;
    }

    @Override
    public final FileVisitResult preVisitDirectory(Object dirObj, BasicFileAttributes attrs) throws IOException {
        Path dir = (Path) dirObj;
        // skip hidden directories
        if (dir.getNameCount() > 0 && dir.toFile().isHidden()) {
            // The start directory passes through here too, so a hidden start directory yields no
            // results. A file-system root has zero name elements and is never checked.
            return FileVisitResult.SKIP_SUBTREE;
        }
        return FileVisitResult.CONTINUE;
    }
}
