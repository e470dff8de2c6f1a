/*
 * Empty abstract base type with no state or behavior of its own.
 */
package app.core;

public abstract class BaseHolder {
}
