/*
 * Loads every issue of one project from an issue server's JSON API into memory when a connection
 * file is opened, then hands the issues out one record at a time. open fills the issues list page
 * by page and resets the cursor next. eof, getPosition and read all work on that list and cursor,
 * so open must run before them, and read advances the cursor that getPosition reports. closeFile
 * empties the list, after which eof reports true.
 */
package com.lanreren.reader.redmine;

import com.lanreren.reader.common.api.CmsPlugin;
import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.reader.common.api.Reader;
import com.lanreren.reader.common.api.ReaderObject;
import com.lanreren.reader.common.implement.cms.ConnectionFile;
import com.lanreren.reader.common.implement.position.UrlPosition;
import com.lanreren.util.helpers.ConnectionHelper;
import com.lanreren.util.plugin.PluginInterface;
import com.lanreren.util.project.PropertyDefinition;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.Icon;

import org.apache.commons.lang3.StringUtils;

/**
 * Reader plug-in of the Redmine ticketing system for the DATABASE mode. A connection file
 * (.redmine) holds the server address, the project identifier and the API key; each issue of
 * the project is a record: ID, Title (subject), Text (description), Status, Version. The ID has the
 * form of the program's generated ids, the project identifier and the issue number: PUMP#7.
 */
public class RedminePlugin implements ReaderObject, CmsPlugin, PluginInterface {

	private static final String[] EXTENSIONS = { "redmine" };

	private static final String[] COLUMNS = { "ID", "Title", "Text", "Status", "Version" };

	/**
	 * Issues asked for per request; it is also the step of the offset, since the offset is the
	 * count already loaded.
	 */
	private static final int PAGE = 100;

	/**
	 * Keys of the connection file's properties, also used as the ids of the connection form built
	 * in getCmsConnectionProperties.
	 */
	static final String URL = "url";
	static final String PROJECT = "project";
	static final String API_KEY = "apikey";

	private File file;
	private String server;
	private String idPrefix;
	private final List<JsonNode> issues = new ArrayList<>();
	/**
	 * Index of the next issue to read; it is also the record index given to each position.
	 */
	private int next;

	@Override
	public String getCmsName() {
		return "Redmine";
	}

	@Override
	public Icon getCmsIcon() {
		return null;
	}

	@Override
	public List<PropertyDefinition> getCmsConnectionProperties() {
		return List.of(new PropertyDefinition(URL, "Server address", "Address of the Redmine server", ""),
				new PropertyDefinition(PROJECT, "Project", "Identifier of the Redmine project", ""),
				new PropertyDefinition(API_KEY, "API key", "API key of the Redmine account (My account)", ""));
	}

	@Override
	public URI getCmsHelpPage() {
		return null;
	}

	@Override
	public void open(final File inputFile) throws IOException, UnsupportedOperationException {
		if (!isReadableExtension(inputFile)) {
			throw new UnsupportedOperationException(inputFile.getName());
		}
		file = inputFile;
		final ConnectionFile.Content connection = ConnectionFile.Content.load(inputFile);
		// Trailing slashes are dropped so the paths appended below never start with a double
		// slash.
		server = String.valueOf(connection.get(URL)).replaceAll("/+$", "");
		final String projectId = String.valueOf(connection.get(PROJECT));
		final String project = URLEncoder.encode(projectId, StandardCharsets.UTF_8);
		// The id prefix keeps at most eight upper-cased letters and digits of the project
		// identifier: "my-proj" gives "MYPROJ", and a one-character identifier such as "a" gets
		// "RM" in front, giving "RMA".
		idPrefix = StringUtils.left(projectId.toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]", ""), 8);
		if (idPrefix.length() < 2) {
			idPrefix = "RM" + idPrefix;
		}
		// Opening again discards the issues and cursor of the previous open.
		issues.clear();
		next = 0;
		int total;
		// Pages are requested at offsets 0, 100, 200 and so on until the loaded count reaches
		// total_count; with a total of 230 this makes three requests.
		do {
			final HttpURLConnection request = ConnectionHelper.openConnection(new URL(server
					+ "/issues.json?project_id=" + project + "&status_id=*&limit=" + PAGE + "&offset=" + issues.size()));
			// The key is read again for each page; a blank or missing key sends the request
			// without the API-key header.
			final String key = connection.get(API_KEY);
			if (key != null && !key.isBlank()) {
				request.setRequestProperty("X-Redmine-API-Key", key);
			}
			if (request.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("Redmine answered HTTP " + request.getResponseCode() + " for project " + project);
			}
			final JsonNode answer;
			try (InputStream in = request.getInputStream()) {
				answer = new ObjectMapper().readTree(in);
			}
			answer.path("issues").forEach(issues::add);
			total = answer.path("total_count").asInt(0);
			// An empty page ends the loop even when total_count claims more, so the loop cannot
			// repeat the same offset forever.
			if (answer.path("issues").isEmpty()) {
				break;
			}
		} while (issues.size() < total);
	}

	@Override
	public boolean eof() {
		return next >= issues.size();
	}

	@Override
	public PositionInterface getPosition() throws IOException {
		if (eof()) {
			// Past the last issue, the position points at the issue list with an empty id.
			return new UrlPosition(file, next, URI.create(server + "/issues"), "");
		}
		final String id = issues.get(next).path("id").asText();
		return new UrlPosition(file, next, URI.create(server + "/issues/" + id), idPrefix + "#" + id);
	}

	@Override
	public Object[] read() throws IOException {
		// Returns the issue at the cursor and advances the cursor; eof must be false first.
		final JsonNode issue = issues.get(next++);
		return new Object[] { idPrefix + "#" + issue.path("id").asText(), text(issue.path("subject")), text(issue.path("description")),
				text(issue.path("status").path("name")), text(issue.path("fixed_version").path("name")) };
	}

	/**
	 * Missing paths, objects, arrays and empty strings all become null, so an issue without a
	 * fixed version gives a null Version.
	 */
	private static String text(final JsonNode node) {
		return node.isValueNode() && !node.asText().isEmpty() ? node.asText() : null;
	}

	@Override
	public String[] getColumnNames() {
		return COLUMNS.clone();
	}

	@Override
	public void closeFile() throws IOException {
		issues.clear();
	}

	@Override
	public Reader prototype() {
		return new RedminePlugin();
	}

	@Override
	public String[] getExtensions() {
		return EXTENSIONS.clone();
	}

	@Override
	public File getFile() {
		return file;
	}
}
