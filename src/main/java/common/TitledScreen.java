/*
 * Lets a screen supply the text shown in its action bar.
 */
package common;

/**
 * A screen that names its own action bar title (the older add-car form).
 */
public interface TitledScreen {

    String getActionBarTitle();
}
