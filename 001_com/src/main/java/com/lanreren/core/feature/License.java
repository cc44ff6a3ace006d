package com.lanreren.core.feature;

import java.util.Date;

/**
 * A licence: its type, holder, the computer it is bound to and its dates, and the
 * key fields a licence server knows it by.
 */
public final class License {

  private final LicenseType licenseType;
  private final String holder;
  private final String hardwareId;
  private final byte flags;
  private long startTime;
  private long durationHours;
  private Date limitDate;
  private String version;
  private String keyId;
  private String keyCode;

  License(final LicenseType licenseType, final String holder, final String hardwareId, final byte flags) {
    this.licenseType = licenseType;
    this.holder = holder;
    this.hardwareId = hardwareId;
    this.flags = flags;
  }

  public LicenseType getLicenseType() {
    return licenseType;
  }

  public String getHolder() {
    return holder;
  }

  public String getHardwareId() {
    return hardwareId;
  }

  public byte getFlags() {
    return flags;
  }

  /** @return start of a floating licence, in seconds */
  public long getStartTime() {
    return startTime;
  }

  public long getDurationHours() {
    return durationHours;
  }

  /** @return the end of a trial, or the last release date the licence covers */
  public Date getLimitDate() {
    return limitDate;
  }

  public String getVersion() {
    return version;
  }

  public String getKeyId() {
    return keyId;
  }

  public String getKeyCode() {
    return keyCode;
  }

  void setDates(final long startTime, final long durationHours, final Date limitDate) {
    this.startTime = startTime;
    this.durationHours = durationHours;
    this.limitDate = limitDate;
  }

  void setKey(final String version, final String keyId, final String keyCode) {
    this.version = version;
    this.keyId = keyId;
    this.keyCode = keyCode;
  }
}
