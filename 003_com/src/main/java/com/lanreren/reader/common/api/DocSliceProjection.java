package com.lanreren.reader.common.api;

/**
 * Often {@link DocSlice} is the base for outputs of notable types as
 * <ul>
 * <li>{@link DocSliceToTextUnits#of} returning a list of text units prefixed by their starting position
 * <li>{@link DocSliceToText#of} producing a clean {@link String}
 * <li>{@link DocSliceToTextWithForm#of} producing a {@link String} with form features as newline on paragraphs, separators for table cells
 * </ul>
 * {@link DocSliceProjection} marks these projections with an interface.
 *
 * @param <T> kind of projection
 * @see DocSlice
 * @see DocSliceToTextUnits#of
 * @see DocSliceToText#of
 * @see DocSliceToTextWithForm#of
 */
public interface DocSliceProjection<T> {

}
