/*
 * Builds a `ReqProject` from a destination path, a few extraction-pattern overrides and a list of
 * source files. `create` first applies filter settings and defaults, then the overrides, and
 * compiles all four patterns before any source is touched. It then canonicalizes, checks and
 * deduplicates the sources, and attaches each one with a parsing mode its readers accept.
 * `enableAdvancedSyntax` and `updateAdvancedSyntax` both go through
 * `FilterSettings.applyFilterSettings`, with no changes and with collected pattern changes
 * respectively.
 */
package com.lanreren.app;

import com.lanreren.app.error.ReqException;
import com.lanreren.app.i18n.I18N;
import com.lanreren.app.serial.ReqFileSerial;
import com.lanreren.data.inapi.PARSINGMODE;
import com.lanreren.llm.LlmSelection;
import com.lanreren.p1read.Readers;
import com.lanreren.util.project.PropertyDefinition;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

/// Creates and finalizes a project from explicitly supplied parsing settings and source files.
@NullMarked
public final class ProjectPreparation
{
  private ProjectPreparation()
  {
  }

  /// Enables advanced filter syntax.
  public static void enableAdvancedSyntax(ReqProject pRequirementsProject) throws ReqException
  {
    final ReqProject lRequirementsProject = pRequirementsProject;
    // An empty change map is passed, so no property values are changed by this call itself.
    FilterSettings.applyFilterSettings(pRequirementsProject, Map.of());
  }

  /// Updates the requirement identifier and/or link properties.
  public static boolean updateAdvancedSyntax(ReqProject pRequirementsProject, @Nullable String pIdentifierPattern,
      @Nullable String pLinkPattern) throws ReqException
  {
    // At least one pattern is required. An empty identifier is rejected, but an empty link pattern
    // is accepted and stored.
    if (pIdentifierPattern == null && pLinkPattern == null)
    {
      throw new IllegalArgumentException("Supply identifier or referenceLink");
    }
    if (pIdentifierPattern != null && pIdentifierPattern.isEmpty())
    {
      throw new IllegalArgumentException("identifier must not be empty");
    }
    final Map<PropertyDefinition, String> lChanges = new LinkedHashMap<>();
    if (pIdentifierPattern != null)
    {
      lChanges.put(ProjectProperties.REQUIREMENT_ID, pIdentifierPattern);
    }
    if (pLinkPattern != null)
    {
      lChanges.put(ProjectProperties.LINKED, pLinkPattern);
    }
    // The boolean from `applyFilterSettings` is returned unchanged.
    return FilterSettings.applyFilterSettings(pRequirementsProject, lChanges);
  }

  /// Creates a project and validates a closed extraction grammar before source files are admitted.
  ///
  /// @param pRequirementsPath destination file selected by the caller
  /// @param pExtractionProperties additional closed-property updates for `prefix`, `regex`, `suffix` and `linked`
  /// @param pSourceFiles readable regular files converted to [ReqFileSerial] before any parsing starts
  /// @return the prepared project
  /// @throws ReqException when project initialization fails
  public static ReqProject create(Path pRequirementsPath, Map<PropertyDefinition, String> pExtractionProperties,
      List<Path> pSourceFiles) throws IOException, ReqException
  {
    final ReqProject lRequirementsProject = ReqProject.create();
    // The path is made absolute and normalized, so `out/../p.cover` is stored as `<cwd>/p.cover`.
    lRequirementsProject.setProjectPath(pRequirementsPath.toAbsolutePath().normalize().toFile());
    lRequirementsProject.putString(ProjectProperties.REPORT_TITLE, I18N.of("common.REPORT"));
    // Filter settings are applied before the default identifier and the overrides are written, so
    // those writes take precedence over anything this step sets.
    enableAdvancedSyntax(lRequirementsProject);
    lRequirementsProject.getPropertyContainer().put(ProjectProperties.OPTION_AI_EFFORT, LlmSelection.SEMANTIC);
    // The default identifier pattern is written before the overrides, so a manifest `regex`
    // replaces it.
    lRequirementsProject.putString(ProjectProperties.REQUIREMENT_ID, Constants.DEFAULT_COMPLEX_REGEXP_SYNTAX);
    final List<PropertyDefinition> lSupportedProperties = List.of(ProjectProperties.BEGIN_STATEMENT,
        ProjectProperties.REQUIREMENT_ID, ProjectProperties.END_STATEMENT, ProjectProperties.LINKED);
    for (final Map.Entry<PropertyDefinition, String> lEntry : pExtractionProperties.entrySet())
    {
      // Only the four properties in `lSupportedProperties` may be overridden; any other key aborts
      // before sources are examined.
      if (!lSupportedProperties.contains(lEntry.getKey()))
      {
        throw new IllegalArgumentException("Unsupported extraction property: "+lEntry.getKey().getID());
      }
      lRequirementsProject.putString(lEntry.getKey(), lEntry.getValue());
    }
    // All four properties are compiled, including ones that were not overridden, so their default
    // values must also be valid regular expressions.
    for (final PropertyDefinition lProperty : lSupportedProperties)
    {
      try
      {
        // This `IllegalArgumentException` is not caught by the `PatternSyntaxException` handler
        // below and propagates unchanged.
        if (lProperty == ProjectProperties.REQUIREMENT_ID && lRequirementsProject.getString(lProperty).isEmpty())
        {
          throw new IllegalArgumentException("requirements.regex must not be empty");
        }
        Pattern.compile(lRequirementsProject.getString(lProperty));
      }
      catch (final PatternSyntaxException pException)
      {
        // The message names the failing property and the index within its pattern where parsing
        // stopped.
        throw new IllegalArgumentException("Invalid regexp "+lProperty.getID()+" at index "+pException.getIndex()
            +": "+pException.getDescription(), pException);
      }
    }

    // Insertion order keeps the first-seen order of sources, while the set collapses duplicates by
    // canonical path.
    final LinkedHashSet<Path> lCanonicalSources = new LinkedHashSet<>();
    for (final Path lSource : pSourceFiles)
    {
      // `getCanonicalFile` resolves `..` and symbolic links, so `a/../x.txt` and `x.txt` map to
      // the same entry; it can itself throw `IOException`.
      final Path lCanonicalSource = lSource.toFile().getCanonicalFile().toPath();
      // The attributes are read only so that a missing file raises the file system's own
      // `IOException` before the regular-file and readability test.
      Files.readAttributes(lCanonicalSource, BasicFileAttributes.class);
      if (!Files.isRegularFile(lCanonicalSource) || !Files.isReadable(lCanonicalSource))
      {
        throw new IOException("Source is not a readable file: "+lCanonicalSource);
      }
      // A repeated source is skipped without error.
      if (lCanonicalSources.add(lCanonicalSource))
      {
        ReqFileSerial lSerial = ReqFileSerial.factory(lCanonicalSource.toFile(), lRequirementsProject);
        // `SYNTAX` is tried first. When the extension is not supported for it, the serial switches
        // to `DATABASE` and must have a reader, or the whole call fails.
        lSerial.setParsingMode(PARSINGMODE.SYNTAX);
        if (!Readers.isSupportedExtension(lSerial, PARSINGMODE.SYNTAX, lRequirementsProject))
        {
          lSerial.setParsingMode(PARSINGMODE.DATABASE);
          if (Readers.getReader(lSerial, lRequirementsProject) == null)
          {
            throw new IllegalArgumentException("No supported reader for source: "+lCanonicalSource);
          }
        }
        // A serial is added only after its parsing mode is settled. A later failure discards the
        // whole project, because nothing is returned.
        lRequirementsProject.files().add(lSerial);
      }
    }
    return lRequirementsProject;
  }
}
