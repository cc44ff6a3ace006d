package com.lanreren.util.project;

import java.util.List;

/**
 * Container that is used to store document, document types and link types data
 * 
 * @param <TYPE> Data type
 */
public interface ObjectContainer<TYPE extends Cloneable> extends Cloneable, List<TYPE> {

  /**
   * mark this object as modified. This remove the need on a lot of implementation to do this on their own
   */
  public abstract void setModifiedState();

  /**
   * The destination counts positions before the removal and is not range-checked. Example: moving
   * 0 to 3 in [a,b,c,d] inserts at 2 and gives [b,c,a,d].
   */
  public default boolean move(int origin, int destination) {
    if ((origin < 0) || (origin >= this.size()) || origin == destination) {
      return false;
    }

    // retrieve the item and delete it from the list
    final TYPE item = this.get(origin);
    this.remove(origin);

    // add the item at his new position
    this.add(origin < destination ? destination - 1 : destination, item);

    this.setModifiedState();

    return true;

  }

  /**
   * Return a duplicate of the container
   */
  public abstract Object clone() throws CloneNotSupportedException;

  /**
   * Return the container ID
   */
  public abstract String getID();

}
