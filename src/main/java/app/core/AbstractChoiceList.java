/*
 * Base for selectable entries that carry a name, a highlight flag and a list of items. The items
 * are kept behind a read-only view, so changes made through the list passed in still show.
 */
package app.core;

import java.util.Collections;
import java.util.List;

public abstract class AbstractChoiceList implements Selectable {

    public final String name;
    public final List items;
    public final boolean highlighted;

    public AbstractChoiceList(String name, List items,
                              boolean highlighted) {
        this.name = name;
        this.items = Collections.unmodifiableList(items);
        this.highlighted = highlighted;
    }


}
