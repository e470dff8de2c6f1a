/*
 * Holds an optional id, title and view count, each nullable, with read-only accessors and a
 * no-argument constructor that leaves all three null.
 */
package app.core;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ContentSummary {
    private final Long id;

    private final String title;

    private final Long views;

    public final Long getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final Long getViews() {
        return this.views;
    }

    public ContentSummary(Long id, String title, Long views) {
        this.id = id;
        this.title = title;
        this.views = views;
    }

    public ContentSummary() {
        this(null, null, null, 7, null);
    }

    /**
     * A set bit in the mask replaces that argument with null: value 1 for id, 2 for title and 4
     * for views. The mask 7 from the no-argument constructor nulls all three, while mask 2 keeps
     * id and views.
     */
    public ContentSummary(Long id, String title, Long views, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this((i & 1) != 0 ? null : id, (i & 2) != 0 ? null : title, (i & 4) != 0 ? null : views);
    }
}
