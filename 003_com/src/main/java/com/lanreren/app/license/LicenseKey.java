/*
 * Holds the fields of one license key. The constructor sets them all once, and they are read only
 * through package-private getters.
 */
package com.lanreren.app.license;

import java.util.Date;

final class LicenseKey
{
  /**
   * The constructor always overwrites the INVALID_KEY default, and it may pass null.
   */
  private ActivationKeyType type = ActivationKeyType.INVALID_KEY;
  private Date expiresOn;
  private String key;
  private String owner;
  private byte flags;
  private String version;
  private String edition;
  /**
   * Becomes the last component of the revocation identifier built in LicenseClient.
   */
  private long issuedAt;

  final String getVersion()
  {
    return version;
  }

  final String getEdition()
  {
    return edition;
  }

  final long getIssuedAt()
  {
    return issuedAt;
  }

  final byte getFlags()
  {
    return flags;
  }

  LicenseKey(ActivationKeyType type, Date expiresOn, String key, byte flags, String owner, String version, String edition, long issuedAt)
  {
    this.type = type;
    this.expiresOn = expiresOn;
    this.key = key;
    this.flags = flags;
    this.owner = owner;
    this.version = version;
    this.edition = edition;
    this.issuedAt = issuedAt;
  }

  final ActivationKeyType getType()
  {
    return type;
  }

  final Date getExpiresOn()
  {
    return expiresOn;
  }

  final String getKey()
  {
    return key;
  }

  final String getOwner()
  {
    return owner;
  }
}
