package com.lanreren.licensing;

import com.privilix.sglde.SgldeEngine;
import com.privilix.util.network.ConnectionHelper;
import com.lanreren.core.AppInfo;
import com.lanreren.data.OutFactory;
import com.lanreren.data.outapi.VersionMutable;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Client to contact the licensing server.
 */
public class KeyServerClient {
	
	/**
	 * Is the server side url valid?
	 *
	 * @param url The server url
	 * @return <code>true</code> if valid
	 */
	public static boolean isValidServerUrl(String url) {
		if (url == null) return false;
		
		// Case and surrounding spaces are ignored. " LOCALHOST:8080 " becomes "localhost:8080" and
		// is accepted, while "intranet" has no dot and is rejected.
		url = url.toLowerCase().trim();
		
		if (url.startsWith("http:") ||
			url.contains(".") ||
			url.startsWith("localhost")) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Request a list of available feature keys on the server
	 *
	 * @param serverUrl The server URL
	 * @return The list of product keys on the server
	 */
	static String requestFeatureKeys(String serverUrl) {
		// This is checked only when assertions are enabled, and the uppercase comparison accepts
		// "http:" in any case.
		assert serverUrl.toUpperCase().startsWith("HTTP:");
		
		String response = null;
		HttpURLConnection connection = null;
		BufferedReader reader = null;
		
		try {
			String fullUrl =
				serverUrl + "/sglm/v1/fkeys";
				
			URL url = new URL(fullUrl);
			
			connection = ConnectionHelper.openConnection(url);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			
			DataOutputStream wr = new DataOutputStream(
				connection.getOutputStream());
				
			// Each request identifies the machine by the engine checksum and the local user name.
			wr.writeBytes("computer_id=" + SgldeEngine.getInstance().getChecksum()
						  + "&user_name=" + System.getProperty("user.name"));
			wr.flush();
			wr.close();
			
			// The body is flushed and closed before the status is read, since getResponseCode
			// completes the request.
			int status = connection.getResponseCode();
			
			// Any status other than 200, and any I/O or URL failure, leaves the result null.
			// Callers therefore cannot tell a refusal from a network error.
			if (status == HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(
												connection.getInputStream()));
												
				StringBuffer buffer = new StringBuffer();
				String line;
				
				while ((line = reader.readLine()) != null) {
					// Lines are joined with '\r' and no trailing separator. A body of "a\nb\n"
					// gives "a\rb", and an empty body gives "".
					if (buffer.length() > 0) { buffer.append('\r'); }
					
					buffer.append(line);
				}
				
				// A body containing "ERROR" anywhere, even inside a key, is turned into null just
				// below.
				response = buffer.toString();
				
				// ERROR OCCURRED
				if (response.contains("ERROR")) { response = null; }
			}
			
		} catch (MalformedURLException e) {
			// do nothing
		} catch (IOException e) {
			// do nothing
		} finally {
			// Disconnect runs on every path, including an exception thrown before the reader was
			// opened.
			if (connection != null) { connection.disconnect(); }
			
			if (reader != null) {
				try { reader.close(); } catch (IOException e) { /* ignore */ }
			}
		}
		
		return response;
	}
	
	/**
	 * Request a list of rest keys on the server
	 *
	 * @param serverUrl The server url
	 * @return The list of rest keys
	 */
	static String requestRestKeys(String serverUrl) {
		assert serverUrl.toUpperCase().startsWith("HTTP:");
		
		String response = null;
		HttpURLConnection connection = null;
		BufferedReader reader = null;
		
		try {
			String fullUrl =
				serverUrl + "/esg1fc9dlkyt1pt/rest";
				
			URL url = new URL(fullUrl);
			
			connection = ConnectionHelper.openConnection(url);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			
			DataOutputStream wr = new DataOutputStream(
				connection.getOutputStream());
				
			wr.writeBytes("computer_id=" + SgldeEngine.getInstance().getChecksum()
						  + "&user_name=" + System.getProperty("user.name"));
			wr.flush();
			wr.close();
			
			int status = connection.getResponseCode();
			
			if (status == HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(
												connection.getInputStream()));
												
				StringBuffer buffer = new StringBuffer();
				String line;
				
				while ((line = reader.readLine()) != null) {
					if (buffer.length() > 0) { buffer.append('\r'); }
					
					buffer.append(line);
				}
				
				response = buffer.toString();
				
				// ERROR OCCURRED
				if (response.contains("ERROR")) { response = null; }
			}
			
		} catch (MalformedURLException e) {
			// do nothing
		} catch (IOException e) {
			// do nothing
		} finally {
			if (connection != null) { connection.disconnect(); }
			
			if (reader != null) {
				try { reader.close(); } catch (IOException e) { /* ignore */ }
			}
		}
		
		return response;
	}
	/**
	 * Request a list of session keys on the server
	 *
	 * @param serverUrl The server url
	 * @return The list of session keys
	 */
	static String requestSessionKeys(String serverUrl) {
		assert serverUrl.toUpperCase().startsWith("HTTP:");
		
		String response = null;
		HttpURLConnection connection = null;
		BufferedReader reader = null;
		
		try {
			String fullUrl =
				serverUrl + "/esg1fc9dlkyt1pt/rest/2";
				
			URL url = new URL(fullUrl);
			
			connection = ConnectionHelper.openConnection(url);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			
			DataOutputStream wr = new DataOutputStream(
				connection.getOutputStream());
				
			wr.writeBytes("computer_id=" + SgldeEngine.getInstance().getChecksum()
						  + "&session_id=" + SgldeEngine.getInstance().getSecretKey()
						  + "&app_version=" + AppInfo.getVersion()
						  + "&user_name=" + System.getProperty("user.name"));
			wr.flush();
			wr.close();
			
			int status = connection.getResponseCode();
			
			if (status == HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(
												connection.getInputStream()));
												
				StringBuffer buffer = new StringBuffer();
				String line;
				
				while ((line = reader.readLine()) != null) {
					if (buffer.length() > 0) { buffer.append('\r'); }
					
					buffer.append(line);
				}
				
				// This variant returns the body unchanged, including one that contains "ERROR".
				response = buffer.toString();
			}
			
		} catch (MalformedURLException e) {
			// do nothing
		} catch (IOException e) {
			// do nothing
		} finally {
			if (connection != null) { connection.disconnect(); }
			
			if (reader != null) {
				try { reader.close(); } catch (IOException e) { /* ignore */ }
			}
		}
		
		return response;
	}
	
	/**
	 * Delete feature key on the serveur side.
	 *
	 * @param serverUrl The server url
	 * @param key       The key to use for deactivate
	 * @return <code>true</code> if key is found and deleted<br>
	 *         <code>false</code> if key is not found or any error occured
	 */
	private static boolean deleteFeatureKey(String serverUrl, ProductKey key) {
		assert serverUrl.toUpperCase().startsWith("HTTP:");
		
		HttpURLConnection connection = null;
		
		try {
			StringBuilder encrypt = new StringBuilder();
			// The identifier is FD07-<checksum>-<product>-<edition>-<serial>, for example
			// FD07-C-P-E-S. It is encrypted whole and used as the last path segment, so the field
			// order and the '-' separators must stay as they are.
			encrypt.append('F').append('D').append('0').append('7').append('-');
			encrypt.append(SgldeEngine.getInstance().getChecksum()).append('-');
			encrypt.append(key.getProduct()).append('-');
			encrypt.append(key.getEdition()).append('-');
			encrypt.append(key.getSerial());
			
			String fullUrl =
				serverUrl + "/sglm/v1/fkeys/"
				+ SgldeEngine.getInstance().encrypt(encrypt.toString(), 14131919, 42876183);
				
			URL url = new URL(fullUrl);
			connection = ConnectionHelper.openConnection(url);
			connection.setRequestMethod("DELETE");
			
			connection.setDoOutput(true);
			
			// Only 200 counts as success. Any other status or exception yields false.
			int status = connection.getResponseCode();
			
			if (status == HttpURLConnection.HTTP_OK) {
				return true;
			}
			
		} catch (MalformedURLException e) {
			// do nothing
		} catch (IOException e) {
			// do nothing
		} finally {
			if (connection != null) { connection.disconnect(); }
		}
		
		return false;
	}
	
	/**
	 * Delete rest key on the serveur side.
	 *
	 * @param serverUrl The server url
	 * @param key       The key to use for deactivate
	 * @return <code>true</code> if key is found and deleted<br>
	 *         <code>false</code> if key is not found or any error occured
	 */
	private static boolean deleteRestKey(String serverUrl, ProductKey key) {
		assert serverUrl.toUpperCase().startsWith("HTTP:");
		
		HttpURLConnection connection = null;
		
		try {
			StringBuilder encrypt = new StringBuilder();
			encrypt.append('F').append('D').append('0').append('7').append('-');
			encrypt.append(SgldeEngine.getInstance().getChecksum()).append('-');
			encrypt.append(key.getProduct()).append('-');
			encrypt.append(key.getEdition()).append('-');
			encrypt.append(key.getSerial());
			
			String fullUrl =
				serverUrl + "/esg1fc9dlkyt1pt/rest/"
				+ SgldeEngine.getInstance().encrypt(encrypt.toString(), 14131919, 42876183);
				
			URL url = new URL(fullUrl);
			connection = ConnectionHelper.openConnection(url);
			connection.setRequestMethod("DELETE");
			
			connection.setDoOutput(true);
			
			int status = connection.getResponseCode();
			
			if (status == HttpURLConnection.HTTP_OK) {
				return true;
			}
			
		} catch (MalformedURLException e) {
			// do nothing
		} catch (IOException e) {
			// do nothing
		} finally {
			if (connection != null) { connection.disconnect(); }
		}
		
		return false;
	}
	/**
	 * Delete session key on the serveur side.
	 *
	 * @param serverUrl The server url
	 * @param key       The key to use for deactivate
	 * @return <code>true</code> if key is found and deleted<br>
	 *         <code>false</code> if key is not found or any error occured
	 */
	private static boolean deleteSessionKey(String serverUrl, ProductKey key) {
		assert serverUrl.toUpperCase().startsWith("HTTP:");
		
		HttpURLConnection connection = null;
		
		try {
			StringBuilder encrypt = new StringBuilder();
			encrypt.append('F').append('D').append('0').append('7').append('-');
			// This identifier carries the secret key where the feature and rest variants carry the
			// checksum.
			encrypt.append(SgldeEngine.getInstance().getSecretKey()).append('-');
			encrypt.append(key.getProduct()).append('-');
			encrypt.append(key.getEdition()).append('-');
			encrypt.append(key.getSerial());
			
			String fullUrl =
				serverUrl + "/esg1fc9dlkyt1pt/rest/2/"
				+ SgldeEngine.getInstance().encrypt(encrypt.toString(), 14131919, 42876183);
				
			URL url = new URL(fullUrl);
			connection = ConnectionHelper.openConnection(url);
			connection.setRequestMethod("DELETE");
			
			connection.setDoOutput(true);
			
			int status = connection.getResponseCode();
			
			if (status == HttpURLConnection.HTTP_OK) {
				return true;
			}
			
		} catch (MalformedURLException e) {
			// do nothing
		} catch (IOException e) {
			// do nothing
		} finally {
			if (connection != null) { connection.disconnect(); }
		}
		
		return false;
	}
	
	/**
	 * Send a request on the serveur side to deactivate a product key.
	 *
	 * @param key       The key to use for deactivate
	 * @param serverUrl The server url
	 * @return <code>true</code> if the key is successfully deactivated<br>
	 *         <code>false</code> if deactivaion fails
	 */
	public static boolean deactivate(ProductKey key, String serverUrl) {
		if (key.getProduct() == null) return false;
		
		VersionMutable version = OutFactory
			.getInstance()
			.createVersion(key.getProduct());
			
		String mmr = version.getMMR();
		
		// The version string is matched exactly, so "1.0.4" and "1.0.04" are different cases, and
		// a null MMR throws NullPointerException from the switch.
		switch (mmr) {
			case "1.0.4":
			case "1.0.5":
			case "1.0.6":
				return deleteFeatureKey(serverUrl, key);
			case "1.0.7":
				return deleteRestKey(serverUrl, key);
			case "1.0.10":
			case "1.0.12":
				// Versions 1.0.10 and 1.0.12 contact no server and always report failure.
				return false;
			default:
				// Every version not listed above, such as 1.0.8 or 2.0.0, goes to the session key
				// endpoint.
				return deleteSessionKey(serverUrl, key);
		}
		
	}
	
}
