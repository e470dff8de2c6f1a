/*
 * Adds to Kotlin's KDeclarationContainer a getType method that returns a Class.
 */
package app.core;

public interface ClassProvider extends kotlin.reflect.KDeclarationContainer {
    Class getType();

}
