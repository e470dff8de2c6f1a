/*
 * Declares a layout policy using Compose measure types: measure turns a list and packed long
 * constraints into a MeasureResult, and four methods answer intrinsic min and max width and
 * height.
 */
package app.core;

import androidx.compose.ui.layout.IntrinsicMeasureScope;
import androidx.compose.ui.layout.MeasureResult;

import java.util.List;

public interface MeasurePolicy {
    MeasureResult measure(androidx.compose.ui.layout.MeasureScope measureScope, List list, long constraints);

    int minIntrinsicWidth(IntrinsicMeasureScope intrinsicMeasureScope, List list, int i);

    int maxIntrinsicWidth(IntrinsicMeasureScope intrinsicMeasureScope, List list, int i);

    int minIntrinsicHeight(IntrinsicMeasureScope intrinsicMeasureScope, List list, int i);

    int maxIntrinsicHeight(IntrinsicMeasureScope intrinsicMeasureScope, List list, int i);
}
