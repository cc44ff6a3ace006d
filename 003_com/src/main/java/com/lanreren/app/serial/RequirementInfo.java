/*
 * Stores one requirement's category, ID, footprint, user name and date as text, plus an enabled
 * flag kept only in memory. toFields writes a version-2 field array, and load reads that array
 * back or accepts a single JSON object instead. Equality and hash use only category, requirement
 * ID and footprint, so entries that differ only in user or date count as equal.
 */
package com.lanreren.app.serial;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.persistence.RequirementFileSerializer;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import org.jspecify.annotations.NonNull;

public class RequirementInfo implements RequirementFileSerializer, Cloneable
{
  private String category = "";
  private String requirementId = "";
  private String footPrint = "";
  private String userName = "";
  private String date = "";
  
  
  /**
   * Transient, so Gson skips it, and toFields leaves it out as well.
   */
  private transient ActiveFlag flags = new ActiveFlag();
  
  public final String getCategory()
  {
    return this.category;
  }
  
  public final void setCategory(String category)
  {
    this.category = category;
  }
  
  public final String getRequirementId()
  {
    return this.requirementId;
  }
  
  public final void setRequirementId(String requirementSource)
  {
    this.requirementId = requirementSource;
  }
  
  public final String getFootPrint()
  {
    return footPrint;
  }
  
  public final void setFootPrint(String footPrintExternal)
  {
    footPrint = footPrintExternal;
  }

  public final String getUserName()
  {
    return userName;
  }

  public final void setUserName(String user)
  {
    userName = user;
  }

  public final String getDate()
  {
    return date;
  }

  public final void setDate(String date2)
  {
    date = date2;
  }

  /**
   * Creates an enabled flag on demand when the field is null, so callers never get null.
   */
  public final ActiveFlag getFlags()
  {
    if (flags == null)
      flags = new ActiveFlag();
    return flags;
  }


  @Override
  public String[] toFields()
  {
    // The leading 2 is the format version that load requires to be positive; the five fields
    // follow in the order load reads them.
    return new String[] {
        Integer.toString(2),
        this.category,
        this.requirementId,
        this.footPrint,
        this.userName,
        this.date
      };
  }
  
  // Reads a field by its current key, falling back to the older key
  private static String readField(JsonObject info, String field, String fieldOld)
  {
    if (info.has(field))
      return info.get(field).getAsString();
    if (info.has(fieldOld))
      return info.get(fieldOld).getAsString();
    return "";
  }
  
  @Override
  public int hashCode()
  {
    return Objects.hash(category, requirementId, footPrint);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj instanceof RequirementInfo)
    {
      RequirementInfo other = (RequirementInfo) obj;
      return Objects.equals(category, other.category)
          && Objects.equals(requirementId, other.requirementId)
          && Objects.equals(footPrint, other.footPrint);
    }
    return false;
  }

  @Override
  public @NonNull Object clone() throws CloneNotSupportedException
  {
    RequirementInfo copy = (RequirementInfo) super.clone();
    // Gives the copy its own flag with the same state, so toggling one does not affect the other.
    copy.flags = new ActiveFlag();
    copy.flags.setEnabled(this.getFlags().getEnabled());
    assert(copy.equals(this));
    assert(copy != this);
    assert(copy.getClass() == getClass());
    return copy;
  }


  @Override
  public Object load(String @NonNull [] properties, @NonNull File projectFile) throws AppException, IOException
  {
    if (properties.length <= 0)
      throw new AppException(ErrorCode.E22);
    // A single entry that starts with { is parsed as JSON; each field is read by its full key or
    // its one-letter older key, and is empty when neither is present.
    if ((properties.length == 1) && properties[0].startsWith("{"))
    {
      JsonObject info = JsonParser.parseString(properties[0]).getAsJsonObject();
      category = readField(info, "category", "a");
      requirementId = readField(info, "requirementId", "b");
      footPrint = readField(info, "footPrint", "c");
      userName = readField(info, "userName", "d");
      date = readField(info, "date", "e");
      return this;
    }
    // Non-numeric text throws NumberFormatException; every positive version is read with the same
    // six-entry layout, and extra entries are ignored.
    int version = Integer.parseInt(properties[0]);
    if ((version <= 0) || (properties.length < 6))
      throw new AppException(ErrorCode.E22);
    this.category = properties[1];
    this.requirementId = properties[2];
    this.footPrint = properties[3];
    this.userName = properties[4];
    this.date = properties[5];
	return this;
  }

}
