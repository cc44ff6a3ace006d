/*
 * Runs the REST routes end to end against a sample project saved in a temporary folder: attaching
 * the project through CoverWizardHandler is followed by waiting for Spark to start, and the port
 * is read from the server's description. The test then checks the read-only routes, starts the
 * computation and polls until it is done, queries requirements by id and by search term, and
 * finally checks which request origins get a cross-origin header. The assertions run in sequence,
 * since the requirement routes answer differently before and after the computation.
 */
package com.lanreren.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanreren.app.ReqProject;
import com.lanreren.core.feature.LicenseManager;
import com.lanreren.parse.ExtractionTest;
import com.lanreren.ui.cms.CoverWizardHandler;
import com.lanreren.util.gui.ProgressDialogLogic;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RestServerTest {

  @TempDir
  Path tmp;

  private final HttpClient client = HttpClient.newHttpClient();
  /**
   * Root URL of the API, set once the port is known; call needs it.
   */
  private String base;

  /**
   * Sends a request with the given method to base plus route; a null body sends none.
   */
  private HttpResponse<String> call(final String method, final String route, final String body) throws Exception {
    HttpRequest request = HttpRequest.newBuilder(URI.create(base + route))
        .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
        .build();
    return client.send(request, HttpResponse.BodyHandlers.ofString());
  }

  @Test
  void routesAnswerWithTheProjectAndItsComputation() throws Exception {
    LicenseManager.getInstance().promptLicense();
    ReqProject project = ExtractionTest.sampleProject(tmp);
    project.saveTo(tmp.resolve("rest.cover").toFile());
    CoverWizardHandler handler = new CoverWizardHandler();
    handler.attach(null, project, null, new ProgressDialogLogic(), new HashMap<>());
    spark.Spark.awaitInitialization();
    String address = RestServer.getInstance().describe();
    // The greedy match keeps the digits between a colon and the space after them, so a description
    // such as "host:4567 (x)" gives port 4567.
    base = "http://127.0.0.1:" + address.replaceAll(".*:(\\d+) .*", "$1") + "/lanreren/v3.0/";

    // Asked before any computation, a requirement route answers 406.
    assertEquals(406, call("GET", "out/requirements/REQ_001", null).statusCode(), "nothing computed yet");
    assertTrue(call("GET", "application", null).body().contains("appVersion"));
    assertTrue(call("GET", "projectPath", null).body().endsWith("rest.cover"));
    String tags = call("GET", "in/statement/tags", null).body();
    assertTrue(tags.contains("BEGIN STAT"), tags);
    assertTrue(call("GET", "in/coverage/tags", null).body().contains("name"));
    assertTrue(call("GET", "in/project", null).body().contains("hasTitle"));

    assertEquals(200, call("PUT", "out/computation", null).statusCode());
    String computation = "";
    // Polls at most 200 times with 100 ms between, so the computation gets about 20 seconds before
    // the asserts below fail.
    for (int i = 0; i < 200 && !computation.contains("\"isComputed\":true"); i++) {
      Thread.sleep(100);
      computation = call("GET", "out/computation", null).body();
    }
    assertTrue(computation.contains("\"requirementCount\":6"), computation);
    assertTrue(computation.contains("PARTIAL"), computation);

    assertTrue(call("GET", "out/requirements/REQ_001", null).body().contains("\"title\":\"Login\""));
    // An unknown id gives 204, no content, rather than an error status.
    assertEquals(204, call("GET", "out/requirements/NOPE", null).statusCode());
    String page = call("GET", "out/requirements/REQ_001/highlight?term=log%20in&exact=true", null).body();
    assertTrue(page.contains("<span class=\"highlightme\">log in</span>"), page);
    assertTrue(call("GET", "out/requirements?term=logout&exact=false", null).body().contains("REQ_002"));
    assertEquals(200, call("POST", "out/requirements/check", "{\"id\":\"REQ_9\"}").statusCode());
    assertEquals(400, call("POST", "out/requirements/check", "{\"id\":\"XYZ\"}").statusCode());

    // answers are readable by pages of this machine only
    for (String origin : new String[] { "http://localhost:3000", "http://example.com" }) {
      HttpResponse<String> answer = client.send(HttpRequest.newBuilder(URI.create(base + "projectPath"))
          .header("Origin", origin).build(), HttpResponse.BodyHandlers.ofString());
      // The localhost origin is echoed back in Access-Control-Allow-Origin, while example.com gets
      // no such header, so its expected value is null.
      assertEquals(origin.contains("localhost") ? origin : null,
          answer.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
    }
  }
}
