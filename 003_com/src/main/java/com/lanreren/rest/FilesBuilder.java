/*
 * Builds the per-file view of an output: statistics for each requirement file, counts of links
 * between files, and two rendered SVG graphs, one of the files and one legend. Files are collected
 * by ID3 from getFiles and from the files of the filtered requirements. A FileStats object
 * accumulates each file's counts, and these are turned into FileInfo entries that carry disk
 * attributes and a CRC32 hash. buildFileLinks then counts coverage and explicit links between file
 * pairs. Flowchart text is built from the sorted files and the links and rendered by GraphApi, and
 * a failed render only logs a warning.
 */
package com.lanreren.rest;

import com.lanreren.app.i18n.I18N;
import com.lanreren.data.inapi.ReqFile;
import com.lanreren.data.outapi.Output;
import com.lanreren.data.outapi.REQSTATUS;
import com.lanreren.data.outapi.Rate;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.graph.GraphApi;
import com.lanreren.graph.GraphRenderOptions;
import com.lanreren.graph.GraphTheme;
import com.lanreren.shared.ColorScheme;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.zip.CRC32;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NullMarked
final class FilesBuilder {

	private static final Logger log = Objects.requireNonNull(LoggerFactory.getLogger(FilesBuilder.class));

	static FilesInfo buildFilesInfo(Output output) {
		// Insertion order keeps the files from getFiles first, followed by files reached only
		// through requirements. A repeated ID3 from getFiles replaces the earlier FileStats.
		var filesById = new LinkedHashMap<String, FileStats>();
		for (var file : output.getFiles()) {
			filesById.put(file.getID3(), new FileStats(file));
		}
		for (var requirement : output.getFilteredRequirements(false)) {
			var file = requirement.getReqFile();
			if (file != null) {
				// computeIfAbsent gives stats to a requirement's file even when getFiles did not
				// list it.
				filesById.computeIfAbsent(file.getID3(), _ -> new FileStats(file)).addRequirement(requirement);
			}
		}
		var result = new FilesInfo();
		for (var stats : filesById.values()) {
			var file = stats.file;
			var files = file.toFile();
			var fileInfo = new FileInfo();
			fileInfo.id = file.getID3();
			fileInfo.name = file.getName();
			fileInfo.path = files.getAbsolutePath();
			fileInfo.uri = files.toURI().toASCIIString();
			// A path that is not a regular file reports size 0. A missing path reports modified 0.
			fileInfo.size = files.isFile() ? files.length() : 0;
			fileInfo.modified = files.exists() ? files.lastModified() : 0;
			fileInfo.hash = computeHash(files);
			fileInfo.level = stats.getLevel2();
			fileInfo.multiLevel = stats.isMultiLevel();
			fileInfo.requirementCount = stats.requirementCount;
			fileInfo.coveredCount = stats.coveredCount;
			fileInfo.errorCount = stats.errorCount;
			fileInfo.deletedCount = stats.deletedCount;
			fileInfo.coverageRate = stats.getCoverageRate().toText(0);
			result.files.add(fileInfo);
		}
		// Single-level files are sorted by ascending level and multi-level files go last, with
		// ties broken by ID. For example, files at levels 2 and 1 plus one multi-level file sort
		// as level 1, level 2, then the multi-level file.
		result.files.sort((a, b) -> {
			int level2 = Integer.compare(a.multiLevel ? Integer.MAX_VALUE : a.level,
					b.multiLevel ? Integer.MAX_VALUE : b.level);
			if (level2 != 0) {
				return level2;
			}
			return a.id.compareTo(b.id);
		});
		result.links.addAll(buildFileLinks(output, filesById));
		if (!result.files.isEmpty()) {
			var source = new StringBuilder();
			source.append("flowchart LR\n");
			var nodeIdsByFileId = new LinkedHashMap<String, String>();
			var fileHrefsByNodeId = new LinkedHashMap<String, String>();
			for (var file : result.files) {
				// The node ID is "F" followed by the hex of the ID's UTF-8 bytes, so it holds only
				// letters and digits whatever the ID contains. For example, ID "ab" becomes
				// "F6162".
				var nodeId = "F" + HexFormat.of().formatHex(file.id.getBytes(StandardCharsets.UTF_8));
				nodeIdsByFileId.put(file.id, nodeId);
				// URLEncoder turns a space into "+", which is then replaced with %20. For example,
				// "my file" becomes "#file/my%20file".
				fileHrefsByNodeId.put(nodeId, "#file/" + URLEncoder.encode(file.id, StandardCharsets.UTF_8).replace("+", "%20"));
				appendNode(source, nodeId, file.id, Integer.toString(file.requirementCount),
						Integer.toString(file.errorCount), file.coverageRate);
			}
			// Each link can emit up to three edges: a solid source-to-target edge labelled with
			// coverage, a solid reverse edge labelled with reverseCoverage, and a dotted edge
			// labelled with explicit.
			for (var link : result.links) {
				if (link.coverage > 0) {
					source.append(nodeIdsByFileId.get(link.source)).append(" -- ").append(link.coverage).append(" --> ")
							.append(nodeIdsByFileId.get(link.target)).append('\n');
				}
				if (link.reverseCoverage > 0) {
					source.append(nodeIdsByFileId.get(link.target)).append(" -- ").append(link.reverseCoverage)
							.append(" --> ").append(nodeIdsByFileId.get(link.source)).append('\n');
				}
				if (link.explicit > 0) {
					source.append(nodeIdsByFileId.get(link.source)).append(" -. ").append(link.explicit).append(" .-> ")
							.append(nodeIdsByFileId.get(link.target)).append('\n');
				}
			}
			var graphTheme = new GraphApi();
			// Every role uses the file colours, and the NEIGHBOURHOOD role is styled as REFERENCE.
			GraphTheme theme = role -> new ColoredGraphTheme(ColorScheme.GRAPH_FILE_BACKGROUND,
					ColorScheme.GRAPH_FILE_BORDER, ColorScheme.GRAPH_FILE_TEXT)
					.style(role == GraphTheme.Role.NEIGHBOURHOOD ? GraphTheme.Role.REFERENCE : role);
			// The href map passed here is keyed by node ID and built above.
			var options = new GraphRenderOptions(theme,
					new GraphRenderOptions.Layout(230.0, 80.0, 18.0, 18.0, 12.0, 32.0), fileHrefsByNodeId, null, null,
					GraphRenderOptions.EdgeRouting.POLYLINE);
			var rendered = graphTheme.render(source.toString(), options);
			// On failure graph stays unset and the result is still returned.
			if (rendered.success()) {
				result.graph = Objects.requireNonNull(rendered.svg());
			} else {
				log.warn("Cannot render file graph: {}", rendered.diagnostics());
			}
			// The builder is reused for the legend. It holds a sample node A whose three lines are
			// label texts instead of counts, a node B, a solid coverage edge and a dotted
			// reference edge.
			source.setLength(0);
			source.append("flowchart LR\n");
			appendNode(source, "A", I18N.of("common.FILE") + " A", I18N.of("viewer.files.requirements"),
					I18N.of("viewer.files.errors"), I18N.of("viewer.files.coverageRate"));
			source.append("B[\"").append(I18N.of("common.FILE")).append(" B\"]\n");
			source.append("A -- ").append(I18N.of("viewer.groups.type.coverage")).append(" --> B\n");
			source.append("A -. ").append(I18N.of("common.REFERENCE_LINK")).append(" .-> B\n");
			// An empty href map, unlike the main graph's.
			var legendOptions = new GraphRenderOptions(theme,
					new GraphRenderOptions.Layout(620.0, 24.0, 6.0, 0.0, 10.0, 24.0), Map.of(), null, null,
					GraphRenderOptions.EdgeRouting.POLYLINE);
			var legend = graphTheme.render(source.toString(), legendOptions);
			if (legend.success()) {
				result.graphLegend = Objects.requireNonNull(legend.svg());
			} else {
				log.warn("Cannot render file graph legend: {}", legend.diagnostics());
			}
		}
		return result;
	}

	private static List<FileLinkInfo> buildFileLinks(Output output, LinkedHashMap<String, FileStats> filesById) {
		var linksByKey = new LinkedHashMap<String, FileLinkInfo>();
		var explicitKeys = new LinkedHashSet<String>();
		var filesByPath = new HashMap<Path, ReqFile>();
		for (var stats : filesById.values()) {
			// Keys are absolute, normalized paths, so a coverage known only by its file path can
			// still be matched. For example, "x/../b.req" and "b.req" resolve to the same key.
			filesByPath.put(stats.file.toFile().toPath().toAbsolutePath().normalize(), stats.file);
		}
		for (var requirement : output.getFilteredRequirements(false)) {
			// coverage links between the requirement's file and the covering file
			var file = requirement.getReqFile();
			if (file != null) {
				String fileId = file.getID3();
				if (filesById.containsKey(fileId)) {
					for (var coverage : requirement.getCoverages()) {
						// The enclosing requirement's file is preferred. The path lookup is used
						// only for coverages where isDefined is true.
						var enclosing = coverage.getEnclosingRequirement();
						ReqFile coverageFile = enclosing == null ? null : enclosing.getReqFile();
						if (coverageFile == null && coverage.isDefined()) {
							coverageFile = filesByPath.get(coverage.getFile().toPath().toAbsolutePath().normalize());
						}
						String coverageFileId;
						// Coverages that point back into the same file, or into a file outside
						// filesById, add no link.
						if (coverageFile != null && (coverageFileId = coverageFile.getID3()) != null
								&& !fileId.equals(coverageFileId) && filesById.containsKey(coverageFileId)) {
							var link = getOrCreateLink(linksByKey, fileId, coverageFileId);
							// The link source is the lexically smaller ID. For example, a
							// requirement in "B" covered from "A" uses key "A:B" with source "A",
							// so reverseCoverage is incremented.
							if (link.source.equals(fileId)) {
								link.coverage++;
							} else {
								link.reverseCoverage++;
							}
						}
					}
				}
			}
			// explicit links, each requirement pair counted once
			var reqFile = requirement.getReqFile();
			if (reqFile != null && filesById.containsKey(reqFile.getID3())) {
				for (var linked : requirement.getLinked()) {
					var linkedFile = linked.getReqFile();
					if (linkedFile != null && !reqFile.getID3().equals(linkedFile.getID3())
							&& filesById.containsKey(linkedFile.getID3())
							&& explicitKeys.add(RestKeys.pairKey(requirement, linked))) {
						getOrCreateLink(linksByKey, reqFile.getID3(), linkedFile.getID3()).explicit++;
					}
				}
			}
		}
		var links = new ArrayList<FileLinkInfo>();
		for (var link : linksByKey.values()) {
			// Every stored link has had at least one count incremented, because getOrCreateLink is
			// always followed by an increment.
			link.bidirectional = link.coverage > 0 && link.reverseCoverage > 0;
			if (link.coverage + link.reverseCoverage + link.explicit > 0) {
				links.add(link);
			}
		}
		return links;
	}

	private static void appendNode(StringBuilder source, String nodeId, @Nullable String title, String line1,
			String line2, @Nullable String line3) {
		// Angle brackets become single guillemets so they cannot form tags inside the label
		// markup. Control, surrogate and noncharacter code points become spaces. Backslashes are
		// escaped before quotes so that the backslashes added for quotes are not doubled.
		var parts = new String[] { title, line1, line2, line3 };
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].replace('<', '\u2039').replace('>', '\u203A')
					.replaceAll("[\\p{Cntrl}\\p{Cs}\\uFFFE\\uFFFF]", " ").replace("\\", "\\\\").replace("\"", "\\\"");
		}
		// The label is the title, a line break, then three coloured spans separated by " / ".
		source.append(nodeId).append("[\"").append(parts[0])
				.append("<br><span style='color:").append(ColorScheme.css(ColorScheme.GRAPH_FILE_TEXT)).append("'>")
				.append(parts[1])
				.append("</span> / <span style='color:").append(ColorScheme.css(ColorScheme.GRAPH_FILE_ERROR_TEXT))
				.append("'>").append(parts[2])
				.append("</span> / <span style='color:").append(ColorScheme.css(ColorScheme.GRAPH_FILE_COVERAGE_TEXT))
				.append("'>").append(parts[3]).append("</span>\"]\n");
	}

	/**
	 * Reads the whole file in 8192-byte chunks. Long.toHexString drops leading zeros, so a CRC of
	 * 0x0000ABCD gives "ABCD". A path that is not a regular file, or a read error, gives "", and
	 * the error is logged at debug level.
	 */
	private static String computeHash(File file) {
		if (!file.isFile()) {
			return "";
		}
		var crc32 = new CRC32();
		var buffer = new byte[8192];
		try (var input = Files.newInputStream(file.toPath())) {
			int read = input.read(buffer);
			while (read >= 0) {
				crc32.update(buffer, 0, read);
				read = input.read(buffer);
			}
			return Long.toHexString(crc32.getValue()).toUpperCase(Locale.ROOT);
		} catch (IOException exception) {
			log.debug("Unable to compute file hash {}", file, exception);
			return "";
		}
	}

	/**
	 * Both argument orders map to one key, so A-to-B and B-to-A counts share one FileLinkInfo.
	 * When both IDs are present, source is the smaller one.
	 */
	private static FileLinkInfo getOrCreateLink(LinkedHashMap<String, FileLinkInfo> links,
			@Nullable String requirementFileId, @Nullable String coverageFileId) {
		var link = links.computeIfAbsent(linkKey(requirementFileId, coverageFileId), key -> {
			var info = new FileLinkInfo();
			if (requirementFileId != null && coverageFileId != null
					&& requirementFileId.compareTo(coverageFileId) <= 0) {
				info.source = requirementFileId;
				info.target = coverageFileId;
			} else {
				info.source = coverageFileId;
				info.target = requirementFileId;
			}
			return info;
		});
		return link;
	}

	/**
	 * Orders the two IDs so that the key is symmetric, and uses "None" in place of a null side.
	 * For example, ("B", "A") gives "A:B".
	 */
	private static @Nullable String linkKey(@Nullable String requirementFileId, @Nullable String coverageFileId) {
		if (requirementFileId == null) {
			if (coverageFileId == null) {
				return null;
			}
			return "None:" + coverageFileId;
		}
		if (coverageFileId == null) {
			return requirementFileId + ":None";
		}
		return requirementFileId.compareTo(coverageFileId) <= 0 ? requirementFileId + ":" + coverageFileId
				: coverageFileId + ":" + requirementFileId;
	}

	private static final class FileStats {
		private final ReqFile file;
		private int requirementCount;
		private int coveredCount;
		/**
		 * Only requirements whose management and coverage rates are both valid add to coverageSum
		 * and coverageSamples.
		 */
		private float coverageSum;
		private int coverageSamples;
		private int errorCount;
		private int deletedCount;
		/**
		 * The extreme starting values mean that minLevel == MAX_VALUE signals that no requirement
		 * was added.
		 */
		private int minLevel = Integer.MAX_VALUE;
		private int maxLevel = Integer.MIN_VALUE;

		private FileStats(ReqFile file) {
			this.file = file;
		}

		private void addRequirement(Requirement requirement) {
			requirementCount++;
			var status = requirement.getErrorStatus();
			if (status != null) {
				if (status.isError()) {
					errorCount++;
				}
				if (status == REQSTATUS.DELETED) {
					deletedCount++;
				}
				// A requirement counts as covered when its status is not an error and is not
				// DELETED, UNCOVERED or LEAF. A null status adds only to requirementCount.
				if (!status.isError() && status != REQSTATUS.DELETED && status != REQSTATUS.UNCOVERED
						&& status != REQSTATUS.LEAF) {
					coveredCount++;
				}
			}
			if (requirement.getManagementRate().isValid() && requirement.getCoverageRate().isValid()) {
				coverageSum += requirement.getCoverageRate().toFloat();
				coverageSamples++;
			}
			int level = requirement.getComputed().getLevel();
			minLevel = Math.min(minLevel, level);
			maxLevel = Math.max(maxLevel, level);
		}

		/**
		 * Returns the file's own computed level when its requirements span several levels or when
		 * it has none. Otherwise it returns the single level they share.
		 */
		private int getLevel2() {
			if (isMultiLevel()) {
				return file.computed().getLevel();
			}
			return minLevel == Integer.MAX_VALUE ? file.computed().getLevel() : minLevel;
		}

		private boolean isMultiLevel() {
			return minLevel != Integer.MAX_VALUE && minLevel != maxLevel;
		}

		private Rate getCoverageRate() {
			// Gives the mean of the sampled rates, so samples of 0.5 and 1.0 give 0.75. With no
			// samples it gives NOT_A_RATE.
			return coverageSamples == 0 ? Rate.NOT_A_RATE : Rate.of(coverageSum / coverageSamples);
		}
	}

}
