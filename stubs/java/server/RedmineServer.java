/*
 * Stand-in for a Redmine server, which can't be had here. It answers the issue list of the
 * Redmine REST API, GET /issues.json?project_id=<p>&status_id=<*|open|closed>&offset=<o>&limit=<l>,
 * from the local file <folder>/<p>.json (a JSON array of issues in Redmine's form: id, subject,
 * description, status {name, is_closed}, fixed_version {name}). When started with an API key,
 * requests without that key in X-Redmine-API-Key are refused (401).
 * Start: java -cp lanreren.jar server.RedmineServer <folder> <port> [api key]
 */
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public final class RedmineServer {

  private static final ObjectMapper MAPPER = new ObjectMapper();

  private RedmineServer() {
  }

  /** Serve the projects of the folder on the port (0: any free port) of this machine. */
  public static HttpServer start(final Path folder, final int port, final String apiKey) throws IOException {
    final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/issues.json", exchange -> {
      try (exchange) {
        final Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        final Path project = folder.resolve(query.getOrDefault("project_id", "") + ".json");
        if (apiKey != null && !apiKey.equals(exchange.getRequestHeaders().getFirst("X-Redmine-API-Key"))) {
          answer(exchange, 401, "{}");
        } else if (!Files.isRegularFile(project)) {
          answer(exchange, 404, "{}");
        } else {
          final String status = query.getOrDefault("status_id", "open");
          final ArrayNode selected = MAPPER.createArrayNode();
          for (JsonNode issue : MAPPER.readTree(project.toFile())) {
            final boolean closed = issue.path("status").path("is_closed").asBoolean(false);
            if ("*".equals(status) || closed == "closed".equals(status)) {
              selected.add(issue);
            }
          }
          final int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
          final int limit = Math.min(100, Integer.parseInt(query.getOrDefault("limit", "25")));
          final ObjectNode body = MAPPER.createObjectNode();
          final ArrayNode page = body.putArray("issues");
          for (int i = offset; i < Math.min(selected.size(), offset + limit); i++) {
            page.add(selected.get(i));
          }
          body.put("total_count", selected.size()).put("offset", offset).put("limit", limit);
          answer(exchange, 200, MAPPER.writeValueAsString(body));
        }
      }
    });
    server.start();
    return server;
  }

  private static Map<String, String> query(final String rawQuery) {
    final Map<String, String> values = new HashMap<>();
    for (String pair : String.valueOf(rawQuery).split("&")) {
      final String[] kv = pair.split("=", 2);
      if (kv.length == 2) {
        values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
      }
    }
    return values;
  }

  private static void answer(final HttpExchange exchange, final int code, final String body) throws IOException {
    final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(code, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  public static void main(final String[] args) throws IOException {
    final HttpServer server = start(Path.of(args[0]), Integer.parseInt(args[1]), args.length > 2 ? args[2] : null);
    System.out.println("Redmine stand-in on http://localhost:" + server.getAddress().getPort());
  }
}
