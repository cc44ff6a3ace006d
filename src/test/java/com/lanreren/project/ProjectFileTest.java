/*
 * Checks reading and writing of .cover project files: property values and defaults, file entries
 * with their paths, IDs and modes, tags and title filters, the schema and unknown keys written on
 * save, the error for a missing file, and settings renamed from a newer schema. copySample lays
 * the sample resources out under a temporary folder, so the project's relative entries resolve
 * against it.
 */
package com.lanreren.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;
import com.lanreren.data.inapi.PARSINGMODE;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.project.file.ProjectReqFile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectFileTest {

  @TempDir
  Path tmp;

  /**
   * spec.txt goes into docs beside the .cover file, matching the relative entry docs/spec.txt.
   */
  private Path copySample() throws Exception {
    Path docs = Files.createDirectories(tmp.resolve("docs"));
    Files.copy(Path.of(ProjectFileTest.class.getResource("/project/docs/spec.txt").toURI()), docs.resolve("spec.txt"));
    Path cover = tmp.resolve("sample.cover");
    Files.copy(Path.of(ProjectFileTest.class.getResource("/project/sample.cover").toURI()), cover);
    return cover;
  }

  @Test
  void openSaveAndReadBack() throws Exception {
    Path cover = copySample();
    ReqProject project = ReqProject.create().open(cover.toString());

    assertEquals("SRS_*", project.getString2(StandardProperties.reqPrefix));
    assertEquals("<<", project.getString2(StandardProperties.beginCover), "a missing key takes its default");
    assertEquals("[ ]+", project.getPropertyContainer().getRegEx(StandardProperties.optionTrimLeft).expression());
    assertEquals(2, project.getAnalyzeFiles().size());
    ProjectReqFile spec = project.getAnalyzeFiles().get(0);
    assertEquals("SPC", spec.getID3());
    assertTrue(spec.exists(), "a relative entry is resolved against the project folder");
    assertEquals(PARSINGMODE.HEADING, project.getAnalyzeFiles().get(1).getParsingMode());
    assertTrue(project.getAnalyzeFiles().get(1).isLeaf());
    assertEquals("Priority", project.getStatTags().get(0).getLabel());
    assertEquals("*Annex*", project.getTitleFilters().get(0).getValue());

    project.setString(StandardProperties.reqPrefix, "REQ_*");
    File saved = tmp.resolve("saved.cover").toFile();
    // The change to reqPrefix is saved with the rest of the settings.
    project.saveTo(saved);
    // The saved file is read back as plain Properties to see the raw keys.
    Properties props = new Properties();
    try (var in = Files.newInputStream(saved.toPath())) {
      props.load(in);
    }
    // saveTo writes schema 17.
    assertEquals("17", props.getProperty("schema"));
    // A key the program does not know survives the round trip.
    assertEquals("kept", props.getProperty("CUSTOM_SETTING"));
    // An entry is saved as fields separated by '|': the path with forward slashes, the parsing
    // mode, the ID3, an empty field and the leaf flag.
    assertEquals("docs/spec.txt|SYNTAX|SPC||false", props.getProperty("ANALYZE_FILE1"));

    ReqProject reread = ReqProject.create().open(saved.getPath());
    assertEquals("REQ_*", reread.getString2(StandardProperties.reqPrefix));
    assertEquals(2, reread.getAnalyzeFiles().size());
    // Opening leaves the project unmodified.
    assertFalse(reread.isModified());
  }

  @Test
  void missingFileGivesE06() {
    AppException e = assertThrows(AppException.class,
        () -> ReqProject.create().open(tmp.resolve("none.cover").toString()));
    // A project file that does not exist gives error code E06.
    assertEquals(ErrorCode.E06, e.getErrorCode());
  }

  @Test
  void fileEntriesIdsPathsAndDuplicates() throws Exception {
    Path cover = copySample();
    ReqProject project = ReqProject.create().open(cover.toString());
    File other = tmp.resolve("docs/spec.pdf").toFile();
    // createFromFile picks the next free three-letter ID; SPC is taken, so the new entry gets SPD.
    ProjectReqFile added = ProjectReqFile.createFromFile(other, project);
    assertEquals("SPD", added.getID3(), "SPC is taken: the next free id");
    assertTrue(project.getAnalyzeFiles().add(added));
    // add returns false for a second entry of the same file.
    assertFalse(project.getAnalyzeFiles().add(ProjectReqFile.createFromFile(other, project)), "duplicate refused");

    ProjectReqFile.setRelative(project, true, added);
    // The path becomes relative to the project folder, written with the platform's separator.
    assertEquals("docs" + File.separator + "spec.pdf", added.getPath());
    assertTrue(project.isModified());
    // Here checkRelativePaths returns true and leaves the entry with its canonical absolute path.
    assertTrue(ProjectReqFile.checkRelativePaths(project));
    assertEquals(other.getCanonicalPath(), added.getPath());

    Files.writeString(tmp.resolve("docs/b.txt"), "x");
    // Once b.txt exists, findFiles on the second entry with extension txt returns two files.
    assertEquals(2, project.getAnalyzeFiles().get(1).findFiles(0, new String[] { "txt" }).size());
  }

  @Test
  void newerSchemaSettingsAreRenamed() throws Exception {
    Path cover = tmp.resolve("new.cover");
    // The schema 24 keys REQUIREMENT_ID and FRAGMENT_COVER are read as reqPrefix and partialCover.
    Files.writeString(cover, "schema=24\nREQUIREMENT_ID=SYS_*\nFRAGMENT_COVER=#Part\n");
    ReqProject project = ReqProject.create().open(cover.toString());
    assertEquals("SYS_*", project.getString2(StandardProperties.reqPrefix));
    assertEquals("#Part", project.getString2(StandardProperties.partialCover));
  }
}
