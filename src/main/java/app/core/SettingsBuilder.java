/*
 * Message builder that starts from the default SettingsData instance.
 */
package app.core;

public final class SettingsBuilder extends LiteBuilder implements MessageAccessor {
    public SettingsBuilder(SettingsToken token) {
        super(SettingsData.getDefaultInstance());
    }
}
