/*
 * Item set whose add and remove operations each return a MutableItemSet.
 */
package app.core;

public interface MutableItemSet extends ItemSet, ItemCollection {
    MutableItemSet addItem(Object item);

    MutableItemSet removeItem(Object item);
}
