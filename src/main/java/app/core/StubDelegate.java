/*
 * Final class that adds nothing to StubBase, which it extends.
 */
package app.core;

public final class StubDelegate extends StubBase {

}
