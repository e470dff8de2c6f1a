/*
 * Fluent builder that seeds itself from TimedItem's default instance. It forwards every mutator to
 * a TimedItem static method on the current instance and returns itself for chaining, and its
 * getters read that same instance.
 */
package app.core;

import java.util.Collections;
import java.util.List;

public final class SmMessageBuilder extends LiteMessageBuilder implements LiteMessageOrBuilder {
    /**
     * The marker argument is ignored, and only TimedItem's default instance seeds the builder.
     */
    public SmMessageBuilder(BuilderMarker CallInfo) {
        super(TimedItem.getDefaultInstance());
    }

    public final SmMessageBuilder setItemFromBuilder(int i, TimedItemEntryBuilder CallInfo) {
        // The copy happens on the first write after isBuilt was set. Clearing the flag stops later
        // calls in the same chain from copying again.
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        // The entry builder is built at the moment of this call, and the resulting entry is what
        // gets stored.
        TimedItem.setItem((TimedItem) this.instance, i, (TimedItemEntry) CallInfo.build());
        return this;
    }

    public final SmMessageBuilder setItem(int i, TimedItemEntry CallInfo) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        TimedItem.setItem((TimedItem) this.instance, i, CallInfo);
        return this;
    }

    public final SmMessageBuilder setTimestamp(long j) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        TimedItem.setTimestamp((TimedItem) this.instance, j);
        return this;
    }


    /**
     * The index must be within getItemsCount. Reads go to the current instance and include changes
     * made since the last copy.
     */
    public final TimedItemEntry getItem(int i) {
        return ((TimedItem) this.instance).getItem(i);
    }


    public final String getName() {
        return ((TimedItem) this.instance).getName();
    }

    public final List getItemsList() {
        // Wrapped read-only, so callers cannot add or remove items except through this builder's
        // mutators.
        return Collections.unmodifiableList(((TimedItem) this.instance).getItemsList());
    }

    public final boolean hasFlag() {
        return ((TimedItem) this.instance).hasFlag();
    }


    public final int getItemsCount() {
        return ((TimedItem) this.instance).getItemsCount();
    }

    public final long getTimestamp() {
        return ((TimedItem) this.instance).getTimestamp();
    }

    public final long getDuration() {
        return ((TimedItem) this.instance).getDuration();
    }

    public final SmMessageBuilder addAllItems(Iterable values) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        TimedItem.addAllItems((TimedItem) this.instance, values);
        return this;
    }

    public final SmMessageBuilder addItemFromBuilder(TimedItemEntryBuilder CallInfo) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        // Same build-then-store step as setItemFromBuilder, but it appends instead of replacing at
        // an index.
        TimedItem.addItem((TimedItem) this.instance, (TimedItemEntry) CallInfo.build());
        return this;
    }

    public final SmMessageBuilder addItem(TimedItemEntry CallInfo) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        TimedItem.addItem((TimedItem) this.instance, CallInfo);
        return this;
    }

    public final SmMessageBuilder clearItems() {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        TimedItem.clearItems((TimedItem) this.instance);
        return this;
    }

    public final SmMessageBuilder removeItem(int i) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        TimedItem.removeItem((TimedItem) this.instance, i);
        return this;
    }

    /**
     * Every setter uses the same copy guard, so a chain such as setName then setDuration copies at
     * most once.
     */
    public final SmMessageBuilder setName(String name) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        TimedItem.setName((TimedItem) this.instance, name);
        return this;
    }

    public final SmMessageBuilder setDuration(long j) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        TimedItem.setDuration((TimedItem) this.instance, j);
        return this;
    }
}
