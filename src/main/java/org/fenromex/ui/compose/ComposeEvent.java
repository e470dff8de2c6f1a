/*
 * Defines three data-free event subtypes of one abstract base, each offering a shared static
 * instance; because the constructors stay public, comparing by reference with instance holds only
 * when callers use that instance.
 */
package org.fenromex.ui.compose;

public abstract class ComposeEvent {

    public static final class ComposeEventFirst extends ComposeEvent {
        public static final ComposeEventFirst instance = new ComposeEventFirst();
        public ComposeEventFirst() {}
    }
    public static final class ComposeEventSecond extends ComposeEvent {
        public static final ComposeEventSecond instance = new ComposeEventSecond();
        public ComposeEventSecond() {}
    }
    public static final class ComposeEventThird extends ComposeEvent {
        public static final ComposeEventThird instance = new ComposeEventThird();
        public ComposeEventThird() {}
    }
    public ComposeEvent() {}
}
