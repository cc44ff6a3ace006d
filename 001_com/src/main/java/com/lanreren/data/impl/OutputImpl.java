/*
 * Holds the result of an analysis and answers queries on it. Requirements live in an
 * insertion-ordered map by identifier, and putRequirement also sets each requirement's owner and
 * adds its statement documents to an ordered set. A separate text index, filled through the
 * Indexer from getIndexer, is what search scans, so requirements put after the last indexing are
 * not found. A query from buildQueryObject is passed back as an opaque object to search and
 * highlight.
 */
package com.lanreren.data.impl;

import com.lanreren.data.inapi.ReqFile;
import com.lanreren.data.inapi.ReqFileMutable;
import com.lanreren.data.outapi.ComputationInfo;
import com.lanreren.data.outapi.ComputationInfoMutable;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.data.outapi.REQSTATUS;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.data.outapi.RequirementMutable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Result of an analysis: requirements by identifier in the order found, the documents
 * they were stated in, and a search index over identifiers, titles and texts.
 */
public final class OutputImpl implements OutputMutable {

  /** A search: terms (or one phrase when exact) and an optional status. */
  private static final class Query {
    final List<Pattern> patterns = new ArrayList<>();
    final REQSTATUS status;

    /**
     * With exact, the whole trimmed text becomes one literal case-insensitive pattern; otherwise
     * each word becomes its own pattern, so "foo bar" gives two. A null or empty text gives no
     * pattern.
     */
    Query(final String text, final boolean exact, final REQSTATUS status) {
      this.status = status;
      final String t = text == null ? "" : text.trim();
      if (exact) {
        if (!t.isEmpty()) {
          patterns.add(Pattern.compile(Pattern.quote(t), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
        }
      } else {
        for (String w : t.split("\\s+")) {
          if (!w.isEmpty()) {
            patterns.add(Pattern.compile(Pattern.quote(w), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
          }
        }
      }
    }
  }

  private final Map<String, RequirementMutable> requirements = new LinkedHashMap<>();
  private final Set<ReqFileMutable> files = new LinkedHashSet<>();
  private final ComputationInfoImpl computationInfo = new ComputationInfoImpl();
  /** indexed requirements: identifier to searchable text */
  private final Map<String, String> index = new LinkedHashMap<>();

  private final Indexer indexer = new Indexer() {
    @Override
    public void open() {
      // open drops the whole index, so indexing is a full rebuild: call open, add each
      // requirement, then close.
      index.clear();
    }

    @Override
    public void add(final RequirementMutable requirement) {
      // Identifier, title and text joined by newlines form the searched text. A second add for the
      // same identifier replaces the first.
      index.put(requirement.getID(), requirement.getID() + "\n" + requirement.getTitle() + "\n" + requirement.getText());
    }

    @Override
    public void close() {
      // the index is kept in memory
    }
  };

  /**
   * Only mutable documents are kept, and the set drops a document equal to one it already holds.
   */
  void fileFound(final ReqFile file) {
    if (file instanceof ReqFileMutable) {
      files.add((ReqFileMutable) file);
    }
  }

  @Override
  public ComputationInfo getComputationInfo() {
    return computationInfo;
  }

  @Override
  public List<ReqFile> getFiles() {
    return new ArrayList<>(files);
  }

  @Override
  public Requirement getRequirementByID(final String id) {
    return requirements.get(id);
  }

  private Stream<Requirement> kept(final boolean sortById, final String versionMax) {
    final VersionImpl max = new VersionImpl(versionMax);
    // Filtered requirements are left out. When the maximum version is set, only requirements whose
    // version compares at or below it stay. The order is the map's insertion order unless sortById
    // asks for sorting by identifier.
    Stream<Requirement> s = requirements.values().stream().map(r -> (Requirement) r)
        .filter(r -> !r.getComputed().isFiltered())
        .filter(r -> max.isUnset() || r.getVersion().compareTo(max) <= 0);
    if (sortById) {
      s = s.sorted(Comparator.comparing(Requirement::getID));
    }
    return s;
  }

  @Override
  public Collection<Requirement> getRequirementByVersionmax(final boolean sortById, final String versionMax) {
    return kept(sortById, versionMax).collect(Collectors.toList());
  }

  @Override
  public List<Requirement> getRequirementByVersionmaxAndStatus(final REQSTATUS status, final boolean sortById,
      final String versionMax) {
    return kept(sortById, versionMax).filter(r -> r.getErrorStatus() == status).collect(Collectors.toList());
  }

  @Override
  public void forEachRequirement(final Predicate<Requirement> filter, final Consumer<Requirement> action,
      final boolean includeFiltered) {
    for (Requirement r : requirements.values()) {
      // Unlike the queries above, this can let filtered requirements through, and it ignores
      // versions.
      if ((includeFiltered || !r.getComputed().isFiltered()) && filter.test(r)) {
        action.accept(r);
      }
    }
  }

  @Override
  public Object buildQueryObject(final String pattern, final boolean exact, final String status) {
    REQSTATUS st = null;
    if (status != null && !status.isEmpty()) {
      try {
        // An unknown status name makes the whole query null. A null or empty status means any
        // status.
        st = REQSTATUS.valueOf(status);
      } catch (IllegalArgumentException e) {
        return null;
      }
    }
    return new Query(pattern, exact, st);
  }

  @Override
  public void search(final Object query, final Consumer<String> idConsumer) {
    final Query q = (Query) query;
    for (Map.Entry<String, String> e : index.entrySet()) {
      final Requirement r = requirements.get(e.getKey());
      // Skips index entries whose identifier is no longer in the map, and, when the query has a
      // status, requirements with another status.
      if (r == null || q.status != null && r.getErrorStatus() != q.status) {
        continue;
      }
      // Every pattern must be found somewhere in the entry, in any order. A query with no pattern
      // matches every entry.
      if (q.patterns.stream().allMatch(p -> p.matcher(e.getValue()).find())) {
        idConsumer.accept(e.getKey());
      }
    }
  }

  @Override
  public String highlight(final Object query, final String text, final String markIn, final String markOut) {
    if (!(query instanceof Query) || text == null) {
      return text;
    }
    // Marks each character that any match of any pattern covers, so overlapping matches merge:
    // "ab" and "bc" on "abc" give one pair of marks around "abc".
    final boolean[] marked = new boolean[text.length()];
    for (Pattern p : ((Query) query).patterns) {
      final Matcher m = p.matcher(text);
      while (m.find()) {
        for (int i = m.start(); i < m.end(); ++i) {
          marked[i] = true;
        }
      }
    }
    final StringBuilder sb = new StringBuilder(text.length() + 32);
    for (int i = 0; i < text.length(); ++i) {
      // markIn goes before the first character of each marked run and markOut after its last. For
      // example, "bc" on "abcabc" gives a[bc]a[bc], with brackets standing for the marks.
      if (marked[i] && (i == 0 || !marked[i - 1])) {
        sb.append(markIn);
      }
      sb.append(text.charAt(i));
      if (marked[i] && (i == text.length() - 1 || !marked[i + 1])) {
        sb.append(markOut);
      }
    }
    return sb.toString();
  }

  @Override
  public void putRequirement(final RequirementMutable requirement) {
    requirements.put(requirement.getID(), requirement);
    if (requirement instanceof RequirementImpl) {
      final RequirementImpl impl = (RequirementImpl) requirement;
      // Links the requirement back to this output. An identifier already present is replaced in
      // place and keeps its position in the order.
      impl.owner = this;
      impl.getStatementFiles().forEach(this::fileFound);
    }
  }

  @Override
  public void removeRequirement(final RequirementMutable requirement) {
    // Removes the entry only when the identifier maps to an object equal to this one.
    requirements.remove(requirement.getID(), requirement);
  }

  @Override
  public void renameRequirement(final String oldId, final String newId) {
    // An unknown old identifier changes nothing. Otherwise the requirement moves to the new key,
    // at the end of the order unless that key already existed, whose entry it then replaces. The
    // search index is left as it was.
    final RequirementMutable r = requirements.remove(oldId);
    if (r == null) {
      return;
    }
    if (r instanceof RequirementImpl) {
      ((RequirementImpl) r).setID(newId);
    }
    requirements.put(newId, r);
  }

  @Override
  public RequirementMutable getRequirementMutableByID(final String id) {
    return requirements.get(id);
  }

  @Override
  public List<ReqFileMutable> getMutableFiles() {
    return new ArrayList<>(files);
  }

  @Override
  public ComputationInfoMutable getComputationInfoMutable() {
    return computationInfo;
  }

  @Override
  public Stream<RequirementMutable> requirementMutableStream() {
    return requirements.values().stream();
  }

  @Override
  public void forEachRequirementMutable(final Consumer<RequirementMutable> action) {
    // Iterates over a copy of the values, so the action may put, remove or rename requirements.
    new ArrayList<>(requirements.values()).forEach(action);
  }

  @Override
  public Indexer getIndexer() {
    return indexer;
  }

  @Override
  public String toString() {
    return String.format(Locale.ROOT, "%d requirements in %d documents", requirements.size(), files.size());
  }
}
