package com.lanreren.persistence;

import com.lanreren.core.ReqProject;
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

public final class RequirementFile extends ReqFileMutableImpl implements RequirementFileSerializer, Cloneable {

    public static RequirementFile createWithMode(String path, PARSINGMODE parsingMode) throws IOException {
        RequirementFile f = new RequirementFile();
        f.setPath(new File(path), null);
        f.setParsingMode(parsingMode);
        f.setID3("");
        return f;
    }
    
    public static RequirementFile createFromPath(String canonicalPath, ReqProject p) throws IOException {
        RequirementFile f = new RequirementFile();
        f.setPath(new File(canonicalPath), p.getDirectoryPath());
        f.setID3(generateId(null, f.getPath(), p.getAnalyzedFiles()));
        return f;
    }

    public static RequirementFile createFromFile(File file, ReqProject p) throws IOException {
        RequirementFile f = new RequirementFile();
        f.setPath(file, p.getDirectoryPath());
        f.setParsingMode(PARSINGMODE.NONE);
        f.setID3(generateId(null, f.getPath(), p.getAnalyzedFiles()));
        return f;
    }
    
    /**
     * Erzeuge eine RequirementFile mit dem angegebenen Folder-Pattern.
     * Der Parameter id3 wird nicht verwendet, die ID wird neu erzeugt.
     * 
     * @param path
     * @param parsingMode
     * @param id3
     * @param p
     * @param folderPattern
     * @return
     * @throws IOException
     */
    public static RequirementFile createWithPattern(String path, PARSINGMODE parsingMode, String id3, ReqProject p, String folderPattern) throws IOException {
        RequirementFile f = new RequirementFile();
        f.setPath(new File(path), p.getDirectoryPath());
        f.setParsingMode(parsingMode);
        f.setFolderPattern(folderPattern);
        f.setID3(generateId(null, f.getPath(), p.getAnalyzedFiles()));
        return f;
    }

 /**
  * Return a array with path, parsing mode, id3 and folder pattern of this file.
  */
 @Override
 public final String[] toFields() {
     return new String[] { getPath(), parsingMode.toString(), id3, folderFilePattern };
 }  
 
 /**
  * Returns the copy made by <code>super.clone()</code>.
  */
@Override
public final Object clone() throws CloneNotSupportedException {
    Object f = super.clone();
    assert (f.equals(this));
    assert (f != this);
    assert (f.getClass() == this.getClass());
    return f;
}

/**
 * Searches recursively below the path of this file for visible files with one of
 * the given extensions whose path matches the folder pattern of this file.
 * @param maxCount values &lt;= 0 mean no limit
 * @param extensions extensions without '.'
 * @return the found files
 * @throws IOException
 */
public final List<RequirementFile> findFiles(int maxCount, String[] extensions) throws IOException {
    assert extensions != null;
    assert extensions.length > 0;
    assert !extensions[0].contains(".") : "no '.' allowed in extension";
    
    Path root = getAbsolutePath();
    FileSearchVisitor visitor = new FileSearchVisitor(this, maxCount, extensions);
    Files.walkFileTree(root, visitor);
    
    return  visitor.getFound();
}

/**
 * @return true if all relative ReqFiles of the project are ok
 */
public static boolean validateAll(ReqProject p) {
    return validateRelative(p.getAnalyzedFiles());
}
/**
 * Setzt die Eigenschaft <code>Relative</code> dieser <code>RequirementFile</code> auf
 * den Wert <b>relative</b>, bezogen auf <code>p.getDirectoryPath()</code>.
 * Hat sich der Wert geändert, wird das Projekt als modifiziert markiert.
 * @param file
 * @param relative
 * @param p
 * kann auch <code>null</code> sein
 */
public static void applyRelative(ReqProject p, boolean relative, RequirementFile file) {
    boolean ch;
    
    if ((ch = file.setRelative(relative, p == null ? "" : p.getDirectoryPath())) && p != null) {
        p.setModified(true);
    }
}

private static boolean validateRelative(ObjectContainer<RequirementFile> files) {
    int n = files.size();
    for (int i = 0; i < n; i++) {
        RequirementFile file = files.get(i);
        // ignorieren wir nicht relative
        if (!file.isRelative()) {
            continue;
        }
        try {
            applyRelative(null, false, file);
        } catch (IllegalArgumentException e) {
            ErrorReporter.showWarning(ErrorCode.E21, file.getName());
            return false;
        }
    }
    
    return true;
}

private static char[] nextId(char[] id) {
    
    // 000 - 009
    // 00A - 00Z
    // 010 - 019
    // 01A - 01Z
    if ((id[2] >= '0' && id[2] <= '9') || (id[2] >= 'A' && id[2] < 'Z')) {
        // 0-8 und A-Y werden erhöht, 9 -> A
        id[2] = id[2] == '9'? 'A' : (char) (id[2] + 1);
    }
    // ---
    // 010 - 019
    // 01A - 01Z
    // 020 - 029
    else if ((id[1] >= '0' && id[1] <= '9') || (id[1] >= 'A' && id[1] < 'Z')) {
        // 0-8 und A-Y werden erhöht, 9 -> A
        id[1] = id[1] == '9'? 'A' : (char) (id[1] + 1);
        id[2] = '0';
    }
    // ---
    // 300 - 399
    // 3A0 - 3AZ
    // 3B0 - 3BZ
    else if ((id[0] >= '0' && id[0] <= '9') || (id[0] >= 'A' && id[0] < 'Z')) {
        // 0-8 und A-Y werden erhöht, 9 -> A
        id[0] = id[0] == '9'? 'A' : (char) (id[0] + 1);
        id[1] = '0';
        id[2] = '0';
    } else {
        // keine Stelle kann mehr erhöht werden, das letzte Zeichen wird weitergezählt
        id[2]++;
    }

    return id;
}

/**
 * Returns true if one of the given files already has this id (ignoring case).
 * @param anID
 * @param existingIDs
 * @return
 */
public static boolean idExists(String anID, Collection<RequirementFile> existingIDs) {
    for (ReqFile o : existingIDs) {
        if (o.getID3() != null 
                && anID.compareToIgnoreCase(o.getID3()) == 0) { return true; }
    }

    return false;
}

/**
 * Returns the suggested id if it is not null and not used yet, otherwise a
 * new three-character id derived from the base name of the path.
 */
public static String generateId(String suggested, String path, Collection<RequirementFile> usedIds) {
    // correct suggested
        if (suggested != null && !idExists(suggested, usedIds)) {
            return suggested;
        }
    // first, second and last char of the base name
        final String basename = FilenameUtils.getBaseName(path).replaceAll(" ", "");
        char[] id = new char[] { 'A', 'A', 'A' };
        
        switch (basename.length()) {
        case 0:
            // keep "AAA"
            break;
        case 1:
            id[0] = basename.charAt(0);
            break;
        case 2:
            id[0] = basename.charAt(0);
            id[1] = basename.charAt(1);
            break;
        default:
            id[0] = basename.charAt(0);
            id[1] = basename.charAt(1);
            id[2] = basename.charAt(basename.length() - 1);
        }
        
        // only 0-9 and A-Z, everything else becomes 'A'
        for (int i = 0; i < 3; i++) {
            if ((id[i] = Character.toUpperCase(id[i])) < '0'
                    || (id[i] > '9' && id[i] < 'A') || id[i] > 'Z') {
                id[i] = 'A';
            }
        }
        
        while (idExists(new String(id), usedIds)) {
            nextId(id);
        }

        return new String(id);
    }

/**
 * @param usedIds
 * @param toAssign
 */
public static void assignId(Collection<RequirementFile> usedIds, RequirementFile toAssign) {
    // generiert die id
    toAssign.setID3(generateId(null, toAssign.getPath(), usedIds));
}

@Override
public final Object load(String[] args, File hint) throws AppException, IOException {
    switch (args.length) {
    case 1: {
        
        // path
        RequirementFile f = new RequirementFile();
        f.setPath(new File(args[0]), hint.getPath());
        return f;
    }
    case 2: {
        
        // path, mode
        RequirementFile f = new RequirementFile();
        f.setPath(new File(args[0]), hint.getPath());
        f.setParsingMode(PARSINGMODE.valueOf(args[1]));
        f.setFolderPattern(null);
        return f;
    }
    case 3: {
        
        // path, mode, id3
        RequirementFile f = new RequirementFile();
        if (args[2].isEmpty()) {
            args[2] = null;
        } else {
            f.setID3(args[2]);
        }
        f.setPath(new File(args[0]), hint.getPath());
        f.setParsingMode(PARSINGMODE.valueOf(args[1]));
        f.setFolderPattern(null);
        return f;
    }
    case 4: {
        
        // path, mode, id3, folderPattern
        RequirementFile f = new RequirementFile();
        if (args[2].isEmpty()) {
            args[2] = null;
        } else {
            f.setID3(args[2]);
        }
        f.setPath(new File(args[0]), hint.getPath());
        f.setParsingMode(PARSINGMODE.valueOf(args[1]));
        f.setFolderPattern(args[3]);
        return f;
    }
    default: {
        throw new IllegalStateException();
    }
    }
}
}
