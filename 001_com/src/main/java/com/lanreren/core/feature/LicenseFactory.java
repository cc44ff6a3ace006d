package com.lanreren.core.feature;

import com.lanreren.error.ErrorCode;
import com.privilix.sglde.LicenseEngine;
import com.privilix.sglde.SgldeEngine;

import java.util.Date;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Creates licences: the free licence, and licences read from a key or from a licence server.
 * Keys are checked and decoded by the licence engine.
 */
public final class LicenseFactory {

  private LicenseFactory() {
  }

  public static License create(final LicenseType type, final String holder, final String hardwareId, final byte flags) {
    return new License(type, holder, hardwareId, flags);
  }

  /** @return the free licence of this computer */
  public static License createDefault() {
    return create(LicenseType.FREE, "", LicenseEngine.getInstance().getComputerId(), (byte) 0);
  }

  /** The factory instance the licence manager uses for keys and servers. */
  public static final class Singleton {

    private static ErrorCode lastError;

    private Singleton() {
    }

    public static License create(final LicenseType type, final String holder, final String hardwareId,
        final byte flags) {
      return LicenseFactory.create(type, holder, hardwareId, flags);
    }

    /**
     * Read a key with the licence engine.
     *
     * @return the licence, of type INVALID_KEY when the engine does not accept the key
     */
    public static License parseKey(final String key) {
      final SgldeEngine engine = SgldeEngine.getInstance();
      if (key == null || key.isBlank() || engine == null || !engine.hasFeature(key)) {
        return create(LicenseType.INVALID_KEY, null, null, (byte) 0);
      }
      final int type = engine.getDaysRemaining(key);
      if (type < 0 || type >= LicenseType.values().length) {
        return create(LicenseType.INVALID_KEY, null, null, (byte) 0);
      }
      final License license = create(LicenseType.values()[type], engine.getUserStatus(key), engine.getHash(key),
          (byte) engine.getSeatCount(key));
      final long due = engine.getDueDate(key);
      license.setDates(engine.getCurrentDate(), engine.getExpiryDays(key) * 24L, due > 0 ? new Date(due * 1000L) : null);
      final String[] fields = key.split("-");
      license.setKey(fields.length > 1 ? fields[0] : null, fields.length > 2 ? fields[1] : null,
          fields[fields.length - 1]);
      return license;
    }

    /**
     * Ask a licence server for a floating licence.
     *
     * @return the licence, or null with {@link #getLastError()} set
     */
    public static License requestFloatingLicense(final String serverUrl) {
      lastError = null;
      String answer = LicenseServer.fetchFkeys(serverUrl);
      if (answer == null) {
        answer = LicenseServer.postRegistration(serverUrl);
      }
      if (answer == null) {
        lastError = ErrorCode.E28;
        return null;
      }
      try {
        final JsonElement json = JsonParser.parseString(answer);
        final JsonArray keys = json.isJsonArray() ? json.getAsJsonArray() : new JsonArray();
        if (json.isJsonPrimitive()) {
          keys.add(json);
        }
        for (JsonElement k : keys) {
          final License license = parseKey(k.isJsonPrimitive() ? k.getAsString() : k.toString());
          if (license.getLicenseType() != LicenseType.INVALID_KEY) {
            return license;
          }
        }
      } catch (RuntimeException e) {
        lastError = ErrorCode.E27;
        return null;
      }
      return create(LicenseType.INVALID_KEY, null, null, (byte) 0);
    }

    public static ErrorCode getLastError() {
      return lastError;
    }
  }
}
