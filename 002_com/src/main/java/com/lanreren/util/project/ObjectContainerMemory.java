package com.lanreren.util.project;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Generic type of list that is used in most project as a way to store data that
 * is system not dependant
 * 
 * @param <E> object to store in the list
 */
public class ObjectContainerMemory<E extends Cloneable> implements ObjectContainer<E>, Cloneable {
  /** Constant to define a separator that we can put between values when saved */
  public static final String FILTER_SEP = ";";
  /** List of objects stored in memory right now */
  private ArrayList<E> items = new ArrayList<>();
  /** Indicate the container modified state. False by default */
  private boolean modifiedState;
  private String id;

  public ObjectContainerMemory(String id) {
    // save id
    this.id = id;
  }

  /**
   * @return the modifiedState
   */
  public boolean isModifiedState() {
    return this.modifiedState;
  }

  /**
   * @param state the modifiedState to set
   */
  public void setModifiedState(boolean state) {
    this.modifiedState = state;
  }

  /**
   * mark this object as modified. This remove the need on a lot of implementation to do this on their own
   */
  @Override
  public void setModifiedState() {
    this.modifiedState = true;
  }

  /**
   * Duplicates are found with equals; a rejected add leaves the modified state unchanged.
   */
  @Override
  public final boolean add(E o) {
    // test if object already present, if yes the cancel operation
    if (this.items.indexOf(o) >= 0) {
      return false;
    }
    // add the object to the list
    this.items.add(o);

    // save state
    this.setModifiedState();
    return true;
  }

  /**
   * This iterator rejects remove. listIterator and subList expose the backing list, though, and
   * changes made through them do not set the modified state.
   */
  @Override
  public final Iterator<E> iterator() {
    // return an iterator that is not mutable
    return Collections.unmodifiableList(this.items).iterator();
  }

  @Override
  public final void clear() {
    this.items.clear();
    this.setModifiedState();
  }

  /**
   * Deep copy. Cloneable declares no clone method, so each item's public clone is found by
   * reflection. id and modifiedState are copied by super.clone.
   */
  @SuppressWarnings({"rawtypes", "unchecked", "null"})
  @Override
  public Object clone() throws CloneNotSupportedException {
    // clone the object first
    ObjectContainerMemory res = (ObjectContainerMemory) super.clone();
    // reinitialized its list
    res.items = new ArrayList<>(this.items.size());
    for (Cloneable e : this.items) {
      // clone each item one by one
      E copy = null;
      try {
        // try to find a clone method declared by the object's class
        final Method method = e.getClass().getMethod("clone");
        copy = (E) method.invoke(e);
        // add it to the wanted list
        res.items.add(copy);
      } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
        // One item without a public clone method, or one whose clone fails, aborts the whole copy.
        throw new CloneNotSupportedException(ex.toString());
      }

    }
    return res;

  }

  @Override
  public final int size() {
    return this.items.size();
  }

  @Override
  public boolean isEmpty() {
    return this.items.isEmpty();
  }

  @Override
  public boolean contains(Object o) {
    return this.items.contains(o);
  }

  /**
   * The bulk operations that throw here fail for any caller that holds this only as a List.
   */
  @Override
  public Object[] toArray() {
    throw new UnsupportedOperationException();
  }

  @Override
  public <T> T[] toArray(T[] a) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean remove(Object o) {
    // retrieve the object index
    int object_index = this.items.indexOf(o);
    if ((object_index < 0) || (object_index >= this.items.size())) {
      return false;
    }

    // remove the object from the list
    Cloneable r = this.items.remove(object_index);
    this.setModifiedState();
    return r != null;
  }

  @Override
  public boolean containsAll(Collection<?> c) {
    throw new UnsupportedOperationException();
  }

  /**
   * Duplicates are skipped one by one, yet the result is true whenever c is non-empty.
   */
  @Override
  public boolean addAll(Collection<? extends E> c) {
    // add all elements one by one
    for (Cloneable e : c) {
      this.add((E) e);
    }
    if (c.size() > 0) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean removeAll(Collection<?> c) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean retainAll(Collection<?> c) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean addAll(int index, Collection<? extends E> c) {
    throw new UnsupportedOperationException();
  }

  @Override
  public E get(int index) {
    return this.items.get(index);
  }

  /**
   * No duplicate check here, so set can store an item already held at another index. A negative
   * index gives null; too large an index throws.
   */
  @Override
  public E set(int index, E element) {
    if (index < 0) {
      return null;
    }

    // replace the element
    E previous = this.items.set(index, element);
    this.setModifiedState();
    return previous;
  }

  /**
   * An item that is already present is dropped silently, and the modified state is not set.
   */
  @Override
  public void add(int index, E element) {
    // test if object already present, if yes the cancel operation
    if (this.items.indexOf(element) >= 0) {
      return;
    }
    // add the object to the list
    this.items.add(index, element);
    this.setModifiedState();
  }

  /**
   * An out-of-range index returns null instead of throwing.
   */
  @Override
  public E remove(int index) {
    if ((index < 0) || (index >= this.size())) {
      return null;
    }

    // remove the object from the list
    E e = this.items.remove(index);
    this.setModifiedState();

    return e;
  }

  @Override
  public int indexOf(Object o) {
    return this.items.indexOf(o);
  }

  @Override
  public int lastIndexOf(Object o) {
    return this.items.lastIndexOf(o);
  }

  @Override
  public ListIterator<E> listIterator() {
    return this.items.listIterator();
  }

  @Override
  public ListIterator<E> listIterator(int index) {
    return this.items.listIterator(index);
  }

  @Override
  public List<E> subList(int fromIndex, int toIndex) {
    return this.items.subList(fromIndex, toIndex);
  }

  /**
   * Items are joined with FILTER_SEP, so [a,b] gives "a;b" and an empty container gives "".
   */
  @Override
  public String toString() {
    StringBuilder value = new StringBuilder();

    // join all items with the separator
    for (Cloneable e : this.items) {
      if (value.length() > 0) {
        value.append(ObjectContainerMemory.FILTER_SEP);
      }
      value.append(e.toString());
    }
    return value.toString();
  }

  @Override
  public String getID() {
    return this.id;
  }

}
