/*
 * Wraps one string that is saved as a version number followed by the text and read back into the
 * same object. Equality and hash depend on the text alone, and two unset values count as equal.
 */
package com.lanreren.app.serial;

import com.lanreren.app.error.ReqException;
import com.lanreren.shared.RuntimeError;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import org.jspecify.annotations.NonNull;

public class TextValue implements PropertySerializable, Cloneable
{
  private String value;

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((value == null) ? 0 : value.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (!(obj instanceof TextValue))
      return false;
    TextValue other = (TextValue) obj;
    if (value == null)
    {
      if (other.value != null)
        return false;
    }
    else if (!value.equals(other.value))
      return false;
    return true;
  }

  public final String getValue()
  {
    return this.value;
  }
  
  public final void setValue(@NonNull String value)
  {
    this.value = value;
  }

  @Override
  public @NonNull String toString()
  {
    // Throws NullPointerException while no value has been set.
    return Objects.requireNonNull(value);
  }

  @Override
  public String[] serialToProperties()
  {
    // Version 1 comes first, then the text; serialFromProperties requires the version to be
    // positive.
    return new String[] {
        Integer.toString(1),
        this.value
      };
  }


  @Override
  public @NonNull Object clone() throws CloneNotSupportedException
  {
    // Shallow copy, so the string is shared with the original.
    TextValue copy = (TextValue) super.clone();
    assert(copy.equals(this));
    assert(copy != this);
    assert(copy.getClass() == getClass());
    return copy;
  }


  @Override
  public Object serialFromProperties(String @NonNull [] properties, @NonNull File projectFile) throws ReqException, IOException
  {
      if (properties.length <= 0)
        throw new ReqException(RuntimeError.E22);

      // Non-numeric version text throws NumberFormatException. The text comes from the second
      // entry, and the object itself is returned.
      int version = Integer.parseInt(properties[0]);
      if (version <= 0)
        throw new ReqException(RuntimeError.E22);

      this.value = properties[1];
	  return this;
  }
  


}
