/*
 * Holds one match made by a lexical rule: the raw matched characters, which set how far the reader
 * moves on, the styled text passed forward, an optional requirement reference and a type.
 * LexicalAnalyzer compares the types, and the first words of the raw text or the reference names,
 * to settle conflicts between rules.
 */
package com.lanreren.parser;

import com.lanreren.persistence.Requirement2;
import com.lanreren.data.OutFactory;
import com.lanreren.data.outapi.StringExtMutable;
import com.lanreren.reader.common.api.PositionInterface;

/**
 * Next LexicalToken to be translated into an Statement
 */
final class LexicalToken {

    private PositionInterface position;

    private LexicalType type;

    private StringExtMutable text;

    /**
     * Raw matched characters. length() reads them so that the analyzer consumes exactly this many
     * characters. They stay null for tokens built by the type-only constructor.
     */
    private String raw;

    private Requirement2 reference;
    
    /**
     * Stays -1 unless the first constructor supplies it.
     */
    private int index;

    /**
     * @return the length of the raw matched text
     */
    public final int length() {
        // A null raw counts as zero length.
        if (this.raw == null) {
            return 0;
        } else {
            return this.raw.length();
        }
    }

    public final LexicalType getType() {
        return this.type;
    }

    public final StringExtMutable getText() {
        return this.text;
    }

    public final String getTextString() {
        return this.text.toString();
    }

    /**
     * @return <b>{@link #index}</b>
     */
    final int getIndex() {
        return this.index;
    }

    /**
     * Leaves type and reference null, so the caller must call setType; until then toString shows
     * the token as NULL TYPE.
     */
    LexicalToken(String aux, PositionInterface position, CharSequence match, int index) {
        this.text = OutFactory.getInstance().createStringExt(aux);
        this.position = position;
        this.raw = match.toString();
        this.index = index;
    }

    LexicalToken(StringExtMutable notCoveredMarkup, PositionInterface position, CharSequence match, Requirement2 ref) {
        this.text = notCoveredMarkup;
        this.position = position;
        this.raw = match.toString();
        this.reference = ref;
        this.index = -1;
    }

    /**
     * For tokens with no matched characters, such as paragraph tokens; their text starts empty and
     * the caller fills it.
     */
    LexicalToken(PositionInterface position, LexicalType type2) {
        this.text = OutFactory.getInstance().createStringExt();
        this.position = position;
        this.type = type2;
        this.reference = null;
        this.index = -1;
    }

    @Override
    public final String toString() {

        // The result reads as type, position and text separated by " / ", for example "T / P /
        // text".
        final StringBuilder res = new StringBuilder(this.text.length() + 50);
        if (this.type != null) {
            res.append(this.type.toString());
        } else {
            res.append("NULL TYPE");
        }
        res.append(" / ");
        if (this.position != null) {
            res.append(this.position.getPosInFile());
            res.append(" / ");
        }
        res.append(this.text);
        return res.toString();
    }

    final void setType(LexicalType typeIn) {
        this.type = typeIn;
    }

    final PositionInterface getPosition() {
        return this.position;
    }

    final void setText(CharSequence aux) {
        this.text = OutFactory.getInstance().createStringExt(aux);
    }

    /**
     * @return <b>{@link #raw}</b>
     */
    final String getRaw() {
        return this.raw;
    }

    /**
     * @return <b>{@link #reference}</b>
     */
    public final Requirement2 getReference() {
        return this.reference;
    }

}
