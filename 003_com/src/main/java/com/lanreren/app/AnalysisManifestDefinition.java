/*
 * Turns an already parsed JSON manifest into a prepared project, rejecting anything outside a
 * fixed shape. `prepare` first checks that the top level is an object with no unknown keys. It
 * then requires `schemaVersion` to be exactly 1 and `sources` to be a nonempty array. Optional
 * `requirements` strings are copied onto project properties, and each source is resolved against
 * the base directory before `ProjectPreparation.create` builds the project. `openSchema` only
 * exposes the bundled schema resource; `prepare` does not read it, and every validation failure
 * here is an `IllegalArgumentException`.
 */
package com.lanreren.app;

import com.fasterxml.jackson.databind.JsonNode;
import com.lanreren.app.error.ReqException;
import com.lanreren.util.project.PropertyDefinition;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

/// Closed project-manifest contract: validates a JSON manifest and prepares a project from it.
///
/// Only the fields `schemaVersion`, `sources` and `requirements` are accepted; any other field is rejected.
@NullMarked
public final class AnalysisManifestDefinition
{
  private AnalysisManifestDefinition()
  {
  }

  /**
   * The caller receives an open stream and must close it.
   */
  public static InputStream openSchema() throws IOException
  {
    final InputStream lStream = AnalysisManifestDefinition.class.getResourceAsStream("/com/lanreren/app/analysis-manifest.schema.json");
    // `getResourceAsStream` reports an absent resource as null, so it is turned into an
    // `IOException` and callers never see null.
    if (lStream == null)
    {
      throw new IOException("Manifest schema resource is missing");
    }
    return lStream;
  }

  public static ReqProject prepare(@Nullable JsonNode pManifest, Path pProjectFile, Path pBaseDirectory)
      throws IOException, ReqException
  {
    if (pManifest == null)
    {
      throw new IllegalArgumentException("manifest must be an object");
    }
    checkAllowedFields(pManifest, Set.of("schemaVersion", "sources", "requirements"), "manifest");
    // `canConvertToInt` is checked before `intValue` because `intValue` keeps only the low 32
    // bits: 4294967297 would otherwise read as 1 and pass. `isIntegralNumber` rejects `1.0` and
    // the string "1".
    if (!pManifest.has("schemaVersion") || !pManifest.get("schemaVersion").isIntegralNumber()
        || !pManifest.get("schemaVersion").canConvertToInt() || pManifest.get("schemaVersion").intValue() != 1)
    {
      throw new IllegalArgumentException("schemaVersion must be the integer 1");
    }
    if (!pManifest.has("sources") || !pManifest.get("sources").isArray() || pManifest.get("sources").isEmpty())
    {
      throw new IllegalArgumentException("sources must be a nonempty array of paths");
    }

    // Insertion order follows the field loop below, so properties reach `create` in the order
    // prefix, regex, suffix, linked.
    final Map<PropertyDefinition, String> extractionProperties = new LinkedHashMap<>();
    if (pManifest.has("requirements"))
    {
      final JsonNode lRequirements = pManifest.get("requirements");
      checkAllowedFields(lRequirements, Set.of("prefix", "regex", "suffix", "linked"), "requirements");
      // `lFields` and `lProperties` are parallel arrays. Index i of one names the property for
      // index i of the other, so "regex" at index 1 maps to `REQUIREMENT_ID`, and reordering one
      // without the other would silently swap settings.
      final String[] lFields = {"prefix", "regex", "suffix", "linked"};
      final PropertyDefinition[] lProperties = {
          ProjectProperties.BEGIN_STATEMENT, ProjectProperties.REQUIREMENT_ID,
          ProjectProperties.END_STATEMENT, ProjectProperties.LINKED };
      for (int lIndex = 0; lIndex < lFields.length; lIndex++)
      {
        if (lRequirements.has(lFields[lIndex]))
        {
          // A JSON null fails `isTextual`, so `"prefix": null` is rejected rather than clearing
          // the property. An absent key leaves the default that `create` sets.
          if (!lRequirements.get(lFields[lIndex]).isTextual())
          {
            throw new IllegalArgumentException("requirements."+lFields[lIndex]+" must be a string");
          }
          extractionProperties.put(lProperties[lIndex], lRequirements.get(lFields[lIndex]).textValue());
        }
      }
    }

    final List<Path> lSources = new ArrayList<>();
    for (final JsonNode lSourceNode : pManifest.get("sources"))
    {
      // The source list is fully validated before any path is handed on.
      if (!lSourceNode.isTextual() || lSourceNode.textValue().isEmpty())
      {
        throw new IllegalArgumentException("Each source must be a nonempty path string");
      }
      // A relative entry such as `docs/a.txt` with base `/proj` becomes `/proj/docs/a.txt`; an
      // absolute entry replaces the base entirely.
      lSources.add(pBaseDirectory.resolve(lSourceNode.textValue()));
    }
    return ProjectPreparation.create(pProjectFile, extractionProperties, lSources);
  }

  /**
   * A missing node and a JSON null (which is a non-object node) both fail the object test. The
   * first unknown key aborts with a dotted name such as `Unknown parameter: requirements.foo`.
   */
  private static void checkAllowedFields(@Nullable JsonNode pNode, Set<String> pAllowed, String pContainerName)
  {
    if (pNode == null || !pNode.isObject())
    {
      throw new IllegalArgumentException(pContainerName+" must be an object");
    }
    final Iterator<String> lFields = pNode.fieldNames();
    while (lFields.hasNext())
    {
      final String lField = lFields.next();
      if (!pAllowed.contains(lField))
      {
        throw new IllegalArgumentException("Unknown parameter: "+pContainerName+"."+lField);
      }
    }
  }
}
