/*
 * Contract for modules given to VinsClient: identity, data, a sequential flag and a command
 * callback.
 */
package ru.yandex.speechkit;

public interface VinsModule {
    String getName();

    String getVersion();

    String getData();

    boolean isSequential();

    void onCommand(String command, String param);
}
