package com.lanreren.reader.common.implement.headingstrategy;

/**
 * This interface describes a numbering system that is used for parsing the text headings.
 */
public interface HeadingNumbering {

    /**
     * This method parses the number from string.
     * @param str the parsed string to numbers
     * @param numbers the numbers, if parse is successful
     * @return whether succeeded to parse an (at least one level) number
     */
    boolean parse(CharSequence str, int[] numbers);

    /**
     * This method returns the string representation of the number.
     * @param nums the number to be converted the string
     * @return the string representation of the number
     */
    String toString(int[] nums);

    /**
     * This method returns the starting number for new level.
     * @param level the index of the level
     * @return the initial value
     */
    int getStartNumbering(int level);

}
