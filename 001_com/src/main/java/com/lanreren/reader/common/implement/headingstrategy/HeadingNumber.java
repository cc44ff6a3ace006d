/*
 * Holds a multi-level heading number as ten slots, one per level, where UNUSED marks a level not
 * in use and the first UNUSED slot gives the level count. Parsing, rendering and start values come
 * from a HeadingNumbering, which stays null until a method needing it substitutes
 * NumberingSystem.getDefault(). An optional section index orders numbers ahead of their levels and
 * counts in equality; the numbering does not. follows and isOnNewHeadingSection judge whether a
 * number continues or restarts the sequence of a previous heading.
 */
package com.lanreren.reader.common.implement.headingstrategy;

import java.util.Arrays;

public final class HeadingNumber implements Comparable<HeadingNumber> {

    /**
     * Both formats are static, so this changes them for every instance. The with-section format
     * receives the section as an int before the rendered number.
     */
    public static void setFormat(String staticNoSectionFormat, String staticWithSectionFormat) {
        HeadingNumber.staticNoSectionFormat = staticNoSectionFormat;
        HeadingNumber.staticWithSectionFormat = staticWithSectionFormat;
    }

    /**
     * Format for numbers without section in toString() method.
     */
    private static String staticNoSectionFormat = "\u00A7%s";

    /**
     * Format for numbers with section in toString() method.
     */
    private static String staticWithSectionFormat = "\u00A7%d\u00A7%s";

    /**
     * Index i holds level i. getNumbers hands out this array itself, so callers that fill it
     * change this number.
     */
    private int[] numbers = new int[10];

    /**
     * Value of an unused level in #numbers or of an unknown section.
     */
    public static final int UNUSED = -1;

    private HeadingNumbering numbering;

    private int section = UNUSED;

    public static int getMaxLen() {
        return 30;
    }

    public HeadingNumber() {
        numbering = null;
        clear();
    }

    public HeadingNumber(String line) {
        numbering = null;
        clear();
        fromString(line);
    }

    public HeadingNumber(String[] strings, String[] prefixes, int[] postfixes) {
        clear();
        assert prefixes.length == 10;
    }

    public HeadingNumber(HeadingNumber copy) {
        System.arraycopy(copy.numbers, 0, numbers, 0, 10);
        numbering = copy.numbering;
        section = copy.section;
    }

    HeadingNumber(String line, NumberingSystem strategy) {
        numbering = strategy;
        clear();
        fromString(line);
    }

    public HeadingNumber(HeadingNumbering dsys) {
        numbering = dsys;
        clear();
    }

    public void clear() {
        Arrays.fill(numbers, UNUSED);
        section = UNUSED;
        assert isEmpty();
    }

    public boolean fromString(CharSequence name) {
        if (numbering == null) {
            numbering = NumberingSystem.getDefault();
        }
        // parse writes straight into numbers; on failure clear removes any partial values.
        boolean success = numbering.parse(name, numbers);
        if (!success) {
            clear();
        }
        return success;
    }

    @Override
    public int compareTo(HeadingNumber other) {
        // Section decides first, then the first differing level. An unused level (-1) sorts before
        // a non-negative one, so 2 comes before 2.1.
        if (section != other.section) {
            return section - other.section;
        }
        for (int i = 0; i < numbers.length; i++) {
            if (numbers[i] != other.numbers[i]) {
                return numbers[i] - other.numbers[i];
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        HeadingNumber other = (HeadingNumber)obj;
        if (!Arrays.equals(numbers, other.numbers)) {
            return false;
        }
        if (section != other.section) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(numbers);
        result = prime * result + section;
        return result;
    }


    @Override
    public String toString() {
        if (numbering == null) {
            numbering = NumberingSystem.getDefault();
        }
        String numberSpaced = numbering.toString(numbers);
        // An empty rendering is shown as "-". With the default formats, section 3 and rendering s
        // give "§3§s"; a negative section drops the section part.
        if (numberSpaced.isEmpty()) {
            numberSpaced = "-";
        }
        if (section >= 0) {
            return String.format(staticWithSectionFormat, section, numberSpaced);
        } else {
            return String.format(staticNoSectionFormat, numberSpaced);
        }
    }

    /**
     * Looks only at the first level where the two differ. If previous had no value there, this
     * must hold that level's start value. Otherwise it must be exactly one higher: 2.3 then 2.4 or
     * 3 passes, but 2.3 then 2 fails. With interp set, the next level must be unused, so 3.1 after
     * 2.3 also fails. Identical numbers give false.
     */
    public boolean follows(HeadingNumber previous, boolean interp) {
        if (numbering == null) {
            numbering = NumberingSystem.getDefault();
        }
        for (int i = 0; i < numbers.length; i++) {
            if (numbers[i] != previous.numbers[i]) {
                if (previous.numbers[i] == UNUSED) {
                    return numbers[i] == numbering.getStartNumbering(i);
                } else {
                    if (numbers[i] != previous.numbers[i] + 1) {
                        return false;
                    }
                    // The new number is correctly incremented. Check that everything
                    // after that is clear...
                    if (interp && i + 1 < numbers.length) {
                        if (numbers[i + 1] != UNUSED) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        }
        return false; // new number is the same as the previous number
    }

    /**
     * Increments the level of a number. Example: 10,3,5 would be incremented to 10,3,6 on level 2.
     * @param level level to increment in 0 ... 9. If this level is not used, the first value is set as default.
     */
    public void increment(int level) {
        if (numbering == null) {
            numbering = NumberingSystem.getDefault();
        }
        // Unused lower levels get getStartNumbering(level), and every level above is reset to
        // UNUSED. A level outside 0 to 9 throws ArrayIndexOutOfBoundsException.
        if (numbers[level] == -1) {
            numbers[level] = numbering.getStartNumbering(level);
        } else {
            ++numbers[level];
        }
        for (int i = 0; i < level; i++) {
            if (numbers[i] == UNUSED) {
                numbers[i] = numbering.getStartNumbering(level);
            }
        }
        for (int i = level + 1; i < numbers.length; i++) {
            numbers[i] = UNUSED;
        }
    }

    /**
     * Counts levels up to the first unused slot: 4.2 stored as [4, 2, -1, ...] gives 2, and an
     * empty number gives 0.
     */
    public int getLevel() {
        for (int i = 0; i < 10; i++) {
            if (numbers[i] == UNUSED) {
                return i; // If [i] = UNUSED, level is i (0 for the first number)
            }
        }
        return 10; // all levels are used
    }

    public int[] getNumbers() {
        return numbers;
    }

    void setNumbers(int[] number) {
        this.numbers = number;
    }

    /**
     * True when this single-level number of at most 1 restarts the sequence. Unless previous is a
     * single-level start value, this needs no previous, a drop in the first number (7.2 then 1),
     * or an equal first number after a deeper previous (1.4 then 1). If previous is a single-level
     * start value, this must be the start value too.
     */
    public boolean isOnNewHeadingSection(HeadingNumber previous) {
        if (numbering == null) {
            numbering = NumberingSystem.getDefault();
        }
        boolean mainNumber = numbers[0] <= 1 && getLevel() == 1;
        boolean olderMainNumber = previous != null && previous.numbers[0] == numbering.getStartNumbering(0)
                && previous.getLevel() == 1;
        if (mainNumber && !olderMainNumber) {
            return (previous == null || numbers[0] < previous.numbers[0]
                    || (numbers[0] == previous.numbers[0] && previous.getLevel() > 1));
        } else if (mainNumber && olderMainNumber) {
            return numbers[0] == numbering.getStartNumbering(0);
        } else {
            return false;
        }
    }

    /**
     * Sets the knowledge about the section, from where this number comes.<br>
     * Use {@link #UNUSED} for not known.
     * @param section new number
     */
    public void setHeadingSection(int section) {
        this.section = section;
    }

    /**
     * @return section where this heading is.
     * @see #setHeadingSection(int)
     */
    public int getHeadingSection() {
        return section;
    }

    /**
     * Only level 0 is checked, so a number is empty exactly when its first slot is unused.
     */
    public boolean isEmpty() {
        return numbers[0] == UNUSED;
    }

    void setNumberingSystem(NumberingSystem system) {
        this.numbering = system;
    }

}
