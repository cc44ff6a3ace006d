package com.lanreren.reader.googledoc;

import com.lanreren.reader.common.implement.position.AbstractPosition;
import com.lanreren.reader.common.implement.position.UrlPosition;
import com.lanreren.reader.common.pluginapi.CircularBuffer;
import com.lanreren.reader.common.pluginapi.TextReaderDefaultConnector;
import com.lanreren.util.helpers.ConnectionHelper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Connector of the Google Docs reader. A .gdoc file is the small JSON file that Google Drive
 * keeps on the disk for a document ("doc_id", "url"); the document's text is fetched from the
 * plain-text export address of Google Docs and appended paragraph by paragraph, each with the
 * document's address as its position.
 */
final class GoogleDocReader implements TextReaderDefaultConnector {

	private static final String[] EXTENSIONS = { "gdoc" };

	private static final String SERVER = "https://docs.google.com";

	private static final Pattern ID_IN_URL = Pattern.compile("/document/d/([\\w-]+)");

	private File file;
	private URI documentUri;
	private List<String> paragraphs = List.of();
	private int next;

	@Override
	public void open(final File file) throws IOException, UnsupportedOperationException {
		this.file = file;
		final String id = documentId(new ObjectMapper().readTree(file));
		documentUri = URI.create(SERVER + "/document/d/" + id + "/edit");
		try (InputStream in = ConnectionHelper.getHttpStream(SERVER + "/document/d/" + id + "/export?format=txt")) {
			final String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\uFEFF", "");
			paragraphs = text.lines().toList();
		}
		next = 0;
	}

	/** @return the document id of a .gdoc file: its "doc_id", else the id in its "url" */
	static String documentId(final JsonNode gdoc) throws IOException {
		final String id = gdoc.path("doc_id").asText("");
		if (!id.isBlank()) {
			return id;
		}
		final Matcher m = ID_IN_URL.matcher(gdoc.path("url").asText(""));
		if (m.find()) {
			return m.group(1);
		}
		throw new IOException("no Google Docs document id (doc_id or url)");
	}

	@Override
	public boolean hasMore() {
		return next < paragraphs.size();
	}

	@Override
	public void readSomething(final CircularBuffer buffer) throws IOException {
		final int index = next++;
		String text = paragraphs.get(index);
		if (text.length() >= MAX_UNIT_LENGTH) {
			text = text.substring(0, MAX_UNIT_LENGTH - 1);
		}
		buffer.setPosition(new UrlPosition(file, index, documentUri, "paragraph " + (index + 1)));
		if (!text.isBlank()) {
			buffer.append(text, CircularBuffer.ONEWLINE);
		}
	}

	@Override
	public void closeFile(final File file) throws IOException {
		paragraphs = List.of();
	}

	@Override
	public String[] getExtensions() {
		return EXTENSIONS.clone();
	}

	@Override
	public TextReaderDefaultConnector prototype() {
		return new GoogleDocReader();
	}

	@Override
	public AbstractPosition getInitialPosition() {
		return new UrlPosition(file, 0, documentUri, "paragraph 1");
	}
}
