package com.privilix.sglde;

/**
 * What the program asks of the licence engine: the computer and session identifiers,
 * the engine's time, and checks of the computer a licence is bound to.
 */
public final class LicenseEngine {

  private static final LicenseEngine INSTANCE = new LicenseEngine();

  private LicenseEngine() {
  }

  public static LicenseEngine getInstance() {
    return INSTANCE;
  }

  private static SgldeEngine engine() {
    return SgldeEngine.getInstance();
  }

  /** @return the identifier of this computer, "" without an engine */
  public String getComputerId() {
    final SgldeEngine e = engine();
    final String id = e == null ? null : e.getChecksum();
    return id == null ? "" : id;
  }

  /** @return the identifier of this session, "" without an engine */
  public String getSessionId() {
    final SgldeEngine e = engine();
    final String id = e == null ? null : e.getSecretKey();
    return id == null ? "" : id;
  }

  /** @return the engine's current time in seconds, 0 without an engine */
  public long getCurrentTime() {
    final SgldeEngine e = engine();
    return e == null ? 0 : e.getCurrentDate();
  }

  /** @return true when the licence is bound to this computer */
  public boolean isHardwareMatching(final String hardwareId) {
    return hardwareId != null && !hardwareId.isEmpty() && hardwareId.equals(getComputerId());
  }

  /**
   * @return true unless the engine's own check (licence valid on this system) passes
   */
  public boolean isVirtualOs() {
    final SgldeEngine e = engine();
    return e == null || !e.isLicenseValid();
  }

  public String encode(final String text, final int key1, final int key2) {
    final SgldeEngine e = engine();
    return e == null ? null : e.encrypt(text, key1, key2);
  }
}
