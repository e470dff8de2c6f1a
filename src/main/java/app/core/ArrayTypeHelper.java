/*
 * Describes a named set of values, with its size, element positions and typed array creation.
 */
package app.core;

public interface ArrayTypeHelper {
    int getCount();

    String getName();

    int indexOf(Object obj);

    Object newArray(int i);
}
