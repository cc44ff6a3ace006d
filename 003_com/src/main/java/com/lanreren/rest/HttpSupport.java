/*
 * Wraps the JDK HttpServer exchange in a small request and response API for handler functions.
 * Request decodes the query string once at construction, takes path parameters from its creator
 * and reads the body lazily. Response keeps the status and headers until send, which commits them
 * with sendResponseHeaders and then writes the body. Status and headers must therefore be set
 * before send.
 */
package com.lanreren.rest;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
final class HttpSupport {

  @FunctionalInterface
  interface Handler {
    /**
     * Handlers may throw any exception and return null.
     */
    @Nullable Object handle(Request request, Response response) throws Exception;
  }

  static final class Request {
    private final HttpExchange exchange;
    /**
     * Supplied by the creator; the key "*" holds the wildcard match.
     */
    private final Map<String, String> pathParams;
    private final Map<String, String> queryParams = new HashMap<>();
    private @Nullable String body;

    Request(HttpExchange exchange, Map<String, String> pathParams) {
      this.exchange = exchange;
      this.pathParams = pathParams;
      // Pairs are split on & and = before UTF-8 decoding, so encoded separators stay inside
      // values. putIfAbsent keeps the first value: "?a=1&a=2" gives a=1, and "?flag" gives
      // flag="".
      String rawQuery = exchange.getRequestURI().getRawQuery();
      if (rawQuery != null && !rawQuery.isEmpty()) {
        for (String part : rawQuery.split("&")) {
          String[] kv = part.split("=", 2);
          queryParams.putIfAbsent(
              URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
              kv.length == 1 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
      }
    }

    final @Nullable String header(String name) {
      return exchange.getRequestHeaders().getFirst(name);
    }

    final String pathParam(String name) {
      // An unknown name throws NullPointerException.
      return Objects.requireNonNull(pathParams.get(name));
    }

    final String[] wildcard() {
      // Always a one-element array, holding "" when there is no wildcard.
      return new String[] {pathParams.getOrDefault("*", "")};
    }

    final @Nullable String queryParam(String name) {
      return queryParams.get(name);
    }

    final String method() {
      return exchange.getRequestMethod();
    }

    final String body() {
      try {
        // The request stream can be consumed once, so the body is cached and later calls return
        // the same string.
        if (body == null) {
          body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }
        return body;
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }

  static final class Response {
    private final HttpExchange exchange;
    private int status = 200;

    Response(HttpExchange exchange) {
      this.exchange = exchange;
    }

    final void setStatus(int status) {
      this.status = status;
    }

    final void setContentType(String contentType) {
      exchange.getResponseHeaders().set("Content-Type", contentType);
    }

    final void setHeader(String name, String value) {
      exchange.getResponseHeaders().set(name, value);
    }

    final void send(@Nullable Object object) throws IOException {
      // A byte[] is sent as it is, null becomes an empty body, and anything else is sent as
      // toString encoded in UTF-8.
      byte[] body =
          object instanceof byte[] bytes
              ? bytes
              : object == null ? new byte[0] : object.toString().getBytes(StandardCharsets.UTF_8);
      if (exchange.getResponseHeaders().getFirst("Content-Type") == null) {
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
      }
      // For 204, 304 and HEAD requests, length -1 sends headers only and the body is dropped.
      if (status == HttpURLConnection.HTTP_NO_CONTENT
          || status == HttpURLConnection.HTTP_NOT_MODIFIED
          || "HEAD".equals(exchange.getRequestMethod())) {
        exchange.sendResponseHeaders(status, -1);
        return;
      }
      // An empty body on another status sends length -1 with an explicit Content-Length of 0 and
      // writes nothing; send("") with 200 gives exactly that.
      if (body.length == 0) {
        exchange.getResponseHeaders().set("Content-Length", "0");
      }
      exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
      if (body.length != 0) {
        exchange.getResponseBody().write(body);
      }
    }
  }
}
