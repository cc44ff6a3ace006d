package com.lanreren.util.helpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP access of the program (statistics, version check, newsletter, licence server).
 * The system property {@value #SERVER_PROPERTY} (e.g. http://127.0.0.1:8080) sends every
 * request to that server instead of the host the program names.
 */
public final class ConnectionHelper {

  private static final Logger log = LoggerFactory.getLogger(ConnectionHelper.class);

  private static final int DEFAULT_TIMEOUT_SECONDS = 5;

  private static volatile boolean networkLocked;

  /** setting pointing all requests at another server */
  public static final String SERVER_PROPERTY = "lanreren.server";

  private ConnectionHelper() {
  }

  public static boolean isNetworkLocked() {
    return networkLocked;
  }

  public static void setNetworkLocked(final boolean locked) {
    networkLocked = locked;
  }

  public static HttpURLConnection openConnection(final URL url) throws IOException {
    return openConnection(DEFAULT_TIMEOUT_SECONDS, url);
  }

  /**
   * @param timeoutSeconds connect and read time-out
   */
  public static HttpURLConnection openConnection(final int timeoutSeconds, final URL url) throws IOException {
    if (networkLocked) {
      throw new IOException("network access is locked");
    }
    final HttpURLConnection connection = (HttpURLConnection) redirect(url).openConnection();
    connection.setConnectTimeout(timeoutSeconds * 1000);
    connection.setReadTimeout(timeoutSeconds * 1000);
    return connection;
  }

  /** @return the URL on the server the setting names, the URL itself without setting */
  static URL redirect(final URL url) throws IOException {
    final String server = System.getProperty(SERVER_PROPERTY);
    if (server == null || server.isBlank()) {
      return url;
    }
    return new URL(server.replaceAll("/+$", "") + url.getFile());
  }

  public static InputStream getHttpStream(final String url) throws IOException {
    final HttpURLConnection connection = openConnection(new URL(url));
    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
      throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
    }
    return connection.getInputStream();
  }

  public static boolean isUrlReachable(final String url) {
    try {
      final HttpURLConnection connection = openConnection(new URL(url));
      connection.setRequestMethod("HEAD");
      final int code = connection.getResponseCode();
      return code >= 200 && code < 400;
    } catch (IOException e) {
      return false;
    }
  }

  public static String postHttp(final String url, final String body) {
    return postHttp(DEFAULT_TIMEOUT_SECONDS, url, body);
  }

  /**
   * Post a body and return the answer.
   *
   * @return the answer, null on any failure
   */
  public static String postHttp(final int timeoutSeconds, final String url, final String body) {
    try {
      final HttpURLConnection connection = openConnection(timeoutSeconds, new URL(url));
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
      try (OutputStream out = connection.getOutputStream()) {
        out.write(body.getBytes(StandardCharsets.UTF_8));
      }
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return null;
      }
      try (InputStream in = connection.getInputStream()) {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
    } catch (IOException e) {
      log.debug("post to {} failed: {}", url, e.getMessage());
      return null;
    }
  }
}
