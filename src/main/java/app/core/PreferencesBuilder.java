/*
 * Message builder that starts from the default PreferencesData instance.
 */
package app.core;

public final class PreferencesBuilder extends LiteBuilder implements MessageAccessor {
    public PreferencesBuilder(PreferencesToken token) {
        super(PreferencesData.getDefaultInstance());
    }
}
