/*
 * Callback contract with an event hook that takes a function callback and an indexed command hook.
 */
package app.core;

public interface ItemCallback2 {

    void onEvent( Object first,  Object second,  Function3 callback);

    void onCommand(int i, Function1 firstArg, Function1 secondArg, CommandCallback cb);

}
