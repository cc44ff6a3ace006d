/*
 * Talks to a license server over HTTP. isUrl screens an address string. fetchFkeys and
 * postRegistration POST the machine's computer id and OS user name and return the response body.
 * postStatus sends a URL-encoded status form through ConnectionHelper. unregister picks one of
 * three DELETE requests from the license version. Each method that opens its own connection
 * disconnects it in a finally block, so no connection state carries over between calls. Those
 * methods report failure (bad URL text, non-200 status, I/O error, or a body containing "ERROR")
 * as null or false rather than an exception, and log only I/O errors.
 */
package com.lanreren.core.feature;

import com.privilix.sglde.LicenseEngine;
import com.lanreren.app.AppInfo;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseServer
{
    /**
     * Written only on the IOException paths, at warn level with the address and the exception
     * text.
     */
    private static final Logger logger = LoggerFactory.getLogger(LicenseServer.class);

    public static boolean isUrl(String address)
    {
        if (address == null) {
            return false;
        }
        String lower = address.toLowerCase().trim();
        if ((lower.startsWith("http:")
                || lower.startsWith("https:")
                || lower.contains(".")
                || lower.startsWith("localhost"))) {
            return true;
        }
        return false;
    }

    /**
     * Returns the body of the /sglm/v1/fkeys endpoint with its lines joined by '\n', or null on
     * any failure.
     */
    static String fetchFkeys(final String address)
    {

        // Precondition, checked only when assertions are enabled: the address begins with "http:"
        // in any letter case.
        assert(address.toUpperCase().startsWith("HTTP:")); // HTTP only is supported
        HttpURLConnection connection = null;
        String urlString = address + "/sglm/v1/fkeys";
        try {
            // Parsing through URI first turns malformed text into URISyntaxException, which
            // returns null without logging.
            URL url = new URI(urlString).toURL();
            connection = ConnectionHelper.openConnection(url);
            // INIT REQUEST POST
            connection.setRequestMethod("POST");
            // setDoOutput must be set before getOutputStream is called, otherwise
            // HttpURLConnection refuses to open an output stream.
            connection.setDoOutput(true);
            // Two form fields, computer_id and user_name, joined as written without URL encoding.
            String request = "computer_id=" + LicenseEngine.getInstance().getComputerId()
                + "&user_name=" + System.getProperty("user.name");

            // Try-with-resources closes the stream even when write throws; that exception then
            // reaches the IOException handler.
            try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                out.write(request.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } // throws exception
            // Sends the request if it has not been sent yet and blocks until the status line
            // arrives.
            int code = connection.getResponseCode();
            // Any other status, including other 2xx codes, yields null.
            if (code != HttpURLConnection.HTTP_OK) { // i.e. HTTP/1.1 200 OK
                return null;
            }
            // receive response
            try (BufferedReader in = new BufferedReader(
                new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                StringBuffer jsonKeys = new StringBuffer();
                // readLine strips line terminators and a separator goes only between lines, so
                // "a\r\nb\n" becomes "a\nb".
                for (String l; (l = in.readLine()) != null;) {
                    if (jsonKeys.length() > 0) {
                        jsonKeys.append('\n');
                    }
                    jsonKeys.append(l);
                }
                String keys = jsonKeys.toString();
                // The text "ERROR" anywhere in the body, even inside otherwise valid data, makes
                // the result null.
                if (keys.contains("ERROR")) { // report server side error?
                    return null; // Error page!
                }

                return keys;
            }
        } catch (URISyntaxException | MalformedURLException e) {
            return null;
        } catch (IOException e) {
            logger.warn("License server request to {} failed: {}", address, e.toString());
            return null;
        } finally {
            // Runs on every path, including the early returns inside the try.
            if (null != connection) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sends the same two-field form as fetchFkeys to a REST path instead. It reads the whole body
     * and closes the reader before applying the ERROR check.
     */
    static String postRegistration(final String address)
    {

        assert(address.toUpperCase().startsWith("HTTP:")); // HTTP only is supported

        HttpURLConnection connection = null;
        String urlString = address + "/esg1fc9dlkyt1pt/rest";
        try {

            URL url = new URI(urlString).toURL();
            connection = ConnectionHelper.openConnection(url); // throw exception
            // INIT REQUEST POST
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                String request = "computer_id=" + LicenseEngine.getInstance().getComputerId()
                    + "&user_name=" + System.getProperty("user.name");
                // writeBytes writes the low eight bits of each char, whereas fetchFkeys sends
                // UTF-8 bytes; the two agree for ASCII text.
                out.writeBytes(request);
                out.flush();
            } // throws exception
            // receive response

            StringBuffer jsonKeys = new StringBuffer();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) { // i.e. HTTP/1.x 200 OK
                return null;
            }

            try (BufferedReader in = new BufferedReader(
                new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                for (String l; (l = in.readLine()) != null;) {
                    if (jsonKeys.length() > 0) {
                        jsonKeys.append('\n');
                    }
                    jsonKeys.append(l);
                }
            } // throws exception

            String keys = jsonKeys.toString();
            if (keys.contains("ERROR")) { // report server side error?
                return null; // Error page!
            }
            return keys;
        } catch (URISyntaxException | MalformedURLException e) {
        } catch (IOException e) {
            logger.warn("License server request to {} failed: {}", address, e.toString());
            return null;
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }
        // Reached only from the empty catch for malformed URL text, so that case also ends as
        // null.
        return null;
    }

    /**
     * Builds a URL-encoded form of computer id, session id, app version and user name, and returns
     * whatever ConnectionHelper.postHttp gives back, unchanged.
     */
    static String postStatus(final String address)
    {
        try {
            // Looser than the other POST checks: the prefix "HTTP" alone also admits "https"
            // addresses.
            assert(address.toUpperCase().startsWith("HTTP")); // HTTP only is supported

            String urlString = address + "/esg1fc9dlkyt1pt/rest/2";
            // The charset-name overload of URLEncoder.encode declares
            // UnsupportedEncodingException, but UTF-8 is always supported by the Java platform, so
            // the catch below does not run in practice.
            String request = "computer_id=" + URLEncoder.encode(LicenseEngine.getInstance().getComputerId(), StandardCharsets.UTF_8.name())
                + "&session_id=" + URLEncoder.encode(LicenseEngine.getInstance().getSessionId(), StandardCharsets.UTF_8.name())
                + "&app_version=" + URLEncoder.encode(AppInfo.getVersion(), StandardCharsets.UTF_8.name())
                + "&user_name=" + URLEncoder.encode(System.getProperty("user.name"), StandardCharsets.UTF_8.name());
            String jsonKeys = ConnectionHelper.postHttp(urlString, request);
            return jsonKeys;
        } catch (UnsupportedEncodingException e) { // CANNOT HAPPEN
            return null;
        }
    }

    /**
     * Builds a key descriptor from the fixed prefix, computer id, license version, key id and key
     * code, encodes it with LicenseEngine.encode, and sends DELETE to /sglm/v1/fkeys/<encoded>;
     * true only for status 200.
     */
    private static boolean removeFkey(final String address, final License license)
    {
        assert(address.toUpperCase().startsWith("HTTP")); // HTTP only is supported

        HttpURLConnection connection = null;
        try {
            // try remove fkey
            StringBuilder km = new StringBuilder();
            // Parts are joined with '-', giving prefix-computerId-version-keyId-keyCode; a '-'
            // inside any part is left as is.
            km.append('F').append('D').append('0').append('7').append('-');
            km.append(LicenseEngine.getInstance().getComputerId()).append('-');
            km.append(license.getVersion()).append('-');
            km.append(license.getKeyId()).append('-');
            km.append(license.getKeyCode());
            // The same two integer arguments are used in all three remove methods, and the encoded
            // text goes into the URL path without escaping.
            String magic = LicenseEngine.getInstance().encode(km.toString(), 14131919, 42876183);
            String urlString = address + "/sglm/v1/fkeys/" + magic;

            URL url = new URI(urlString).toURL();

            connection = ConnectionHelper.openConnection(url); // throw exception

            connection.setRequestMethod("DELETE");
            // No body is written, so the outcome depends only on the status code.
            connection.setDoOutput(true);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) { // i.e. HTTP/1.1 200 OK
                return false;
            }
            return true;
        } catch (URISyntaxException | MalformedURLException e) {} catch (IOException e) {
            logger.warn("License server request to {} failed: {}", address, e.toString());
            return false;
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }
        return false;
    }

    /**
     * Same descriptor and encoding as removeFkey, but the DELETE goes to the REST path instead of
     * the fkeys path.
     */
    private static boolean removeRestKey(final String address, final License license)
    {
        assert(address.toUpperCase().startsWith("HTTP")); // HTTP only is supported

        HttpURLConnection connection = null;
        try {
            // try remove fkey
            StringBuilder km = new StringBuilder();
            km.append('F').append('D').append('0').append('7').append('-');
            km.append(LicenseEngine.getInstance().getComputerId()).append('-');
            km.append(license.getVersion()).append('-');
            km.append(license.getKeyId()).append('-');
            km.append(license.getKeyCode());
            String magic = LicenseEngine.getInstance().encode(km.toString(), 14131919, 42876183);
            String urlString = address + "/esg1fc9dlkyt1pt/rest/" + magic;

            URL url = new URI(urlString).toURL();

            connection = ConnectionHelper.openConnection(url); // throw exception

            connection.setRequestMethod("DELETE");
            connection.setDoOutput(true);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) { // i.e. HTTP/1.1 200 OK
                return false;
            }
            return true;
        } catch (URISyntaxException | MalformedURLException e) {} catch (IOException e) {
            logger.warn("License server request to {} failed: {}", address, e.toString());
            return false;
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }
        return false;
    }

    /**
     * Differs from removeRestKey in two ways: the descriptor carries the session id instead of the
     * computer id, and the DELETE goes to the "/2" REST path also used by postStatus.
     */
    private static boolean removeRestKeyV2(final String address, final License license)
    {
        assert(address.toUpperCase().startsWith("HTTP")); // HTTP only is supported

        HttpURLConnection connection = null;
        try {

            // try remove fkey
            StringBuilder km = new StringBuilder();
            km.append('F').append('D').append('0').append('7').append('-');
            km.append(LicenseEngine.getInstance().getSessionId()).append('-');
            km.append(license.getVersion()).append('-');
            km.append(license.getKeyId()).append('-');
            km.append(license.getKeyCode());
            String magic = LicenseEngine.getInstance().encode(km.toString(), 14131919, 42876183);
            String urlString = address + "/esg1fc9dlkyt1pt/rest/2/" + magic;
            URL url = new URI(urlString).toURL();

            connection = ConnectionHelper.openConnection(url); // throw exception

            connection.setRequestMethod("DELETE");
            connection.setDoOutput(true);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) { // i.e. HTTP/1.1 200 OK
                return false;
            }
            return true;
        } catch (URISyntaxException | MalformedURLException e) {} catch (IOException e) {
            logger.warn("License server request to {} failed: {}", address, e.toString());
            return false;
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }
        return false;
    }

    /**
     * A null license version returns false without any request; otherwise the MMR text of the
     * parsed version selects the endpoint.
     */
    public static boolean unregister(final License license, final String address)
    {
        if (license.getVersion() == null) {
            return false;
        }
        VersionMutable v = OutFactory.getInstance().createVersion(license.getVersion());
        // Exact string matches, not numeric ordering: an MMR of "1.0.5" uses removeFkey and
        // "1.0.7" uses removeRestKey. Values such as "1.0.8", "1.0.11" or "2.0.0" reach the
        // default removeRestKeyV2.
        switch (v.getMMR()) {
            case "1.0.4":
            case "1.0.5":
            case "1.0.6":
                return removeFkey(address, license);
            case "1.0.7":
                return removeRestKey(address, license);
            case "1.0.12":
            case "1.0.10":
                // These two versions send no request and report false.
                return false;
            default:
                return removeRestKeyV2(address, license);
        }
    }

}
