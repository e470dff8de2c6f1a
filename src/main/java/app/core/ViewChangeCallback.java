/*
 * Declares range-based notifications for inserted, removed, moved and changed items.
 */
package app.core;

public interface ViewChangeCallback {

    void removeRange(int i, int j);

    void insertRange(int i, int j);

    void moveItem(int i, int j);

    void changeRange(int i, int j, Object object);

}
