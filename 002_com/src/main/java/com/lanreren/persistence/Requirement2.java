/*
 * Holds one requirement: identifier, name, type, permitted values, title and note. toFields and
 * load turn it into and back from the six string fields of the pipe-separated file format. The
 * getters turn null into an empty string, or into UNDEFINED for the type. equals and hashCode
 * compare the raw fields, so null and "" differ there. toString, getSummary and formatValue choose
 * their output by type. For LIST, input words are checked against the values split at comma,
 * semicolon, space or non-breaking space.
 */
package com.lanreren.persistence;

import com.lanreren.core.coverage.Messages;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Requirement
 */
public final class Requirement2 implements Cloneable, RequirementFileSerializer
{
  private String identifier;
  private String name;
  private RequirementType type;
  private String values; // Trennzeichen: Komma, Semikolon, Leerzeichen
  private String note;
  private String title;
  
  /**
   * note is not set here and stays null; getNote still returns "".
   */
  public Requirement2()
  {
    identifier = "";
    name = "";
    type = RequirementType.YESNO;
    values = "";
    title = "";
  }

  public final String getIdentifier()
  {
    return (identifier == null ? "" : identifier);
  }

  public final void setIdentifier(String identifier)
  {
    this.identifier = identifier;
  }

  public final String getValues()
  {
    return values;
  }

  public final String[] splitValues()
  {
    // Every listed character separates, and neighbouring separators give empty tokens, so "a, b"
    // yields "a", "", "b".
    return StringUtils.splitPreserveAllTokens(values, ",; \u00a0");
  }

  public final void setValues(String values)
  {
    this.values = values;
  }

  public final String getNote()
  {
    return (note == null ? "" : note);
  }

  public final void setNote(String note)
  {
    this.note = note;
  }

  public final String getTitle()
  {
    return (title == null ? "" : title);
  }

  public final void setTitle(String title)
  {
    this.title = title;
  }

  public final RequirementType getType()
  {
    return (type == null ? RequirementType.UNDEFINED : type);
  }

  public final void setType(RequirementType type)
  {
    this.type = type;
  }

  public final String getName()
  {
    return (name == null ? "" : name);
  }

  public final void setName(String name)
  {
    this.name = name;
  }

  // String conversions

  @Override
  public final int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + (note == null ? 0 : note.hashCode());
    result = prime * result + (identifier == null ? 0 : identifier.hashCode());
    result = prime * result + (title == null ? 0 : title.hashCode());
    result = prime * result + (name == null ? 0 : name.hashCode());
    result = prime * result + (type == null ? 0 : type.hashCode());
    result = prime * result + (values == null ? 0 : values.hashCode());
    return result;
  }

  @Override
  public final boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (!(obj instanceof Requirement2))
    {
      return false;
    }
    Requirement2 other = (Requirement2) obj;
    if (note == null)
    {
      if (other.note != null)
      {
        return false;
      }
    }
    else if (!note.equals(other.note))
    {
      return false;
    }
    if (identifier == null)
    {
      if (other.identifier != null)
      {
        return false;
      }
    }
    else if (!identifier.equals(other.identifier))
    {
      return false;
    }
    if (title == null)
    {
      if (other.title != null)
      {
        return false;
      }
    }
    else if (!title.equals(other.title))
    {
      return false;
    }
    if (name == null)
    {
      if (other.name != null)
      {
        return false;
      }
    }
    else if (!name.equals(other.name))
    {
      return false;
    }
    // Types are enum constants, so an identity check is enough.
    if (type != other.type)
    {
      return false;
    }
    if (values == null)
    {
      if (other.values != null)
      {
        return false;
      }
    }
    else if (!values.equals(other.values))
    {
      return false;
    }
    return true;
  }

  @Override
  public final String[] toFields()
  {
    // The order must match the indexes load reads: 0 identifier, 1 name, 2 type code, 3 values, 4
    // title, 5 note.
    return new String[] { identifier, name, type.code, values, title, note };
  }

  @Override
  public final String toString()
  {
    // Types with no case of their own fall to default and show only the name. Only LIST appends
    // the raw values string.
    switch (type)
    {
    case YESNO:
      return getTitle() + " - " + Messages.get("common.TYPE_YESNO");
    case TEXT:
      return getTitle() + " - " + Messages.get("common.TYPE_TEXT");
    case CELL_TEXT:
      return getTitle() + " - " + Messages.get("common.TYPE_CELL_TEXT");
    case MULTILINE_TEXT:
      return getTitle() + " - " + Messages.get("common.TYPE_MULTILINETEXT");
    case LIST:
      return getTitle() + " - " + Messages.get("common.TYPE_LIST") + ' ' + values;
    default:
      assert false;
      return getName();
    }
  }

  /**
   * Nur die Beschreibung des Typs
   */
  public final String getSummary()
  {
    switch (type)
    {
    case YESNO:
      return name;
    case TEXT:
    case CELL_TEXT:
      return getName() + " xxx";
    case MULTILINE_TEXT:
      // The identifier is appended right after the sample text with no separator.
      return getName() + " text\ntext.." + identifier;
    case LIST:
      return name + ' ' + Messages.get("PropertyCustomTag.IN") + ' ' + values;
    default:
      assert false;
      return getName();
    }
  }

  /**
   * Daten in eine vorhandene, gegebenenfalls neue Anforderung übertragen
   */
  public final Requirement2 copyTo(Requirement2 modified)
  {
    // Writes all six fields into the given object and returns it, so copyTo(new Requirement2())
    // gives a full copy.
    modified.identifier = this.identifier;
    modified.name = this.name;
    modified.type = this.type;
    modified.values = this.values;
    modified.title = this.title;
    modified.note = this.note;
    return modified;
  }

  /**
   * Für YN-Antwort den Text für "Ja" zurückgeben, bei Listen eine Fehlermeldung für ungültige Werte
   * @param input Eingabewert
   * @return Ausgewertete Zeichenkette, darf null sein
   */
  public final CharSequence formatValue(CharSequence input)
  {
    // YESNO ignores the input and always gives the localized "yes" text.
    switch (type)
    {
    case YESNO:
      return Messages.get("common.YES");
    case CELL_TEXT:
    case MULTILINE_TEXT:
    case TEXT:
      return input;
    case LIST:
      // Check all words of input
      String[] entries = splitValues();
      // With values "red,green", the input "red;blue" fails on "blue" and returns the INVALID
      // message with the whole input. The input "red;green" passes and becomes "red green". Empty
      // tokens are skipped in the check but still joined.
      String[] inputs = StringUtils.splitPreserveAllTokens(input.toString(), ",; \u00a0");
      for (String search : inputs)
        if (!search.isEmpty() && !ArrayUtils.contains(entries, search))
          return String.format(Messages.get("PropertyCustomTag.INVALID"), input);

      // Mit Leerzeichen verbinden
      return StringUtils.join(inputs, ' ');
    default:
      assert false;
      return null;
    }
  }

  // Clonable

  @Override
  public final Object clone() throws CloneNotSupportedException
  {
    // Object.clone copies the fields as they are. Strings and enum constants cannot be changed, so
    // sharing them between the copies is fine.
    Requirement2 copy = (Requirement2) super.clone();
    assert copy.equals(this);
    assert copy != this;
    assert copy.getClass() == this.getClass();
    return copy;
  }

  @Override
  public final Object load(String[] args, File file) throws AppException, IOException
  {
    // Fewer than four fields is rejected with E22. Title and note are optional.
    if (args.length < 4)
    {
      throw new AppException(ErrorCode.E22);
    }
    identifier = args[0];
    name = args[1];
    type = null;
    
    // Only the first character of field 2 is compared with the first character of each type code,
    // and the first type that matches wins.
    for(RequirementType currentType: RequirementType.values())
    {
      if(currentType.code.charAt(0) == args[2].charAt(0))
      {
        type = currentType;
        break;
      }
    }
    // A TEXT requirement with a non-empty identifier is loaded as MULTILINE_TEXT, which is the
    // type that getSummary shows together with its identifier.
    if(type == RequirementType.TEXT && !identifier.isEmpty())
    {
      type = RequirementType.MULTILINE_TEXT;
    }
    values = args[3];
    // identifier, name and values are already overwritten when an unknown type code throws here.
    if (type == null)
    {
      throw new AppException(ErrorCode.E22);
    }
    if (args.length > 4)
    {
      title = args[4];
    }
    else
    {
      title = name;
    }
    if (args.length > 5)
    {
      note = args[5];
    }
    else
    {
      note = "";
    }
    // Returns this object, which EntryContainer adds to its list.
    return this;
  }
}
