/*
 * Holds one custom property definition (name, type, allowed values, label, hint, default value)
 * and converts it to and from the field array that ObjectListContainer joins with '|' into the
 * settings properties. toFields emits six fields in a fixed order, and load reads them back by
 * position. load resolves the type from the first character of its code, and fills label and hint
 * itself when a record has only four or five fields. toString, describeValue and formatValue build
 * display text by type, using Messages for localized words. equals and hashCode cover all six
 * fields, and clone gives a shallow copy.
 */
package com.lanreren.project.file;

import com.lanreren.persistence.RequirementFileSerializer;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.core.messages.Messages;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;

/**
 * Definition of a custom property.
 */
public final class PropertyDefinition2 implements RequirementFileSerializer, Cloneable
{
	/**
	 * A non-empty name makes load turn TEXT into MULTILINE_TEXT.
	 */
	private String name;
	/**
	 * getType reports null as UNDEFINED, but toFields and the switches read this field directly.
	 */
	private ColumnType type;
	/**
	 * Raw allowed-values text, stored verbatim as the fourth field and split by getValueList.
	 */
	private String values;
	private String label;
	private String hint;
	private String defaultValue;

	@Override
	public final int hashCode()
	{
		// Uses the same six fields as equals, so equal objects hash alike. The enum's hashCode is
		// identity based and can differ between JVM runs, so the hash suits in-memory use only.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.hint == null) ? 0 : this.hint.hashCode());
		result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
		result = prime * result + ((this.label == null) ? 0 : this.label.hashCode());
		result = prime * result + ((this.defaultValue == null) ? 0 : this.defaultValue.hashCode());
		result = prime * result + ((this.type == null) ? 0 : this.type.hashCode());
		result = prime * result + ((this.values == null) ? 0 : this.values.hashCode());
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
		if (!(obj instanceof PropertyDefinition2))
		{
			return false;
		}
		PropertyDefinition2 other = (PropertyDefinition2) obj;
		if (this.hint == null)
		{
			if (other.hint != null)
			{
				return false;
			}
		}
		else if (!this.hint.equals(other.hint))
		{
			return false;
		}
		if (this.name == null)
		{
			if (other.name != null)
			{
				return false;
			}
		}
		else if (!this.name.equals(other.name))
		{
			return false;
		}
		if (this.label == null)
		{
			if (other.label != null)
			{
				return false;
			}
		}
		else if (!this.label.equals(other.label))
		{
			return false;
		}
		if (this.defaultValue == null)
		{
			if (other.defaultValue != null)
			{
				return false;
			}
		}
		else if (!this.defaultValue.equals(other.defaultValue))
		{
			return false;
		}
		// Enum constants are singletons, so reference comparison is equality here.
		if (this.type != other.type)
		{
			return false;
		}
		if (this.values == null)
		{
			if (other.values != null)
			{
				return false;
			}
		}
		else if (!this.values.equals(other.values))
		{
			return false;
		}
		return true;
	}

	/**
	 * hint stays null here, while load sets it to "" when absent, so equals tells a fresh object
	 * from a loaded one with no hint.
	 */
	public PropertyDefinition2()
	{
		this.defaultValue = "";
		this.name = "";
		this.type = ColumnType.YESNO;
		this.values = "";
		this.label = "";
	}

	public final String getName()
	{
		if (this.name == null) return "";
		else return this.name;
	}

	public final void setName(String name)
	{
		this.name = name;
	}

	public final String getValues()
	{
		return this.values;
	}

	/**
	 * Splits on ',' and ';' first. With two or more tokens, each token's runs of spaces and
	 * no-break spaces collapse to single spaces and its ends are trimmed. With fewer, the whole
	 * text splits on spaces instead. Example: "Low, Mid  High;Top" gives "Low", "Mid High", "Top",
	 * while "Red Green Blue" gives three words and "" gives an empty array.
	 */
	public final String[] getValueList()
	{
		// Split values to tokens
		String[] tokens = StringUtils.split(this.values, ",;");
		if (tokens.length >= 2)
		{
			// collapse double spaces to single spaces (WE ALLOW ONLY SINGLE SPACES SEPARATORS)
			for (int i = 0; i < tokens.length; i++)
			{
				tokens[i] = StringUtils.join(StringUtils.split(tokens[i], " \u00A0"), ' ');
			}

			return tokens;
		}
		else
		{
			// Split values to tokens - WE ALLOW UNBREAKABLE SPACES AS SEPARATOR
			return StringUtils.split(this.values, " \u00A0");
		}
	}

	public final void setValues(String values)
	{
		this.values = values;
	}

	public final String getHint()
	{
		if (this.hint == null)
		{
			return "";
		}
		return this.hint;
	}

	public final void setHint(String hint)
	{
		this.hint = hint;
	}

	public final String getLabel()
	{
		if (this.label == null)
		{
			return "";
		}
		return this.label;
	}

	public final void setLabel(String label)
	{
		this.label = label;
	}

	public final ColumnType getType()
	{
		if (this.type == null)
		{
			return ColumnType.UNDEFINED;
		}
		return type;
	}

	public final void setType(ColumnType type)
	{
		this.type = type;
	}

	public final String getDefaultValue()
	{
		if (this.defaultValue == null)
		{
			return "";
		}
		return this.defaultValue;
	}

	public final void setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	@Override
	public final String[] toFields()
	{
		// Positions 0 to 5 here match the order that load reads them back.
		String[] fields = new String[]
			{ this.name, this.defaultValue, this.type.code, this.values, this.label, this.hint };
		return fields;
	}

	@Override
	public final String toString()
	{	
		// Label plus the localized type word; LIST also appends the raw values text.
		switch (this.type)
		{
		case YESNO:
		{
			return getLabel() + " - " + Messages.lookup("common.TYPE_YESNO"); // name
		}		
		case TEXT:
		{
			return getLabel() + " - " + Messages.lookup("common.TYPE_TEXT"); // name
		}		
		case MULTILINE_TEXT:
		{
			return getLabel() + " - " + Messages.lookup("common.TYPE_MULTILINETEXT"); // name
		}		
		case CELL_TEXT:
		{
			return getLabel() + " - " + Messages.lookup("common.TYPE_CELL_TEXT"); // name
		}		
		case LIST:
		{
			return getLabel() + " - " + Messages.lookup("common.TYPE_LIST") + " " + this.values; // name
		}
		default: assert (false);
		}
		return getDefaultValue();
	}
	
	/**
	 * Sample text per type: TEXT with default "abc" gives "abc xxx", and MULTILINE_TEXT appends
	 * the name after the sample lines.
	 */
	public final String describeValue()
	{
		switch (this.type)
		{
		case YESNO: return this.defaultValue;
		case TEXT:
		case CELL_TEXT:
			{
				return getDefaultValue() + " xxx"; // name
			}
		case MULTILINE_TEXT:
			{
				return getDefaultValue() + " text\ntext.." + this.name; // name
			}
		case LIST:
			{
				return this.defaultValue + " " + Messages.lookup("PropertyCustomTag.IN") + " " + this.values;
			}
		default: assert (false);
		}
		return getDefaultValue();
	}

	/**
	 * Copies all six fields into the given object and returns it; string instances are shared, not
	 * duplicated.
	 */
	public final PropertyDefinition2 copyTo(PropertyDefinition2 define)
	{
		define.name = this.name;
		define.defaultValue = this.defaultValue;
		define.type = this.type;
		define.values = this.values;
		define.label = this.label;
		define.hint = this.hint;
		return define;
	}

	/**
	 * YESNO returns the localized yes whatever value is passed in; the text types and LIST return
	 * the value unchanged.
	 */
	public final CharSequence formatValue(CharSequence value)
	{
		switch (this.type)
		{
		case YESNO:
			return Messages.lookup("common.YES");
		case TEXT:
		case MULTILINE_TEXT:
		case CELL_TEXT:
		case LIST:
			return value;
		default:
			assert (false);
		}
		return null;
	}

	/**
	 * Clone this object
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException
	{
		// shallow copy
		final Object instance = super.clone();
		// Holds because super.clone copies every field and equals compares those same fields.
		assert (instance.equals(this));
		assert (instance != this);
		assert (instance.getClass() == this.getClass());

		return instance;
	}

	/**
	 * Set values of this object to fields.
	 *
	 * @param  fields   The fields object based value from file
	 * @param  propertiesFile Project file the fields were read from
	 *
	 * @return          current definition of property
	 *
	 * @throws AppException
	 * @throws IOException
	 */
	@Override
	public final RequirementFileSerializer load(String[] fields, File propertiesFile) throws AppException, IOException
	{
		// Four fields are required; the label and hint fields are optional.
		if (fields.length < 4)
		{
			throw new AppException(ErrorCode.E22);
		}

		this.name = fields[0];
		this.defaultValue = fields[1];

		// extract property type
		this.type = null;
		for (ColumnType t : ColumnType.values())
		{
			// Only first characters are compared, so the first enum constant in declaration order
			// with that initial wins.
			if (t.code.charAt(0) == fields[2].charAt(0))
			{
				this.type = t;
				break;
			}
		}

		// text with a non-empty name is treated as multiline text
		if (this.type == ColumnType.TEXT && !this.name.isEmpty())
		{
			// switch single line text to multiline text
			this.type = ColumnType.MULTILINE_TEXT;
		}

		// OTHER PROPERTY

		this.values = fields[3];

		// Thrown after name, default value and values have already been overwritten, so a failed
		// load leaves this object partly changed.
		if (this.type == null)
		{
			throw new AppException(ErrorCode.E22);
		}

		if (fields.length > 4)
		{
			this.label = fields[4];
		}
		else
		{
			// Without a label field the default value text serves as the label.
			this.label = this.defaultValue;
		}

		// get optional hint value
		if (fields.length > 5)
		{
			this.hint = fields[5];
		}
		else this.hint = "";

		return this;
	}

}
