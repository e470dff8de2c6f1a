/*
 * Builder over a SettingsMessage. Reads go straight to the held instance. Writes first call
 * copyOnWrite when isBuilt is set, then clear the flag, and only after that change the instance.
 */
package app.core;

import java.util.Collections;
import java.util.List;

public final class MessageBuilder2 extends LiteBuilder implements MessageAccessor {
    public MessageBuilder2(PreferencesToken toggle) {
        super(SettingsMessage.getDefaultInstance());
    }

    public final MessageBuilder2 clearItems() {
        // Only the first write after a build copies; later writes reuse that copy until the next
        // build.
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        SettingsMessage.clearTags((SettingsMessage) instance);
        return this;
    }

    public final int getItemsCount() {
        return ((SettingsMessage) instance).getTagsCount();
    }

    public final List<SettingsItem> getItemsList() {
        // Wrapped unmodifiable so callers can change the list only through the builder's methods.
        return Collections.unmodifiableList(((SettingsMessage) instance).getTagsList());
    }

    public final List<SettingsItem> getOptionsList() {
        return Collections.unmodifiableList(((SettingsMessage) instance).getSkipsList());
    }

    public final SettingsItem getItem(int i) {
        return ((SettingsMessage) instance).getItemAt(i);
    }

    public final MessageBuilder2 setItem(int i, SettingsItemBuilder itemBuilder) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        // The item builder is built into a message before it is stored at index i.
        SettingsMessage.setItemAt((SettingsMessage) instance, i, (SettingsItem) itemBuilder.build());
        return this;
    }

    public final String getName() {
        return ((SettingsMessage) instance).getTitle();
    }
}
