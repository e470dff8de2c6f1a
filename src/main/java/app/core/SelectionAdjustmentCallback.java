/*
 * Selection callbacks keyed by a long position. Two of them take a SelectionAdjustment, and each
 * returns a boolean.
 */
package app.core;

import androidx.compose.foundation.text.selection.SelectionAdjustment;

public interface SelectionAdjustmentCallback {
  boolean selectWithAdjustment(long position, SelectionAdjustment adjustment);

  boolean extendSelection(long position, SelectionAdjustment adjustment);

  boolean selectAt(long position);

  boolean selectEnd(long position);
}
