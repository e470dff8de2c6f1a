/*
 * Declares the operations a list-backed collaborator must support: item edits by index or range,
 * reordering, clearing, and flush and release calls.
 */
package app.core;

public interface ListChangeCallback {

    void removeRange(int i, int j);

    Object getItem();

    void replaceItem(int index, Object object);

    void clear();

    void addItem(Object object);

    void flush();

    void moveItems(int fromIndex, int toIndex, int itemCount);

    void sortItems();

    void insertItem(int index, Object object);

    void release();

}
