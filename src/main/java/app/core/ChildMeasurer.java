/*
 * Adds to a measure scope one call that measures a slot's content.
 */
package app.core;

import java.util.List;
import kotlin.jvm.functions.Function2;

public interface ChildMeasurer extends androidx.compose.ui.layout.MeasureScope {
    List measureChildren(Object slotId, Function2 content);
}
