/*
 * Wraps a single string as a record in the pipe-separated file format. toFields writes the count
 * "1" and then the value. load expects a positive count in the first field and takes the value
 * from the second. equals and hashCode depend only on the value, and clone gives a shallow copy.
 */
package com.lanreren.persistence;

import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;

import java.io.File;
import java.io.IOException;

/**
 * Einzelner String als Datensatz in Textdatei
 */
public class StringRecord implements Cloneable, RequirementFileSerializer
{
  /**
   * Starts as null, so getValue and toString return null until set or loaded.
   */
  private String value;

  public StringRecord()
  {
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + (value == null ? 0 : value.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (!(obj instanceof StringRecord))
    {
      return false;
    }
    StringRecord other = (StringRecord) obj;
    if (value == null)
    {
      if (other.value != null)
      {
        return false;
      }
    }
    else if (!value.equals(other.value))
    {
      return false;
    }
    return true;
  }

  public final String getValue()
  {
    return value;
  }

  public final void setValue(String value)
  {
    this.value = value;
  }

  @Override
  public String toString()
  {
    return value;
  }

  // String conversion methods

  @Override
  public final String[] toFields()
  {
    // The leading "1" is the count that load checks must be positive.
    return new String[] { Integer.toString(1), value };
  }

  // Clonable

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    StringRecord stringCopy = (StringRecord)super.clone();
    assert stringCopy.equals(this);
    assert stringCopy != this;
    assert stringCopy.getClass() == this.getClass();
    return stringCopy;
  }

  @Override
  public final Object load(String[] args, File file) throws AppException, IOException
  {
    // An empty array or a count of zero or less is rejected with E22. A count that is not a number
    // fails in parseInt. Only index 1 is read, whatever the count.
    if (args.length <= 0)
      throw new AppException(ErrorCode.E22);
    int entries = Integer.parseInt(args[0]);
    if (entries <= 0)
      throw new AppException(ErrorCode.E22);
    value = args[1];
    return this;
  }
}
