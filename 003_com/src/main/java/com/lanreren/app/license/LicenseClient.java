/*
 * Talks to a license server over HTTP to fetch keys for offline use, register this machine, report
 * a session and revoke keys. Each request is the caller's base URL plus a fixed path, opened
 * through ConnectionHelper. Requests identify the machine by the computer id or session id from
 * MachineIdentity, together with the OS user name. fetchKeys, registerComputer and the revoke
 * methods turn URL errors, I/O errors and non-200 statuses into null or false instead of throwing.
 * deactivate chooses one of three revocation endpoints from the key's version.
 */
package com.lanreren.app.license;

import com.privilix.sglde.MachineIdentity;
import com.lanreren.app.ApplicationInfoImpl;
import com.lanreren.data.OutFactory;
import com.lanreren.data.outapi.VersionMutable;
import com.lanreren.util.helpers.ConnectionHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class LicenseClient
{
  /**
   * Accepts anything that, once trimmed and lowercased, starts with http: or https:, or failing
   * that contains a dot or starts with localhost. For example, "a.b" and "localhost:8080" pass,
   * while "intranet" and null fail; nothing else is parsed.
   */
  public static boolean isValidUrl(final String url)
  {
    if (url == null)
    {
      return false;
    }
    String lowerCase = url.toLowerCase().trim();
    if (lowerCase.startsWith("http:") || lowerCase.startsWith("https:"))
    {
      return true;
    }
    if (lowerCase.contains(".") || lowerCase.startsWith("localhost"))
    {
      return true;
    }
    return false;
  }

  /**
   *
   * fetch one or multiple keys for offline use
   * 
   * @param url
   * @return fetched keys or null
   */
  static String fetchKeys(String url)
  {
    // The assertion runs only when assertions are enabled; without them any string reaches the URI
    // parser below.
    assert (url.toUpperCase().startsWith("HTTP:"));

    HttpURLConnection connection = null;
    try
    {
      String u2 = url + "/sglm/v1/fkeys";
      URI uri = new URI(u2);
      URL u = uri.toURL();
      connection = ConnectionHelper.openConnection(2, u);
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      String urlParams = "computer_id=" + MachineIdentity.instance().getComputerId() + "&user_name=" + System.getProperty("user.name");
      try (
          DataOutputStream wr = new DataOutputStream(connection.getOutputStream());)
      {
        wr.write(urlParams.getBytes(StandardCharsets.UTF_8));
        wr.flush();
      }

      // getResponseCode sends the request and waits for the status; any code other than 200
      // returns null without reading the body.
      int resCode = connection.getResponseCode();
      if (resCode != HttpURLConnection.HTTP_OK)
      {
        return null;
      }

      StringBuilder sb = new StringBuilder();
      try (
          BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)))
      {
        String outputForList;
        while ((outputForList = bufferedReader.readLine()) != null)
        {
          // Lines are rejoined with '\n' but get no trailing newline, so a body of "a\nb\n" comes
          // back as "a\nb".
          if (sb.length() > 0)
          {
            sb.append('\n');
          }
          sb.append(outputForList);
        }
      }

      String result = sb.toString();
      // The substring ERROR anywhere in the body is treated as a refusal.
      if (result.contains("ERROR"))
      {
        return null;
      }

      return result;
    }
    catch (URISyntaxException | MalformedURLException ex)
    {
      return null;
    }
    catch (IOException ex)
    {
    }
    finally
    {
      // Disconnect runs on every path, including the early returns inside the try.
      if (connection != null)
      {
        connection.disconnect();
      }
    }

    // Reached only after an IOException, which is swallowed above.
    return null;
  }

  /**
   *
   * Register computer id with a server
   * 
   * @param url
   * @return server response or null
   */
  static String registerComputer(String url)
  {
    assert (url.toUpperCase().startsWith("HTTP:"));

    HttpURLConnection connection = null;
    try
    {
      // Uses the same request and response handling as fetchKeys, aimed at a different fixed path.
      String u2 = url + "/esg1fc9dlkyt1pt/rest";
      URI uri = new URI(u2);
      URL u = uri.toURL();
      connection = ConnectionHelper.openConnection(2, u);
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      try (
          DataOutputStream wr = new DataOutputStream(connection.getOutputStream()))
      {
        String urlParams = "computer_id=" + MachineIdentity.instance().getComputerId() + "&user_name=" + System.getProperty("user.name");
        // writeBytes writes only the low eight bits of each char, unlike the UTF-8 bytes written
        // in fetchKeys.
        wr.writeBytes(urlParams);
        wr.flush();
      }

      StringBuffer response = new StringBuffer();
      int resCode = connection.getResponseCode();
      if (resCode != HttpURLConnection.HTTP_OK)
      {
        return null;
      }

      try (
          BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)))
      {
        String v;
        while ((v = in.readLine()) != null)
        {
          if (response.length() > 0)
          {
            response.append('\n');
          }
          response.append(v);
        }
      }

      String result = response.toString();
      if (result.contains("ERROR"))
      {
        return null;
      }

      return result;
    }
    catch (URISyntaxException | MalformedURLException ex)
    {
      return null;
    }
    catch (IOException ex)
    {
    }
    finally
    {
      if (connection != null)
      {
        connection.disconnect();
      }
    }

    return null;
  }

  static String reportSession(String url)
  {
    try
    {
      assert (url.toUpperCase().startsWith("HTTP"));
      // Each value is URL-encoded as UTF-8 before joining, so a space or & in the user name cannot
      // split the form fields.
      String post = "computer_id=" + URLEncoder.encode(MachineIdentity.instance().getComputerId(), StandardCharsets.UTF_8.name()) + "&session_id=" + URLEncoder.encode(MachineIdentity.instance().getSessionId(), StandardCharsets.UTF_8.name()) + "&app_version=" +
      URLEncoder.encode(ApplicationInfoImpl.runtimeGetApplicationVersion(), StandardCharsets.UTF_8.name()) + "&user_name=" + URLEncoder.encode(System.getProperty("user.name"), StandardCharsets.UTF_8.name());

      // The result, including whatever it is on failure, comes straight from
      // ConnectionHelper.postHttp.
      return ConnectionHelper.postHttp(2, url + "/esg1fc9dlkyt1pt/rest/2", post);
    }
    catch (UnsupportedEncodingException ex)
    {
      // The JVM always supports UTF-8, so this branch is not expected to run.
      return null;
    }
  }

  private static boolean revokeFeatureKey(String url, LicenseKey key)
  {
    assert (url.toUpperCase().startsWith("HTTP"));

    HttpURLConnection connection = null;
    try
    {
      StringBuilder str = new StringBuilder();
      // Builds a fixed prefix followed by the computer id, version, edition and issue time,
      // separated by dashes. For example, id X, version 1.0.5, edition E and issuedAt 5 give the
      // prefix followed by -X-1.0.5-E-5.
      str.append('F').append('D').append('0').append('7').append('-');
      str.append(MachineIdentity.instance().getComputerId()).append('-');
      str.append(key.getVersion()).append('-');
      str.append(key.getEdition()).append('-');
      str.append(key.getIssuedAt());

      int off1 = 14131919;
      int off2 = 42876183;
      // The composite string passes through MachineIdentity.encode with two fixed offsets and
      // becomes the last path segment, so the request carries the key only in its URL.
      String u = url + "/sglm/v1/fkeys/" + MachineIdentity.instance().encode(str.toString(), off1, off2);

      URI uri = new URI(u);
      URL url1 = uri.toURL();
      connection = ConnectionHelper.openConnection(2, url1);
      connection.setRequestMethod("DELETE");
      connection.setDoOutput(true);

      // The DELETE has no body, and only status 200 counts as revoked.
      int resCode = connection.getResponseCode();
      if (resCode != HttpURLConnection.HTTP_OK)
      {
        return false;
      }
      return true;
    }
    catch (URISyntaxException | MalformedURLException ex)
    {
      return false;
    }
    catch (IOException ex)
    {
      return false;
    }
    finally
    {
      if (connection != null)
      {
        connection.disconnect();
      }
    }
  }

  /**
   * Builds the same identifier and request as revokeFeatureKey; only the path differs.
   */
  private static boolean revokeKey(String url, LicenseKey key)
  {
    assert (url.toUpperCase().startsWith("HTTP"));

    HttpURLConnection connection = null;
    try
    {
      StringBuilder str = new StringBuilder();
      str.append('F').append('D').append('0').append('7').append('-');
      str.append(MachineIdentity.instance().getComputerId()).append('-');
      str.append(key.getVersion()).append('-');
      str.append(key.getEdition()).append('-');
      str.append(key.getIssuedAt());

      int off1 = 14131919;
      int off2 = 42876183;
      String u = url + "/esg1fc9dlkyt1pt/rest/" + MachineIdentity.instance().encode(str.toString(), off1, off2);

      URI uri = new URI(u);
      URL url1 = uri.toURL();
      connection = ConnectionHelper.openConnection(2, url1);
      connection.setRequestMethod("DELETE");
      connection.setDoOutput(true);

      int resCode = connection.getResponseCode();
      if (resCode != HttpURLConnection.HTTP_OK)
      {
        return false;
      }
      return true;
    }
    catch (URISyntaxException | MalformedURLException ex)
    {
      return false;
    }
    catch (IOException ex)
    {
      return false;
    }
    finally
    {
      if (connection != null)
      {
        connection.disconnect();
      }
    }
  }

  /**
   * Like revokeKey, but the identifier starts from the session id instead of the computer id, and
   * the request targets the /2 sub-path that reportSession also uses.
   */
  private static boolean revokeSessionKey(String url, LicenseKey key)
  {
    assert (url.toUpperCase().startsWith("HTTP"));

    HttpURLConnection connection = null;
    try
    {
      StringBuilder str = new StringBuilder();
      str.append('F').append('D').append('0').append('7').append('-');
      str.append(MachineIdentity.instance().getSessionId()).append('-');
      str.append(key.getVersion()).append('-');
      str.append(key.getEdition()).append('-');
      str.append(key.getIssuedAt());

      int off1 = 14131919;
      int off2 = 42876183;
      String u = url + "/esg1fc9dlkyt1pt/rest/2/" + MachineIdentity.instance().encode(str.toString(), off1, off2);

      URI uri = new URI(u);
      URL url1 = uri.toURL();
      connection = ConnectionHelper.openConnection(2, url1);
      connection.setRequestMethod("DELETE");
      connection.setDoOutput(true);

      int resCode = connection.getResponseCode();
      if (resCode != HttpURLConnection.HTTP_OK)
      {
        return false;
      }
      return true;
    }
    catch (URISyntaxException | MalformedURLException ex)
    {
      return false;
    }
    catch (IOException ex)
    {
      return false;
    }
    finally
    {
      if (connection != null)
      {
        connection.disconnect();
      }
    }
  }

  public static boolean deactivate(final LicenseKey key, String serverUrl)
  {
    // Without a version no endpoint can be chosen, so nothing is sent.
    if (key.getVersion() == null)
    {
      return false;
    }

    VersionMutable v = OutFactory.getInstance().createVersion(key.getVersion());
    String ver = v.getMMR();
    // Versions 1.0.4 to 1.0.6 go to the feature-key endpoint and 1.0.7 to revokeKey. 1.0.10 and
    // 1.0.12 are refused without a request, and any other value, such as 1.0.8 or 2.0.0, falls
    // through to the session revocation.
    switch (ver)
    {
      case "1.0.4":
      case "1.0.5":
      case "1.0.6":
        return revokeFeatureKey(serverUrl, key);
      case "1.0.7":
        return revokeKey(serverUrl, key);
      case "1.0.10":
      case "1.0.12":
        return false;
    }
    return revokeSessionKey(serverUrl, key);
  }
}
