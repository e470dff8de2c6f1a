package org.fenromex.ui;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Consuming every group click keeps the groups expanded after onCreate expands them all.
 */
final class RegionDetailsForm$1 implements ExpandableListView.OnGroupClickListener {
    final RegionDetailsForm RegionDetailsForm;

    RegionDetailsForm$1(RegionDetailsForm regiondetailsform) {
        super();
        RegionDetailsForm = regiondetailsform;
    }

    // переопределяем обработчик
    @Override
    public final boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        // регистрируем обработчик событий по клике (чтобы ничего не происходило)
        return true;
    }
}
