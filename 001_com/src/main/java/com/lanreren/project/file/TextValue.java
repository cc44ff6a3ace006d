package com.lanreren.project.file;

import com.lanreren.persistence.RequirementFileSerializer;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;

import java.io.File;
import java.io.IOException;

/**
 * A single string value, persisted as two fields: a count and the text.
 */
public class TextValue implements RequirementFileSerializer, Cloneable
{
    private String value;

    /**
     * @return hash code value
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.value == null) ? 0 : this.value.hashCode());
        return result;
    }

    /**
     * Compares the specified object with this object. Returns true if
     * and only if the specified objects are equal.
     *
     * @param obj object to compare
     * @return true if object IN parameter equals to this object
     */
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
        if (!(obj instanceof TextValue))
        {
            return false;
        }
        TextValue other = (TextValue) obj;
        if (this.value == null)
        {
            if (other.value != null)
            {
                return false;
            }
        }
        else if (!this.value.equals(other.value))
        {
            return false;
        }
        return true;
    }

    public final String getValue()
    {
        return this.value;
    }

    public final void setValue(String value)
    {
        this.value = value;
    }

    /**
     * Get string expression of this object.
     *
     * @return String expression of this object.
     */
    @Override
    public String toString()
    {
        return this.value;
    }

    /**
     * Fields representing contents of this object.
     *
     * @return fields of this object
     */
    @Override
    public final String[] toFields()
    {
        // Example: the value "abc" gives ["1", "abc"], stored as "1|abc". A null value is joined
        // as an empty field and loads back as "".
        return new String[]
            {
                Integer.toString(1), // one field only
                this.value
            };
    }

    /**
     * Clone this object.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // shallow copy
        final TextValue instance = (TextValue) super.clone();
        // A shallow copy is enough because the only field is a String.
        assert (instance.equals(this));
        assert (instance != this);
        assert (instance.getClass() == this.getClass());

        return instance;
    }

    @Override
    public final RequirementFileSerializer load(String[] fields, File propertiesFile) throws AppException, IOException
    {
        if (fields.length <= 0)
        {
            throw new AppException(ErrorCode.E22);
        }
        // A non-numeric count throws NumberFormatException, which loadFrom catches as an
        // IllegalArgumentException.
        int count = Integer.parseInt(fields[0]);
        if (count <= 0)
        {
            throw new AppException(ErrorCode.E22);
        }
        // Only the sign of the count is checked; any fields after index 1 are ignored.
        this.value = fields[1];
        return this;
    }
}
