/*
 * Describes one custom requirement attribute: its tag, type, end marker, allowed values, name,
 * description, enabled flag and extra text. The same eight fields are written in a fixed order by
 * serialToProperties, read back by serialFromProperties, compared by equals and hashCode, and
 * copied by copyTo. Getters that return text turn a null field into an empty string, and getType
 * turns a null type into UNDEFINED.
 */
package com.lanreren.app.serial;

import com.lanreren.app.error.ReqException;
import com.lanreren.app.i18n.I18N;
import com.lanreren.shared.RequirementAttribute;
import com.lanreren.shared.RuntimeError;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.jspecify.annotations.NonNull;

public final class RequirementAttributeImpl implements PropertySerializable, RequirementAttribute, Cloneable {
	/**
	 * Unlike the other text fields, this one starts as null; getDesc maps that to an empty string.
	 */
	private java.lang.String desc;
	private java.lang.String end = "";
	private boolean enabled = true;
	private java.lang.String extra = "";
	private java.lang.String name = "";
	private java.lang.String tag = "";
	private RequirementAttribute.TYPE type = RequirementAttribute.TYPE.YESNO;
	private java.lang.String validArguments = "";

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = prime + ((desc == null) ? 0 : desc.hashCode());
		result = prime * result + ((end == null) ? 0 : end.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((tag == null) ? 0 : tag.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((validArguments == null) ? 0 : validArguments.hashCode());
		result = prime * result + Boolean.hashCode(enabled);
		result = prime * result + extra.hashCode();
		return result;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof final RequirementAttributeImpl other)) {
			return false;
		}

		if (enabled != other.enabled || !extra.equals(other.extra)) {
			return false;
		}

		if (desc == null) {
			if (other.desc != null) {
				return false;
			}
		} else if (!desc.equals(other.desc)) {
			return false;
		}
		if (end == null) {
			if (other.end != null) {
				return false;
			}
		} else if (!end.equals(other.end)) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (tag == null) {
			if (other.tag != null) {
				return false;
			}
		} else if (!tag.equals(other.tag)) {
			return false;
		}
		if (type != other.type) {
			return false;
		}
		if (validArguments == null) {
			if (other.validArguments != null) {
				return false;
			}
		} else if (!validArguments.equals(other.validArguments)) {
			return false;
		}
		return true;
	}

	@Override
	public final java.lang.String getEnd() {
		return (this.end == null) ? "" : this.end;
	}

	public final void setEnd(final java.lang.String end) {
		this.end = end;
	}

	public final java.lang.String getValidArgumentsString() {
		return this.validArguments;
	}

	@Override
	public final java.lang.String[] getValidArguments() {
		// Splits on commas and semicolons first. With two or more parts, runs of spaces inside
		// each part collapse to one space, so "a  b, c;d" gives "a b", "c" and "d". With fewer
		// parts, the text is split on spaces instead, so "x y z" gives "x", "y" and "z", and an
		// empty string gives an empty array. The character u00a0 is the non-breaking space.
		java.lang.String[] tmpSplit = StringUtils.split(this.validArguments, ",;");
		if (tmpSplit.length >= 2) {
			for (int v = 0; v < tmpSplit.length; ++v) {
				tmpSplit[v] = StringUtils.join(StringUtils.split(tmpSplit[(int) v], " \u00a0"), ' ');
			}
		} else {
			tmpSplit = StringUtils.split(this.validArguments, " \u00a0");
		}
		return tmpSplit;
	}

	public final void setValidArgumentsString(final java.lang.String split) {
		this.validArguments = split;
	}

	public final java.lang.String getExtra() {
		return this.extra;
	}

	public final void setExtra(final java.lang.String extra) {
		this.extra = extra;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	public final void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public final java.lang.String getDesc() {
		return (this.desc == null) ? "" : this.desc;
	}

	public final void setDesc(final java.lang.String desc) {
		this.desc = desc;
	}

	/**
	 * Human readable name.
	 * 
	 * @return name
	 */
	@Override
	public final @NonNull java.lang.String getName() {
		if (this.name == null) {
			return "";
		}
		return this.name;
	}

	public final void setName(final java.lang.String name) {
		this.name = name;
	}

	public RequirementAttributeImpl() {
	}

	@Override
	public final TYPE getType() {
		if (this.type == null) {
			return TYPE.UNDEFINED;
		}
		return this.type;
	}

	public final void setType(final TYPE type) {
		this.type = type;
	}

	@Override
	public final @NonNull java.lang.String getTag() {
		return this.tag == null ? "" : this.tag;
	}

	public final void setTag(final java.lang.String tag) {
		this.tag = tag;
	}

	@Override
	public final String[] serialToProperties() {
		// The field order here is the order serialFromProperties reads: end, tag, type code, valid
		// arguments, name, description, enabled, extra.
		return new String[] {//
				end, tag, type.code(), validArguments, name, desc, Boolean.toString(enabled), extra //
		};
	}

	@Override
	public final @NonNull java.lang.String toString() {
		switch (type) {
		case YESNO:
		case TEXT:
		case MULTILINE_TEXT:
		case CELL_TEXT:
			// The UNDEFINED type falls to the default branch, which returns only the tag.
			return this.getName() + " - " + I18N.of(this.type.getI18NKey());
		case LIST:
			return this.getName() + " - " + I18N.of(this.type.getI18NKey()) + " " + this.getValidArgumentsString();
		default:
			assert false;
			return this.getTag();
		}
	}

	@Override
	public final java.lang.String getSyntaxPreview() {
		switch (this.type) {
		case LIST:
			return this.tag + " " + I18N.of("PropertyCustomTag.IN") + " " + this.validArguments;
		case YESNO:
			return this.tag;
		case TEXT:
			return this.getTag() + " xxx";
		case MULTILINE_TEXT:
			// Shows a multi-line block ended by the attribute's end marker.
			return this.getTag() + " text\ntext.." + this.end;
		case CELL_TEXT:
			return this.getTag() + " xxx";
		default:
			assert false;
			return this.getTag();
		}
	}

	/**
	 * Copies all eight fields into dest and returns dest, so the call can be chained.
	 */
	public final RequirementAttributeImpl copyTo(final RequirementAttributeImpl dest) {
		dest.end = this.end;
		dest.tag = this.tag;
		dest.type = this.type;
		dest.validArguments = this.validArguments;
		dest.name = this.name;
		dest.desc = this.desc;
		dest.enabled = this.enabled;
		dest.extra = this.extra;
		return dest;
	}

	public final @NonNull CharSequence formatValue(final CharSequence in) {
		if (in == null) {
			return "";
		}

		switch (this.type) {
		case TEXT:
		case MULTILINE_TEXT:
		case CELL_TEXT:
			return in;
		// A yes/no attribute always shows the localized yes text, whatever the input was.
		case YESNO:
			return I18N.of("common.YES");
		case LIST:
			return in;
		case UNDEFINED:
			return in;
		default:
			throw new IllegalStateException("Unknown type" + this.type.toString());
		}
	}

	@Override
	public final @NonNull java.lang.Object clone() throws CloneNotSupportedException {
		// The fields are strings, an enum and a boolean, so a shallow copy is enough to keep the
		// two objects independent.
		final java.lang.Object tmp = super.clone();
		assert tmp.equals(this);
		assert tmp != this;
		assert tmp.getClass() == this.getClass();
		return tmp;
	}

	@Override
	public final java.lang.Object serialFromProperties(final String[] fields, final File settingsFilePath) throws ReqException, IOException {
		if (!(fields.length >= 4) || !(fields.length <= 6 || fields.length == 8)) {
			throw new ReqException(RuntimeError.E22);
		}
		final RequirementAttributeImpl rc = this;

		rc.end = fields[0];
		rc.tag = fields[1];
		rc.type = null;
		for (final TYPE t : TYPE.values()) {
			// The type is chosen by the first character of its code only; if no type matches, the
			// attribute is rejected below.
			if (t.code().charAt(0) == fields[2].charAt(0)) {
				rc.type = t;
				break;
			}
		}

		// A text attribute that has an end marker is read as multi-line text.
		if (rc.type == RequirementAttribute.TYPE.TEXT && !rc.end.isEmpty()) {
			rc.type = RequirementAttribute.TYPE.MULTILINE_TEXT;
		}

		rc.validArguments = fields[3];
		if (rc.type == null) {
			throw new ReqException(RuntimeError.E22);
		}
		rc.name = fields.length > 4 ? fields[4] : rc.tag;
		rc.desc = fields.length > 5 ? fields[5] : "";
		// Only the full 8-field form stores the enabled flag, so shorter forms are always enabled.
		rc.enabled = fields.length != 8 || Boolean.parseBoolean(fields[6]);
		rc.extra = fields.length == 8 ? fields[7] : "";
		return rc;
	}
}
