/*
 * Stand-in for the Google Docs servers (docs.google.com), which can't be had here.
 * It serves the plain-text export of local documents: GET /document/d/<id>/export?format=txt
 * answers the content of <folder>/<id>.txt (404 when there is none, 400 for another format).
 * Start: java -cp lanreren.jar server.GoogleDocsServer <folder> <port>
 * and point the program at it with -Dlanreren.server=http://localhost:<port>.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GoogleDocsServer {

  private static final Pattern EXPORT = Pattern.compile("/document/d/([\\w-]+)/export");

  private GoogleDocsServer() {
  }

  /** Serve the documents of the folder on the port (0: any free port) of this machine. */
  public static HttpServer start(final Path folder, final int port) throws IOException {
    final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/document/d/", exchange -> {
      try (exchange) {
        final Matcher m = EXPORT.matcher(exchange.getRequestURI().getPath());
        final String query = String.valueOf(exchange.getRequestURI().getQuery());
        final Path document = m.matches() ? folder.resolve(m.group(1) + ".txt") : null;
        if (document == null || !Files.isRegularFile(document)) {
          answer(exchange, 404, "document not found".getBytes());
        } else if (!query.matches("(.*&)?format=txt(&.*)?")) {
          answer(exchange, 400, "only format=txt is served".getBytes());
        } else {
          answer(exchange, 200, Files.readAllBytes(document));
        }
      }
    });
    server.start();
    return server;
  }

  private static void answer(final HttpExchange exchange, final int code, final byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
    exchange.sendResponseHeaders(code, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  public static void main(final String[] args) throws IOException {
    final HttpServer server = start(Path.of(args[0]), Integer.parseInt(args[1]));
    System.out.println("Google Docs export stand-in on http://localhost:" + server.getAddress().getPort());
  }
}
